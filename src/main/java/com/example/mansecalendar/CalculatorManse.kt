/*
 * Works out four-pillar calendar results and lunar-month layouts from the date intervals that the
 * analyzer gives for each year. Most lunar lookups take the same path: get the year's intervals,
 * take the first leap entry from the leap finder, number the intervals with assignLunarMonths,
 * then scan the zipped lists for the wanted month and leap flag. calculate and calculateFromSolar
 * both lead into calculateCore. calculateCore needs the day pillar from the loader first, then
 * maps the lunar date back to a solar date and asks the month calculator for the month and year
 * pillars. The solar-term helpers read each year's term list and report days of the month or
 * distances in days.
 */
package com.example.mansecalendar

import android.content.Context
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * 만세력(연주·월주·일주·시주) 산출
 *
 * 월주(Woljoo) → CalculatorWoljoo  (절기 기반 월간지)
 * 연주(Yeonjoo) → CalculatorYeonjoo
 */
class CalculatorManse(private val context: Context) {

    /**
     * Each helper is built once per instance from the same context, and the analyzer is also
     * handed to the month calculator during calculateCore.
     */
    private val analyzer            = LunarIntervalAnalyzer(context)
    private val leapFinder          = LeapMonthFinder(context)
    private val loaderIljoo         = LoaderIljoo(context)
    private val yeonjooCalc         = CalculatorYeonjoo()
    private val sijooCalc           = CalculatorSijoo()
    private val woljooCalc          = CalculatorWoljoo()
    private val converter           = ConverterSolarToLunar(context)

    companion object {
        // The ten stems, in order.
        val CHEONGAN   = listOf("갑","을","병","정","무","기","경","신","임","계")
        // The twelve branches, listed starting from 인.
        val WOLJOO_JIJI = listOf("인","묘","진","사","오","미","신","유","술","해","자","축")

        val OHODUN = mapOf(
            '갑' to 2, '기' to 2,
            '을' to 4, '경' to 4,
            '병' to 6, '신' to 6,
            '정' to 8, '임' to 8,
            '무' to 0, '계' to 0
        )

        // All 24 term names; getLunarMonthInfo and getLeapMonthInfo keep only interval terms whose
        // names are in this set.
        val JEOLGI_NAMES = setOf(
            "입춘","우수","경칩","춘분","청명","곡우",
            "입하","소만","망종","하지",
            "소서","대서","입추","처서","백로","추분",
            "한로","상강","입동","소설","대설","동지",
            "소한","대한"
        )
    }

    /**
     * Returns (true, "") only when the month and leap flag match a numbered interval and the day
     * fits inside it; every other case returns false with a Korean message, and any thrown
     * exception becomes a message too.
     */
    fun validate(lunarYear: Int, lunarMonth: Int, lunarDay: Int, isLeap: Boolean): Pair<Boolean, String> {
        if (lunarMonth !in 1..12) return Pair(false, "월의 범위가 넘었습니다.")
        return try {
            val intervals = analyzer.getIntervalsWithTerms(lunarYear)
            if (intervals.isEmpty()) return Pair(false, "해당 연도 데이터가 없습니다.")
            // Only the first leap entry for the year counts, so a year that reports more than one
            // leap month is checked against the first.
            val leapInfo = leapFinder.findLeapMonths(lunarYear).firstOrNull()
            val leapStartDate  = leapInfo?.second
            val targetLeapMonth = leapInfo?.first ?: 0
            // A leap request fails early when the year has no leap month or when the leap month is
            // a different number.
            if (isLeap) {
                if (targetLeapMonth == 0) return Pair(false, "해당 월은 윤달이 아닙니다.")
                if (lunarMonth != targetLeapMonth) return Pair(false, "해당 월은 윤달이 아닙니다.")
            }
            val monthMap = assignLunarMonths(intervals, leapStartDate)
            for ((interval, mWithLeap) in intervals.zip(monthMap)) {
                val (startDate, endDate, _) = interval
                val (lM, lL) = mWithLeap
                if (lM == lunarMonth && lL == isLeap) {
                    // The end date is treated as exclusive, so an interval from Jan 1 to Jan 31
                    // gives 30 allowed days, 1..30.
                    val maxDays = endDate.toEpochDay() - startDate.toEpochDay()
                    if (lunarDay !in 1..maxDays) return Pair(false, "월의 날수가 정확하지 않습니다.")
                    return Pair(true, "")
                }
            }
            Pair(false, "해당 월을 찾을 수 없습니다.")
        } catch (e: Exception) { Pair(false, "유효성 검사 오류: ${e.message}") }
    }

