package com.example.mansecalendar

/**
 * unseong is the 12 unseong stage, or null when the tables lack the stem or branch.
 */
data class UnseongInfo(val unseong: String?)
