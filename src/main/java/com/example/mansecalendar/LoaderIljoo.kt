package com.example.mansecalendar

import android.content.Context
import java.time.LocalDate

class LoaderIljoo(private val context: Context) {

    private val analyzer = LunarIntervalAnalyzer(context)
    private val leapFinder = LeapMonthFinder(context)

    /**
     * Reference day whose day pillar is GANJI[baseIdx]. Every other date is counted in days from
     * it.
     */
    private val baseDate = LocalDate.of(1900, 1, 31)
    private val baseIdx = 40 // 갑진(Gap-jin)의 순번

    // 중기 리스트
    companion object {
        val MAJOR_TERMS = setOf(
            "대한", "우수", "춘분", "곡우", "소만", "하지",
            "대서", "처서", "추분", "상강", "소설", "동지"
        )

        const val NOT_LEAP = "NOT_LEAP"
        // 60갑자 리스트
        val GANJI = listOf(
            "갑자", "을축", "병인", "정묘", "무진", "기사", "경오", "신미", "임신", "계유",
            "갑술", "을해", "병자", "정축", "무인", "기묘", "경진", "신사", "임오", "계미",
            "갑신", "을유", "병술", "정해", "무자", "기축", "경인", "신묘", "임진", "계사",
            "갑오", "을미", "병신", "정유", "무술", "기해", "경자", "신축", "임인", "계묘",
            "갑진", "을사", "병오", "정미", "무신", "기유", "경술", "신해", "임자", "계축",
            "갑인", "을묘", "병진", "정사", "무오", "기미", "경신", "신유", "임술", "계해"
        )
    }

    // 윤달 여부 확인하고 해당 윤달의 인덱스 반환.
    private fun getLeapIdx(intervals: List<Triple<LocalDate, LocalDate, List<String>>>, ly: Int): Int? {
        val leapMonths = leapFinder.findLeapMonths(ly)
        if (leapMonths.isEmpty()) return null
        // leapMonths[0]은 윤달이 시작되는 양력 날짜를 가져옴.
        val leapStartDate = leapMonths[0].second
        // interval 의 시작일이 윤달의 시작일과 일치한다면 일치하는 녀석의 index 반환
        for (i in intervals.indices) {
            // Matches intervals by start date. The result is null if no interval begins on the
            // leap start date.
            if (intervals[i].first == leapStartDate) return i
        }
        return null
    }

    // 일주 계산 함수
    private fun calcIljoo(intervals: List<Triple<LocalDate, LocalDate, List<String>>>, targetIdx: Int, ld: Int): String? {
        // An out-of-range month index gives null instead of throwing.
        if (targetIdx < 0 || targetIdx >= intervals.size) return null

        val targetStartDate = intervals[targetIdx].first
        // ld is 1-based. For example, ld 3 is two days after the month's start.
        val targetDate = targetStartDate.plusDays((ld - 1).toLong())

        // This is negative before baseDate. For example, 1900-01-30 gives -1, so the index is 39,
        // which is 계묘.
        val diffDays = targetDate.toEpochDay() - baseDate.toEpochDay()

        // 인덱스 계산식: (baseIdx + diffDays) % 60, 음수도 0~59로 맞춤
        val iljooIndex = ((baseIdx + diffDays) % 60 + 60) % 60

        return GANJI[iljooIndex.toInt()]
    }

    // 평년용 일주 api
    fun getIljooNormal(ly: Int, lm: Int, ld: Int) : String? {
        try {
            val intervals = analyzer.getIntervalsWithTerms(ly)
            if (intervals.isEmpty()) return null

            // lm is 1-based, so month 1 reads interval 0.
            return calcIljoo(intervals, lm-1, ld)
        } catch (e : Exception) {
            // Any failure while building intervals or computing the pillar becomes null.
            return null
        }
    }

    // 윤년용 일주 api
    fun getIljooLeapYear(ly: Int, lm: Int, ld: Int, isLeap: Boolean) : String? {
        try {
            val intervals = analyzer.getIntervalsWithTerms(ly)
            if (intervals.isEmpty()) return null

            val leapIdx = getLeapIdx(intervals, ly)

            // For example, with leapIdx 4, plain month 4 reads interval 3, plain month 5 reads
            // interval 5, and interval 4 is the leap month.
            if (leapIdx != null) {
                if (isLeap) {
                    // 윤달로 찾은 달에 중기가 있으면 윤달이 아님
                    val interval = intervals[leapIdx]
                    val hasMajorTerm = interval.third.any { MAJOR_TERMS.contains(it) }
                    // The NOT_LEAP marker is returned in place of a pillar, so callers must tell
                    // it apart from GANJI entries.
                    if (hasMajorTerm || lm != leapIdx) return NOT_LEAP
                    return calcIljoo(intervals, leapIdx, ld)
                } else {
                    // 윤년인데 윤달버튼이 안눌려있는경우
                    // 윤달 이후의 달은 윤달 한 달만큼 인덱스를 밀어서 계산함.
                    if (lm-1 >= leapIdx) return calcIljoo(intervals, lm, ld) // 윤달 이후 달들
                    else return calcIljoo(intervals, lm-1, ld) // 윤달 전 달들
                }
            } else { // 윤달이 없는 경우 일반 달력 처리
                return calcIljoo(intervals, lm-1, ld)
            }
        } catch (e : Exception) {
            return null
        }
    }

    // 총괄 api
    // isLeap이라도 해당년에 윤달이 없으면 윤달버튼 유무에 상관없이 평달 계산으로 전환
    fun getOnlyIljoo(ly: Int, lm: Int, ld: Int, isLeap: Boolean) : String? {
        try {
            val intervals = analyzer.getIntervalsWithTerms(ly)
            if (intervals.isEmpty()) return null

            val leapIdx = getLeapIdx(intervals, ly)
            if (leapIdx == null) {
                // When the year has no leap month, isLeap is ignored.
                return getIljooNormal(ly, lm, ld)
            } else { // 있으면 있는대로 처리.
                return getIljooLeapYear(ly, lm, ld, isLeap)
            }
        } catch (e : Exception) {
            return null
        }
    }
}
