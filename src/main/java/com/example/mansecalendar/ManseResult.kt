/*
 * A plain value holder with seven String fields, each defaulting to empty.
 */
package com.example.mansecalendar

data class ManseResult(
    val solar: String = "",
    val lunar: String = "",
    val yeonjoo: String = "",
    val woljoo: String = "",
    val iljoo: String = "",
    val sijoo: String = "",
    val error: String = ""
)
