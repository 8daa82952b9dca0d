/*
 * Checks the fortune screen that is reached through the reading screen's btnUnse. The first test
 * starts the reading screen with four pillars and birth-year and solar-term extras, then clicks
 * the button. It builds UnseActivity from the intent that click started, so the screen gets
 * exactly the extras the reading screen passed on. It then checks the title, the ten yearly rows
 * from the current year, and the colour of one expected relation in each row. The second test
 * starts UnseActivity directly with a one-letter month pillar and expects the error title and no
 * rows.
 */
package com.example.mansecalendar

import android.content.Intent
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** J6: the fortune screen from SajuPuleeActivity's btnUnse. */
@RunWith(RobolectricTestRunner::class)
class UnseJobTest {
    private val red = Color.parseColor("#e53e3e")
    private val yellow = Color.parseColor("#e2b96f")
    private val blue = Color.parseColor("#4a90d9")

    // Worked out by hand for the branches 진 인 진 미 and each year branch; yongsin 수, gisin 화.
    private val expected = mapOf(
        '자' to ("자미 해 [용신]" to blue), '축' to ("축미 고지충" to red), '인' to ("목반합" to yellow),
        '묘' to ("인묘진 방합" to yellow), '진' to ("진진 자형" to red), '사' to ("인사 상형 [기신]" to red),
        '오' to ("오미 토합 [기신]" to yellow), '신' to ("인신 생지충" to red), '유' to ("진유 금합" to yellow),
        '술' to ("진술 고지충" to red), '해' to ("인해 목합 [용신]" to yellow), '미' to null
    )

    @Test
    fun fortuneRowsForTenYears() {
        // 2024-02-10 14:30, a man: 24 days to 경칩, so the first daewoon (정묘) starts at 8.
        val intent = Intent(RuntimeEnvironment.getApplication(), SajuPuleeActivity::class.java)
            .putExtra("yeonjoo", "갑진").putExtra("woljoo", "병인").putExtra("iljoo", "갑진").putExtra("sijoo", "신미")
            .putExtra("solarYear", 2024).putExtra("daysToPrevJeol", 6).putExtra("daysToNextJeol", 24)
        val pulee = Robolectric.buildActivity(SajuPuleeActivity::class.java, intent).setup().get()
        pulee.findViewById<TextView>(R.id.btnUnse).performClick()
        val unse = Robolectric.buildActivity(UnseActivity::class.java, shadowOf(pulee).nextStartedActivity).setup().get()

        assertEquals("운세(신약 · 용신 수 · 기신 화)", unse.findViewById<TextView>(R.id.tvUnseTitle).text.toString())
        val rows = unse.findViewById<LinearLayout>(R.id.llUnseRows)
        assertEquals(10, rows.childCount)
        // Rows start at today's year, so the years and ages being checked move with the clock.
        val thisYear = LocalDate.now().year
        for (i in 0 until 10) {
            val row = rows.getChildAt(i) as LinearLayout
            val year = thisYear + i
            // Indexing by year - 4 mod 60 gives index 0 for 1984 and index 40 for 2024.
            val ganji = SajuSchema.GANJI_60[Math.floorMod(year - 4, 60)]
            val age = year - 2024
            // Ages 0 to 7 have no daewoon, and each daewoon spans ten years. So ages 8 to 17 show
            // the first one and ages 18 on show the second.
            val daewoon = when { age < 8 -> ""; age < 18 -> "  대운 丁卯"; else -> "  대운 戊辰" }
            assertEquals("${year}년 $ganji(${HanjaUtil.toHanja(ganji)})  ${age}세$daewoon",
                (row.getChildAt(0) as TextView).text.toString())
            val relations = (1 until row.childCount).map { row.getChildAt(it) as TextView }
            // A '미' year has no expected relation, so its colour check is skipped. getValue throws
            // for any branch missing from the map.
            val (name, color) = expected.getValue(ganji[1]) ?: continue
            // first throws if no label in the row matches after trimming, so a missing relation
            // fails the test.
            val relation = relations.first { it.text.trim() == name }
            assertEquals(color, relation.currentTextColor)
        }
    }

    @Test
    fun pillarsThatAreNotTwoLettersGiveTheMessage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UnseActivity::class.java)
            .putExtra("yeonjoo", "갑진").putExtra("woljoo", "병").putExtra("iljoo", "갑진").putExtra("sijoo", "신미")
        val unse = Robolectric.buildActivity(UnseActivity::class.java, intent).setup().get()
        assertEquals("사주 정보를 불러올 수 없습니다.", unse.findViewById<TextView>(R.id.tvUnseTitle).text.toString())
        assertEquals(0, unse.findViewById<LinearLayout>(R.id.llUnseRows).childCount)
    }
}