    fun calculate(lunarYear: Int, lunarMonth: Int, lunarDay: Int, isLeap: Boolean, hour: Int, minute: Int = 0): ManseResult? =
        calculateCore(lunarYear, lunarMonth, lunarDay, isLeap, hour, minute = minute)

    fun calculateFromSolar(solarYear: Int, solarMonth: Int, solarDay: Int, hour: Int, minute: Int = 0): ManseResult? {
        val (lY, lM, lD, lL) = converter.convert(solarYear, solarMonth, solarDay) ?: return null
        return calculateCore(lY, lM, lD, lL, hour, isSolar = true, minute = minute,
            originalSolarDt = LocalDate.of(solarYear, solarMonth, solarDay))
    }

    /**
     * Returns null when the year has no intervals, no interval matches, or anything throws.
     */
    fun getLunarMonthInfo(year: Int, month: Int, isLeap: Boolean): LunarMonthInfo? {
        return try {
            val intervals       = analyzer.getIntervalsWithTerms(year)
            if (intervals.isEmpty()) return null
            val leapInfo        = leapFinder.findLeapMonths(year).firstOrNull()
            val monthMap        = assignLunarMonths(intervals, leapInfo?.second)
            for ((interval, mWithLeap) in intervals.zip(monthMap)) {
                val (startDate, endDate, _) = interval
                val (lM, lL) = mWithLeap
                if (lM == month && lL == isLeap) {
                    val totalDays  = (endDate.toEpochDay() - startDate.toEpochDay()).toInt()
                    val firstDow   = startDate.dayOfWeek.value % 7  // 0=일~6=토
                    // Term positions become 1-based day numbers inside the month: a term on the
                    // start date is day 1, and a term three days later is day 4.
                    val terms      = analyzer.getTermsWithDatesInInterval(startDate, endDate)
                        .filter { it.first in JEOLGI_NAMES }
                        .map { (n, d) -> n to ((d.toEpochDay() - startDate.toEpochDay()).toInt() + 1) }
                        .sortedBy { it.second }
                    return LunarMonthInfo(totalDays, firstDow, terms)
                }
            }
            null
        } catch (_: Exception) { null }
    }

    private fun calculateCore(lunarYear: Int, lunarMonth: Int, lunarDay: Int, isLeap: Boolean, hour: Int, isSolar: Boolean = false, minute: Int = 0, originalSolarDt: LocalDate? = null): ManseResult? {
        // A null from the loader stops the whole calculation before any date conversion happens.
        val iljooInfo  = loaderIljoo.getOnlyIljoo(lunarYear, lunarMonth, lunarDay, isLeap) ?: return null
        // "NOT_LEAP" is a marker from the loader. It comes back as a result whose fields are all
        // empty, so callers can tell it apart from a plain null failure.
        if (iljooInfo == "NOT_LEAP") return ManseResult(error = "NOT_LEAP")
        // Fails with null when the lunar month and leap flag match no interval of that year.
        val convertedSolarDt = getSolarDt(lunarYear, lunarMonth, lunarDay, isLeap) ?: return null
        
        // 월주 계산: 양력 변환 시는 '원본 양력' 기준, 음력 변환 시는 '변환된 양력' 기준
        val finalSolarDt = originalSolarDt ?: convertedSolarDt
        
        val (yGan, yJi) = yeonjooCalc.getYeonjoo(lunarYear)
        // The pair returned by the month calculator supplies both the month pillar and the year
        // pillar that go into the result; the stem and branch from yeonjooCalc are only passed in
        // as inputs.
        val (woljoo, yeonjoo) = if (isSolar) {
            woljooCalc.getWoljooFromSolarDate(finalSolarDt.year, finalSolarDt.monthValue, finalSolarDt.dayOfMonth, hour, minute, analyzer, yGan, yJi)
        } else {
            woljooCalc.getWoljooFromSolarDate(convertedSolarDt.year, convertedSolarDt.monthValue, convertedSolarDt.dayOfMonth, hour, minute, analyzer, yGan, yJi)
        }
        val sijooJi    = sijooCalc.getSijoo(iljooInfo, hour, minute)
        val dateStr    = "${lunarYear}년 ${lunarMonth}월${if (isLeap) "(윤)" else ""} ${lunarDay}일"
        // The solar label always comes from the date mapped back from the lunar date, even when
        // the input was solar.
        val solarLabel = convertedSolarDt.format(DateTimeFormatter.ofPattern("yyyy년 MM월 dd일"))
        return ManseResult(solarLabel, dateStr, yeonjoo, woljoo, iljooInfo, sijooJi)
    }

