/*
 * Drives MainActivity under Robolectric through its on-screen keypad and follows each started
 * intent into ResultActivity, CalendarActivity and SajuPuleeActivity. The helpers touch a field,
 * type digits by clicking keys and press done. calculateSolar and calculateLunar then open
 * whatever MainActivity started, so every assertion reads what the screens actually render. JUnit
 * builds a new instance for each test method, so each test gets a fresh MainActivity.
 */
package com.example.mansecalendar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** J1–J5 and J16 from MainActivity's keypad, as a user runs them. */
@RunWith(RobolectricTestRunner::class)
class CalculationJobsTest {
    /**
     * setup() creates, starts and resumes the activity before any test touches its views.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val digitKeys = listOf(R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
        R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9)

    private fun touch(id: Int) {
        // Only an ACTION_UP at (0, 0) is sent, with no ACTION_DOWN; the tests rely on this alone
        // making the field the keypad's target.
        main.findViewById<View>(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Each character picks its key by its offset from '0', so '7' clicks digitKeys[7]; a non-digit
     * character would index outside the list.
     */
    private fun typeDigits(digits: String) = digits.forEach { click(main, digitKeys[it - '0']) }

    /** Touches each field and types its digits on the keypad. */
    private fun enter(vararg fields: String) {
        // zip stops at the shorter list, so fewer strings fill only the first fields; an empty
        // string still touches its field without typing anything.
        listOf(R.id.etYear, R.id.etMonth, R.id.etDay, R.id.etHour, R.id.etMinute).zip(fields).forEach { (id, digits) ->
            touch(id)
            typeDigits(digits)
        }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * nextStartedActivity removes and returns the oldest started intent not yet read, or null when
     * none is left.
     */
    private fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    private inline fun <reified T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun pressBack(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun calculateSolar(): ResultActivity {
        enter("2024", "2", "10", "14", "30")
        click(main, R.id.btnKeyDone)
        return open(started(main))
    }

    private fun calculateLunar(day: String, leap: Boolean): ResultActivity {
        // The lunar tests reach lunar input through this single click: cbLeap for a leap month,
        // otherwise cbSolar.
        main.findViewById<CheckBox>(if (leap) R.id.cbLeap else R.id.cbSolar).performClick()
        enter("2023", "2", day, "12", "00")
        click(main, R.id.btnKeyDone)
        return open(started(main))
    }

    private fun pillars(result: ResultActivity) =
        listOf(R.id.tvYeonjoo, R.id.tvWoljoo, R.id.tvIljoo, R.id.tvSijoo).map { text(result, it) }

    @Test
    fun solarDateGivesItsPillars() {
        val result = calculateSolar()
        assertEquals("양력  2024년 2월 10일", text(result, R.id.tvInputDate))
        assertEquals("음력 2024년 1월 1일", text(result, R.id.tvSolar))
        // 2024-02-10 is after 입춘 on 02-04, so the year and month are 甲辰 and 丙寅; 14:30 falls in the
        // 未 hour.
        assertEquals(listOf("甲辰", "丙寅", "甲辰", "辛未"), pillars(result))
    }

    @Test
    fun lunarLeapDateGivesItsSolarDate() {
        val result = calculateLunar("1", leap = true)
        assertEquals("음력  2023년 윤2월 1일", text(result, R.id.tvInputDate))
        assertEquals("양력 2023년 03월 22일", text(result, R.id.tvSolar))
        assertEquals(listOf("癸卯", "乙卯", "己卯", "庚午"), pillars(result))
    }

    @Test
    fun inputErrorsShowOnTheMainScreen() {
        enter("2024", "2", "", "", "")
        click(main, R.id.btnKeyDone)
        assertEquals("모든 항목을 입력해 주세요.", text(main, R.id.tvError))
        enter("2023", "2", "30", "12", "00")
        click(main, R.id.btnKeyDone)
        // No checkbox was clicked, so the input is solar, and February 2023 has 28 days, which
        // makes day 30 invalid.
        assertEquals("월의 날수가 정확하지 않습니다.", text(main, R.id.tvError))
        // Neither error starts an activity.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun keypadFillsTheActiveField() {
        touch(R.id.etYear)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llKeypad).visibility)
        // Only four digits stay in the year. The fifth goes past it, and the backspace below
        // removes it before "123" leaves "12" in the month.
        typeDigits("20245")
        assertEquals("2024", text(main, R.id.etYear))
        click(main, R.id.btnKeyBackspace)
        typeDigits("123")
        assertEquals("12", text(main, R.id.etMonth))
        touch(R.id.etHour)
        typeDigits("09")
        // Two digits fill the hour and move focus to the minute, so the next digit lands there.
        assertTrue(main.findViewById<EditText>(R.id.etMinute).isFocused)
        typeDigits("5")
        assertEquals("09", text(main, R.id.etHour))
        assertEquals("5", text(main, R.id.etMinute))
        val imm = main.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keypad takes the soft keyboard's place, so the keyboard must stay hidden throughout.
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun solarCalendarShowsDayPillarsAndTerms() {
        val result = calculateSolar()
        click(result, R.id.btnCalendar)
        val calendar = open<CalendarActivity>(started(result))
        assertEquals("2024년 2월 (양력)", text(calendar, R.id.tvCalTitle))
        assertEquals("년주: 甲辰    월주: 丙寅", text(calendar, R.id.tvYeonWol))
        assertEquals("立春(4일)  雨水(19일)", text(calendar, R.id.tvJeolgi))
        val grid = calendar.findViewById<GridLayout>(R.id.gridCalendar)
        // 2024-02-01 is a Thursday: four blank cells, then the 29 days.
        assertEquals(4 + 29, grid.childCount)
        // The index is the number of blanks plus day − 1: day 10 sits at 4 + 9 = 13.
        assertEquals("10\n甲辰", (grid.getChildAt(4 + 9) as TextView).text.toString())
        click(calendar, R.id.btnNextMonth)
        assertEquals("2024년 3월 (양력)", text(calendar, R.id.tvCalTitle))
        assertEquals("驚蟄(5일)  春分(20일)", text(calendar, R.id.tvJeolgi))
        // March 2024 starts on a Friday, so day 1 follows five blanks at index 5.
        assertEquals("1\n甲子", (grid.getChildAt(5) as TextView).text.toString())
    }

    @Test
    fun lunarCalendarMovesThroughTheLeapMonth() {
        val result = calculateLunar("15", leap = false)
        click(result, R.id.btnCalendar)
        val calendar = open<CalendarActivity>(started(result))
        val grid = calendar.findViewById<GridLayout>(R.id.gridCalendar)
        assertEquals("2023년 2월 (음력)", text(calendar, R.id.tvCalTitle))
        assertEquals("驚蟄(15일)  春分(30일)", text(calendar, R.id.tvJeolgi))
        // Starts Monday 2023-02-20 (己酉) and runs 30 days.
        assertEquals(1 + 30, grid.childCount)
        // Day 1 sits at index 1, after the single blank for Monday.
        assertEquals("1\n己酉", (grid.getChildAt(1) as TextView).text.toString())
        click(calendar, R.id.btnNextMonth)
        assertEquals("2023년 윤2월 (음력)", text(calendar, R.id.tvCalTitle))
        // Wednesday 2023-03-22 (己卯) to 04-19: 29 days.
        assertEquals(3 + 29, grid.childCount)
        assertEquals("1\n己卯", (grid.getChildAt(3) as TextView).text.toString())
        assertEquals("淸明(15일)", text(calendar, R.id.tvJeolgi))
        click(calendar, R.id.btnNextMonth)
        assertEquals("2023년 3월 (음력)", text(calendar, R.id.tvCalTitle))
        // Going back from 3월 returns to the leap month, not to the regular 2월.
        click(calendar, R.id.btnPrevMonth)
        assertEquals("2023년 윤2월 (음력)", text(calendar, R.id.tvCalTitle))
    }

    @Test
    fun interpretationShowsEachColumn() {
        val result = calculateSolar()
        click(result, R.id.btnSajuPulee)
        val pulee = open<SajuPuleeActivity>(started(result))
        val rows = listOf("SipsinGan", "GanOheang", "HanjaGan", "HanjaJi", "JiOheang", "SipsinJi", "Unseong", "Sinsal", "Gongmang")
        // The ids are built by name, e.g. tvYearSipsinGan, so the layout must keep the tv + column
        // + row naming.
        fun column(col: String) = rows.map { text(pulee, pulee.resources.getIdentifier("tv$col$it", "id", pulee.packageName)) }
        assertEquals(listOf("비견", "양木", "甲", "辰", "양土", "편재", "쇠", "화개살", "인묘"), column("Year"))
        assertEquals(listOf("식신", "양火", "丙", "寅", "양木", "비견", "건록", "역마살", "-"), column("Month"))
        assertEquals(listOf("일간", "양木", "甲", "辰", "양土", "편재", "쇠", "화개살", "인묘"), column("Day"))
        assertEquals(listOf("정관", "음金", "辛", "未", "음土", "정재", "묘", "천살", "-"), column("Hour"))
        // The age is the current year minus the birth year, e.g. 0 in 2024, so the expected title
        // changes each year.
        assertEquals("사주풀이(남자 : ${LocalDate.now().year - 2024}세)", text(pulee, R.id.tvSajuTitle))
        assertEquals("양력 2024년 2월 10일 14시 30분", text(pulee, R.id.tvInputInfo))
        assertTrue(text(pulee, R.id.tvDaewoonSal).startsWith("대운:"))
        // The text must start with 세운:, have at least one character after it, and end in 살.
        assertTrue(text(pulee, R.id.tvSewoonSal).matches(Regex("세운:.+살")))
    }

    @Test
    fun backReturnsToTheMainScreen() {
        val result = calculateSolar()
        click(result, R.id.btnSajuPulee)
        val pulee = open<SajuPuleeActivity>(started(result))
        pressBack(result)
        val fromResult = started(result)
        assertEquals(MainActivity::class.java.name, fromResult.component!!.className)
        // Back from ResultActivity starts MainActivity with CLEAR_TASK and finishes the result
        // screen.
        assertTrue(fromResult.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(result.isFinishing)
        pressBack(pulee)
        val fromPulee = started(pulee)
        assertEquals(MainActivity::class.java.name, fromPulee.component!!.className)
        // Back from SajuPuleeActivity starts MainActivity with CLEAR_TOP instead.
        assertTrue(fromPulee.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(pulee.isFinishing)
    }
}
