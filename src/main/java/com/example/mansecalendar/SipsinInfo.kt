/*
 * One chart letter with its element, yin-yang and ten-god name.
 */
package com.example.mansecalendar

data class SipsinInfo(
    val letter: Char,
    val oheang: String,
    val yinyang: String,
    val sipsin: String
)
