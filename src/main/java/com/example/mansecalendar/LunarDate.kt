package com.example.mansecalendar

/**
 * A lunar date; isLeap marks a day of the leap month.
 */
data class LunarDate(
    val year: Int,
    val month: Int,
    val day: Int,
    val isLeap: Boolean
)