    /**
     * Maps a lunar date to a solar one as the interval start plus (day - 1), so day 1 gives the
     * start date; the day is not checked against the month length here.
     */
    private fun getSolarDt(lunarYear: Int, lunarMonth: Int, lunarDay: Int, isLeap: Boolean): LocalDate? {
        val intervals = analyzer.getIntervalsWithTerms(lunarYear)
        if (intervals.isEmpty()) return null
        val leapInfo  = leapFinder.findLeapMonths(lunarYear).firstOrNull()
        val monthMap = assignLunarMonths(intervals, leapInfo?.second)
        for ((interval, mWithLeap) in intervals.zip(monthMap)) {
            val (startDate, _, _) = interval
            val (lM, lL) = mWithLeap
            if (lM == lunarMonth && lL == isLeap) return startDate.plusDays((lunarDay - 1).toLong())
        }
        return null
    }

    /**
     * Numbers the intervals in order, and the interval that starts exactly on the leap start date
     * repeats the previous number with the leap flag set, without moving the counter. With the
     * leap start on the fifth interval, the months come out as 1, 2, 3, 4, 4 (leap), 5, and so on.
     * If no start date matches, every interval gets the next plain number.
     */
    private fun assignLunarMonths(
        intervals: List<Triple<LocalDate, LocalDate, List<String>>>,
        leapStartDate: LocalDate?
    ): List<Pair<Int, Boolean>> {
        val result    = mutableListOf<Pair<Int, Boolean>>()
        var monthCount = 1
        for ((startDate, _, _) in intervals) {
            if (leapStartDate != null && startDate == leapStartDate) {
                result.add(Pair(monthCount - 1, true))
            } else {
                result.add(Pair(monthCount, false))
                monthCount++
            }
        }
        return result
    }

    /** 양력 절기 정보: "대설" -> 15, "입춘" -> 4 등, 월을 기준으로 현재 월의 모든 절기 반환 */
    fun getSolarJeolgi(year: Int, month: Int): Map<String, Int> {
        // January is read from the previous year's term list, and every other month from the same
        // year's list.
        if (month == 1) return getSolarJanuaryJeolgi(year)
        return try {
            val terms  = analyzer.loadSolarTermsPublic(year)
            val result = mutableMapOf<String, Int>()

            for ((name, timestamp) in terms) {
                val termDate = timestamp.toLocalDate()

                // 지정된 월과 연도에 포함되는 절기만 처리
                if (termDate.monthValue != month || termDate.year != year) continue

                // If a name shows up twice in the month, the later entry in the list overwrites
                // the earlier day.
                result[name] = termDate.dayOfMonth
            }
            result
        } catch (_: Exception) { emptyMap() }
    }

    /**
     * 1월의 경우 전년도 절기 데이터에서 당해 연도 1월에 드는 절기만 수집
     */
    private fun getSolarJanuaryJeolgi(year: Int): Map<String, Int> {
        return try {
            val result    = mutableMapOf<String, Int>()
            val janStart  = LocalDate.of(year, 1, 1)
            val janEnd    = LocalDate.of(year, 2, 1).minusDays(1)
            val prevYearTerms = analyzer.loadSolarTermsPublic(year - 1)
            for ((name, timestamp) in prevYearTerms) {
                val termDate = timestamp.toLocalDate()
                // Both ends are inclusive, so terms on Jan 1 and Jan 31 are both kept.
                if (!termDate.isBefore(janStart) && !termDate.isAfter(janEnd)) result[name] = termDate.dayOfMonth
            }
            result
        } catch (_: Exception) { emptyMap() }
    }

