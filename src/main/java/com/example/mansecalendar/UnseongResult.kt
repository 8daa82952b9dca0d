package com.example.mansecalendar

/**
 * data is keyed by branch position labels: "년지", "월지", "일지", "시지".
 */
data class UnseongResult(val data: Map<String, UnseongInfo>)
