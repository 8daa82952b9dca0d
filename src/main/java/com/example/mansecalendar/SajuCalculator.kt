/*
 * Validates a birth date and time entered as solar or lunar, asks the CalculatorManse engine for
 * the four pillars, and on success opens ResultActivity with the results and the raw inputs as
 * extras. Each failure is reported once through onError and returns false. goToResult runs only
 * after every check passes, so a true return means the activity was started.
 */
package com.example.mansecalendar

import android.app.Activity
import android.content.Intent
import java.time.YearMonth

object SajuCalculator {

    fun calculateAndGo(
        activity: Activity,
        engine: CalculatorManse,
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int,
        isLeap: Boolean,
        isSolar: Boolean,
        isFemale: Boolean,
        onError: (String) -> Unit
    ): Boolean {
        // The year range is checked before the calendar branch, so it applies to solar and lunar
        // input alike.
        if (year !in 1900..2110) {
            onError("입력 범위를 넘었습니다.")
            return false
        }
        if (hour !in 0..23) {
            onError("시가 범위를 넘었습니다.")
            return false
        }
        // Month is checked before YearMonth.of because that call throws for a month outside 1..12.
        if (isSolar) {
            if (month !in 1..12) {
                onError("월의 범위가 넘었습니다.")
                return false
            }
            // lengthOfMonth counts leap years; for 2024-02 it gives 29, so day 30 is rejected
            // while day 29 passes.
            val lastDay = YearMonth.of(year, month).lengthOfMonth()
            if (day !in 1..lastDay) {
                onError("월의 날수가 정확하지 않습니다.")
                return false
            }
            // The return inside run exits calculateAndGo itself, not just the lambda, so a null
            // result ends the call with false.
            val result = engine.calculateFromSolar(year, month, day, hour, minute)
                ?: run {
                    onError("날짜 변환 실패")
                    return false
                }
            goToResult(activity, result, isSolar, year, month, day, hour, minute, isLeap, isFemale)
            return true
        } else {
            // Lunar dates can't be checked against the Gregorian calendar, so engine.validate does
            // it and returns a pass flag with its error message.
            val (ok, msg) = engine.validate(year, month, day, isLeap)
            if (!ok) { onError(msg); return false }
            val result = engine.calculate(year, month, day, isLeap, hour, minute)
                ?: run {
                    onError("날짜 변환 실패")
                    return false
                }
            // A date can pass validate and still come back flagged NOT_LEAP when a leap month was
            // asked for where none exists; that is treated as failure.
            if (result.error == "NOT_LEAP") {
                onError("해당 월은 윤달이 아닙니다.")
                return false
            }
            goToResult(activity, result, isSolar, year, month, day, hour, minute, isLeap, isFemale)
            return true
        }
    }

    private fun goToResult(
        activity: Activity,
        result: ManseResult,
        isSolar: Boolean,
        inputYear: Int,
        inputMonth: Int,
        inputDay: Int,
        inputHour: Int,
        inputMinute: Int,
        isLeap: Boolean,
        isFemale: Boolean
    ) {
        val intent = Intent(activity, ResultActivity::class.java).apply {
            // With CLEAR_TOP, an existing ResultActivity in the task has the activities above it
            // closed instead of another copy being stacked on top.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("solar", result.solar)
            putExtra("lunar", result.lunar)
            putExtra("yeonjoo", result.yeonjoo)
            putExtra("woljoo", result.woljoo)
            putExtra("iljoo", result.iljoo)
            putExtra("sijoo", result.sijoo)
            // These key strings must match the ones ResultActivity reads; the typed inputs are
            // sent next to the converted results.
            putExtra("isSolar", isSolar)
            putExtra("isLeap", isLeap)
            putExtra("inputYear", inputYear)
            putExtra("inputMonth", inputMonth)
            putExtra("inputDay", inputDay)
            putExtra("inputHour", inputHour)
            putExtra("inputMinute", inputMinute)
            putExtra("isFemale", isFemale)
        }
        activity.startActivity(intent)
    }
}
