/*
 * Holds one person's birth data; hour and minute are nullable, so time may be absent.
 */
package com.example.mansecalendar

data class SajuRecord(
    val personId: Int,
    val name: String,
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int?,
    val minute: Int?,
    val isLunar: Boolean,
    val isLeap: Boolean,
    val isFemale: Boolean
)
