/*
 * Converts a solar date to a lunar date using the month intervals that LunarIntervalAnalyzer
 * builds for a lunar year. LeapMonthFinder supplies the leap start, and the intervals are labelled
 * with month numbers and a leap flag.
 */
package com.example.mansecalendar

import android.content.Context
import java.time.LocalDate

class ConverterSolarToLunar(private val context: Context) {

    private val analyzer = LunarIntervalAnalyzer(context)
    private val leapFinder = LeapMonthFinder(context)

    /**
     * Numbers the intervals from 1 in order. The interval that starts on leapStartDate repeats the
     * previous number as leap and does not advance the count, so a leap at the fifth interval
     * gives 1, 2, 3, 4, leap 4.
     */
    private fun assignLunarMonths(
        intervals: List<Triple<LocalDate, LocalDate, List<String>>>,
        leapStartDate: LocalDate?
    ): List<Pair<Int, Boolean>> {
        val result = mutableListOf<Pair<Int, Boolean>>()
        var currentMonth = 1
        for ((startDate, _, _) in intervals) {
            if (leapStartDate != null && startDate == leapStartDate) {
                result.add(currentMonth - 1 to true)
            } else {
                result.add(currentMonth to false)
                currentMonth++
            }
        }
        return result
    }

    private fun findInYear(targetDate: LocalDate, lunarYear: Int): LunarDate? {
        return try {
            val intervals = analyzer.getIntervalsWithTerms(lunarYear)
            if (intervals.isEmpty()) return null
            val leapInfo = leapFinder.findLeapMonths(lunarYear).firstOrNull()
            val leapStart = leapInfo?.second
            val monthAssignments = assignLunarMonths(intervals, leapStart)
            if (monthAssignments.isEmpty()) return null
            for ((interval, monthInfo) in intervals.zip(monthAssignments)) {
                val (start, end, _) = interval
                val (month, isLeap) = monthInfo
                // Intervals are half-open, so an end date belongs to the next month. The day is
                // 1-based: a start of Jan 29 and a target of Feb 1 give day 4.
                if (targetDate >= start && targetDate < end) {
                    val day = (targetDate.toEpochDay() - start.toEpochDay()).toInt() + 1
                    return LunarDate(lunarYear, month, day, isLeap)
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    fun convert(solarYear: Int, solarMonth: Int, solarDay: Int): LunarDate? {
        val targetDate = LocalDate.of(solarYear, solarMonth, solarDay)
        // A solar date can fall in the lunar year before or after its own, so three years are
        // tried and the first match wins.
        val lunarYearsToTry = listOf(solarYear, solarYear - 1, solarYear + 1)
        for (lunarYear in lunarYearsToTry) {
            findInYear(targetDate, lunarYear)?.let { return it }
        }
        return null
    }
}