    /**
     * 주어진 날짜 기준 직전·다음 절입일까지의 '일수' 계산 (전년도~내년도 데이터 포함)
     * @return (지난 절기로부터 경과일, 다음 절기까지 남은일)
     */
    fun getJeolDistance(solarYear: Int, solarMonth: Int, solarDay: Int): Pair<Int?, Int?> {
        val targetDate = LocalDate.of(solarYear, solarMonth, solarDay)

        // 비교할 절기 이름 (월간지 기준의 12개 절입일)
        val jeolNames = setOf(
            "입춘", "경칩", "청명", "입하", "망종", "소서", 
            "입추", "백로", "한로", "입동", "대설", "소한"
        )

        val allRelevantTerms = mutableListOf<LocalDate>()

        // 전년도, 당해, 내년도 데이터를 모두 로드하여 넓은 범위에서 검색
        for (y in listOf(solarYear - 1, solarYear, solarYear + 1)) {
            try {
                val terms = analyzer.loadSolarTermsPublic(y)
                for ((name, timestamp) in terms) {
                    if (name in jeolNames) {
                        allRelevantTerms.add(timestamp.toLocalDate())
                    }
                }
            } catch (_: Exception) {}
        }

        // 날짜순 정렬
        allRelevantTerms.sort()

        // After sorting, this ends on the last term on or before the target date; a term on the
        // target date itself counts as the previous term, which gives 0 days elapsed.
        var lastIdx: Int? = null
        for ((i, d) in allRelevantTerms.withIndex()) {
            if (!d.isAfter(targetDate)) {
                lastIdx = i
            } else break
        }

        // A target before every loaded term, or on or after the last one, returns (null, null).
        // For example, a previous term on Feb 4, a target of Feb 10 and a next term on Mar 5 in a
        // non-leap year give (6, 23).
        if (lastIdx != null && lastIdx + 1 < allRelevantTerms.size) {
            val lastDate = allRelevantTerms[lastIdx]
            val nextDate = allRelevantTerms[lastIdx + 1]

            val leftDaysSinceCurrent = java.time.temporal.ChronoUnit.DAYS.between(lastDate, targetDate).toInt()
            val rightDaysToNext      = java.time.temporal.ChronoUnit.DAYS.between(targetDate, nextDate).toInt()

            return Pair(leftDaysSinceCurrent, rightDaysToNext)
        }
        return Pair(null, null)
    }

    fun getYeonjooByYear(year: Int): String {
        val (g, j) = yeonjooCalc.getYeonjoo(year)
        return "$g$j"
    }

    fun getWoljooByYearMonth(year: Int, month: Int): String =
        woljooCalc.getWoljoo(year, month, "", true)

    /** 특정 월이 윤달인지 여부 반환 */
    fun isLeapMonth(year: Int, month: Int): Boolean {
        // Looks only at the first leap entry, the same one validate and the month lookups use.
        val leapInfo = leapFinder.findLeapMonths(year).firstOrNull()
        return leapInfo != null && leapInfo.first == month
    }

    fun getLeapMonthInfo(year: Int, month: Int): LunarMonthInfo? {
        return try {
            // Returns null unless the plain month of the same number can be resolved first; after
            // that check, the plain month's info is not used again.
            val baseInfo = getLunarMonthInfo(year, month, false) ?: return null
            val leapPair = leapFinder.findLeapMonths(year).firstOrNull() ?: return null
            if (leapPair.first != month) return null
            val leapStartDate = leapPair.second ?: return null
            val intervals = analyzer.getIntervalsWithTerms(year)
            // ① 정확 매칭 ② ±1일 허용 매칭으로 해당 월 인터벌 탐색
            val leapInterval = intervals.firstOrNull { it.first == leapStartDate }
                ?: intervals.firstOrNull { kotlin.math.abs(it.first.toEpochDay() - leapStartDate.toEpochDay()) <= 1L }
                ?: return null
            val terms = analyzer.getTermsWithDatesInInterval(leapInterval.first, leapInterval.second)
                .filter { it.first in JEOLGI_NAMES }
                .map { (n, d) -> n to ((d.toEpochDay() - leapInterval.first.toEpochDay()).toInt() + 1) }
                .sortedBy { it.second }
            val firstDow = leapInterval.first.dayOfWeek.value % 7  // 0=일~6=토
            // The day count and first weekday are worked out the same way as in getLunarMonthInfo,
            // with the end date exclusive and Sunday as 0.
            LunarMonthInfo((leapInterval.second.toEpochDay() - leapInterval.first.toEpochDay()).toInt(), firstDow, terms)
        } catch (_: Exception) { null }
    }
}
