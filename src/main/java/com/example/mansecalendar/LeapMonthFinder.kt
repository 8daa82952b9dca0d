package com.example.mansecalendar

import android.content.Context
import java.time.LocalDate

class LeapMonthFinder(private val context: Context) {

    private val analyzer = LunarIntervalAnalyzer(context)

    companion object {
        val MAJOR_TERMS = setOf(
            "대한", "우수",
            "춘분", "곡우", "소만", "하지", "대서", "처서",
            "추분", "상강", "소설", "동지"
        )
    }

    /**
     * @param year 해당 음력 연도
     * @return Pair(윤달 구간의 인덱스(0부터), 윤달이 시작되는 양력 날짜)
     * 윤달 한달의 시작이기 때문에 2개 이상이 나오지는 않음.
     */
    fun findLeapMonths(year: Int): List<Pair<Int, LocalDate>> {
        val intervalsWithTerms = analyzer.getIntervalsWithTerms(year)
        // Fewer than 13 intervals leaves no room for a leap month.
        if (intervalsWithTerms.size < 13) return emptyList()

        val noneMajor = mutableListOf<Int>()
        var dongjiIdx = -1

        // monthIdx is 1-based, so it matches the positions tested in the when below.
        intervalsWithTerms.forEachIndexed { index, (_, _, terms) ->
            val monthIdx = index + 1
            if (!terms.any { it in MAJOR_TERMS }) noneMajor.add(monthIdx)
            if (terms.contains("동지")) dongjiIdx = monthIdx
        }

        // If 동지 is in any other interval, no leap month is reported.
        val leapIdx = when (dongjiIdx) {
            11 -> noneMajor.firstOrNull { it > 11 } // 동지가 11번째 달이면, 그 뒤에서 중기가 없는 첫 달이 윤달
            12 -> noneMajor.firstOrNull { it < 12 } // 동지가 12번째 달이면, 그 앞에서 중기가 없는 첫 달이 윤달
            else -> null
        }

        return if (leapIdx == null) {
            emptyList()
        } else {
            // leapIdx is 1-based, but the returned index is 0-based.
            val leapMonthStartDate = intervalsWithTerms[leapIdx - 1].first
            listOf(Pair(leapIdx - 1, leapMonthStartDate))
        }
    }
}
