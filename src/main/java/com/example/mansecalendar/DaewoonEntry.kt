/*
 * Holds one daewoon period: the age it starts and its ganji.
 */
package com.example.mansecalendar

data class DaewoonEntry(val age: Int, val ganji: String)
