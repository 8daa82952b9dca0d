/*
 * Checks date conversion and pillars by calling SajuCalculator.calculateAndGo directly on a
 * created MainActivity, and reads either the started ResultActivity intent's extras or the
 * reported error text. It also queries CalculatorManse for jeol distances, solar terms and lunar
 * month layouts. Further tests check leap-month conversion both ways and the range ends, and that
 * InformationActivity shows information.txt from assets.
 */
package com.example.mansecalendar

import android.content.Intent
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The date tables in assets, read through CalculatorManse and SajuCalculator as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class ManseDataTest {
    /**
     * Only create() runs; the tests need this activity just as a context and as the place where
     * started intents are recorded.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
    private val engine = CalculatorManse(activity)

    /** Runs SajuCalculator as MainActivity does; gives the ResultActivity intent, or the error. */
    private fun calculate(y: Int, m: Int, d: Int, hh: Int, mm: Int, isSolar: Boolean, isLeap: Boolean = false): Any {
        var error = ""
        // If the callback runs more than once, error keeps only the last message.
        val ok = SajuCalculator.calculateAndGo(activity, engine, y, m, d, hh, mm, isLeap, isSolar, false) { error = it }
        // Any lets one helper return either an Intent or an error String; callers then cast the
        // result or compare it.
        return if (ok) shadowOf(activity).nextStartedActivity else error
    }

    /**
     * When the calculation returned an error string instead of an Intent, this cast throws
     * ClassCastException and the test fails.
     */
    private fun pillars(intent: Any) = (intent as Intent).let {
        listOf("yeonjoo", "woljoo", "iljoo", "sijoo").map { k -> it.getStringExtra(k) }
    }

    @Test
    fun newYearDayConvertsWithItsPillars() {
        val result = calculate(2024, 2, 10, 14, 30, isSolar = true) as Intent
        assertEquals("2024년 1월 1일", result.getStringExtra("lunar"))
        assertEquals(listOf("갑진", "병인", "갑진", "신미"), pillars(result))
    }

    @Test
    fun lateJanuaryTakesThePreviousYearAndTheChukMonth() {
        // 2024-01-25 comes before 입춘, so it still belongs to the 계묘 year and the 을축 month.
        assertEquals(listOf("계묘", "을축"), pillars(calculate(2024, 1, 25, 12, 0, isSolar = true)).take(2))
    }

    @Test
    fun ipchunDecidesTheMonthToTheMinute() {
        assertEquals("2024-02-04T17:27", LunarIntervalAnalyzer(activity).loadSolarTermsPublic(2024)["입춘"].toString())
        // These are one hour either side of 입춘 at 17:27: 16:27 keeps 계묘 and 을축, while 18:27
        // switches to 갑진 and 병인.
        assertEquals(listOf("계묘", "을축"), pillars(calculate(2024, 2, 4, 16, 27, isSolar = true)).take(2))
        assertEquals(listOf("갑진", "병인"), pillars(calculate(2024, 2, 4, 18, 27, isSolar = true)).take(2))
    }

    @Test
    fun leapMonthsConvertBothWays() {
        for ((year, month, solar) in listOf(Triple(2023, 2, "2023-03-22"), Triple(2020, 4, "2020-05-23"), Triple(2025, 6, "2025-07-25"))) {
            val (y, m, d) = solar.split("-").map { it.toInt() }
            // Each solar date is day 1 of that year's leap month, so it converts to day 1 marked
            // (윤), and converting back with isLeap set returns the same date.
            assertEquals("${year}년 ${month}월(윤) 1일", (calculate(y, m, d, 12, 0, isSolar = true) as Intent).getStringExtra("lunar"))
            val back = calculate(year, month, 1, 12, 0, isSolar = false, isLeap = true) as Intent
            // The solar extra zero-pads the month and day, e.g. 2023년 03월 22일.
            assertEquals("%d년 %02d월 %02d일".format(y, m, d), back.getStringExtra("solar"))
        }
        // The day before the leap month is the last day of the regular month.
        assertEquals("2023년 2월 30일", (calculate(2023, 3, 21, 12, 0, isSolar = true) as Intent).getStringExtra("lunar"))
    }

    @Test
    fun inputErrors() {
        assertEquals("해당 월은 윤달이 아닙니다.", calculate(2023, 3, 1, 12, 0, isSolar = false, isLeap = true))
        assertEquals("해당 월은 윤달이 아닙니다.", calculate(2024, 3, 1, 12, 0, isSolar = false, isLeap = true))
        // Past the screen's check, the loader still refuses a leap month other than the year's.
        assertEquals("NOT_LEAP", engine.calculate(2023, 3, 1, true, 12)?.error)
        // 2023 is not a leap year, so February has only 28 days.
        assertEquals("월의 날수가 정확하지 않습니다.", calculate(2023, 2, 29, 12, 0, isSolar = true))
        // 2023 윤2월 has 29 days.
        assertEquals("월의 날수가 정확하지 않습니다.", calculate(2023, 2, 30, 12, 0, isSolar = false, isLeap = true))
        assertEquals("입력 범위를 넘었습니다.", calculate(1899, 5, 1, 12, 0, isSolar = true))
        // Hours run from 0 to 23 and months from 1 to 12; one past either end is refused, for
        // solar and lunar input alike.
        assertEquals("시가 범위를 넘었습니다.", calculate(2000, 5, 1, 24, 0, isSolar = true))
        assertEquals("월의 범위가 넘었습니다.", calculate(2000, 13, 1, 12, 0, isSolar = true))
        assertEquals("월의 범위가 넘었습니다.", calculate(2000, 13, 1, 12, 0, isSolar = false))
    }

    @Test
    fun rangeEndsConvert() {
        // Both ends of the range convert: 1900-01-01 00:00 and 2110-12-31 23:59.
        assertTrue(calculate(1900, 1, 1, 0, 0, isSolar = true) is Intent)
        assertTrue(calculate(2110, 12, 31, 23, 59, isSolar = true) is Intent)
    }

    @Test
    fun monthQueries() {
        // 2024-02-10 is 10 − 4 = 6 days after 입춘 and (29 − 10) + 5 = 24 days before 경칩 on March 5.
        assertEquals(6 to 24, engine.getJeolDistance(2024, 2, 10))
        assertEquals(mapOf("입춘" to 4, "우수" to 19), engine.getSolarJeolgi(2024, 2))
        assertEquals(mapOf("소한" to 6, "대한" to 20), engine.getSolarJeolgi(2024, 1))
        // Lunar 2024-1 runs from Saturday 2024-02-10 to 03-09.
        assertEquals(LunarMonthInfo(29, 6, listOf("우수" to 10, "경칩" to 25)), engine.getLunarMonthInfo(2024, 1, false))
        // Lunar 2023-2 runs from Monday 2023-02-20; 우수 fell the day before.
        assertEquals(LunarMonthInfo(30, 1, listOf("경칩" to 15, "춘분" to 30)), engine.getLunarMonthInfo(2023, 2, false))
        assertEquals(29, engine.getLeapMonthInfo(2023, 2)!!.days)
        assertTrue(engine.isLeapMonth(2023, 2))
        assertFalse(engine.isLeapMonth(2023, 3))
    }

    @Test
    fun informationShowsTheGuide() {
        val info = Robolectric.buildActivity(InformationActivity::class.java).setup().get()
        // The root is a LinearLayout whose first child is a ScrollView holding a single TextView
        // with the guide text.
        val root = info.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        val text = ((root.getChildAt(0) as ScrollView).getChildAt(0) as TextView).text.toString()
        assertEquals(info.assets.open("information.txt").bufferedReader().readText(), text)
        assertTrue(text.startsWith("만세력 이용 안내"))
    }
}
