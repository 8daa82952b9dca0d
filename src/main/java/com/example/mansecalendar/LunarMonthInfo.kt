package com.example.mansecalendar

/**
 * jeolgiList pairs each term name with its day number within this month.
 */
data class LunarMonthInfo(
    val days: Int,                          // 해당 월의 총 일수
    val firstWeekday: Int,                 // 초하루가 시작되는 요일
    val jeolgiList: List<Pair<String, Int>>  // (절기명, 일자)
)
