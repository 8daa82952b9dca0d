/*
 * Shows a ten-year fortune table for one chart whose four pillars arrive as two-letter intent
 * extras. onCreate checks the pillars and gets the day master's strength, yongsin and gisin
 * through SajuSolution. It builds the daewoon list from the month pillar, the year stem, the sex
 * and the jeol offsets. For each year from the current one, it takes that year's pillar from
 * CalculatorManse and the daewoon for the age. SewoonRelationAnalyzer then lists the relations,
 * and makeRow draws them as a header line with one coloured line per relation.
 */
package com.example.mansecalendar

import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.time.LocalDate

/**
 * 운세 화면: 용신/기신과 올해부터 10년의 세운, 그 해의 대운, 원국·대운과의 관계
 */
class UnseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unse)

        val yeonjoo   = intent.getStringExtra("yeonjoo") ?: ""
        val woljoo    = intent.getStringExtra("woljoo")  ?: ""
        val iljoo     = intent.getStringExtra("iljoo")   ?: ""
        val sijoo     = intent.getStringExtra("sijoo")   ?: ""
        val isFemale  = intent.getBooleanExtra("isFemale", false)
        val solarYear = intent.getIntExtra("solarYear", 0)
        // -1 means the offset is missing, as in SajuPuleeActivity.
        val prev = intent.getIntExtra("daysToPrevJeol", -1).takeIf { it != -1 }
        val next = intent.getIntExtra("daysToNextJeol", -1).takeIf { it != -1 }

        val tvTitle = findViewById<TextView>(R.id.tvUnseTitle)
        val llRows  = findViewById<LinearLayout>(R.id.llUnseRows)

        // A missing extra becomes "", so any pillar that is not exactly two letters stops here,
        // before yeonjoo[0] or Saju8.from reads it.
        if (listOf(yeonjoo, woljoo, iljoo, sijoo).any { it.length != 2 }) {
            tvTitle.text = "사주 정보를 불러올 수 없습니다."
            return
        }

        // ─ 용신 / 기신 ───────────────────────────────────────────
        val solution = SajuSolution()
        val yongsinGisin = solution.buildYongsinGisin(iljoo, solution.buildSipsinLayout(yeonjoo, woljoo, iljoo, sijoo))
        val yongsin = yongsinGisin.yongsin?.oheang
        val gisin   = yongsinGisin.gisin?.oheang
        tvTitle.text = "운세(${yongsinGisin.strength} · 용신 ${yongsin ?: "-"} · 기신 ${gisin ?: "-"})"

        // ─ 세운 10년 ─────────────────────────────────────────────
        val daewoonCalc = DaewoonCalculator()
        val daewoonList = daewoonCalc.calculate(woljoo, yeonjoo[0], isFemale, prev, next)
        val engine      = CalculatorManse(this)
        val saju8       = Saju8.from(yeonjoo, woljoo, iljoo, sijoo)
        val analyzer    = SewoonRelationAnalyzer()
        // The rows start at the device's current year, so the ten years shown shift each calendar
        // year.
        val thisYear    = LocalDate.now().year

        for (year in thisYear until thisYear + 10) {
            val ganji   = engine.getYeonjooByYear(year)
            // Age is the plain difference of years, e.g. 2030 − 1990 = 40; when solarYear is
            // missing it defaults to 0, and the age becomes the year itself.
            val age     = year - solarYear
            // This can be null, e.g. before the first daewoon's start age, and makeRow then leaves
            // the daewoon out of the header.
            val daewoon = daewoonCalc.getCurrentDaewoon(daewoonList, age)
            val relations = analyzer.analyze(saju8, daewoon, ganji, yongsin, gisin).relations
            llRows.addView(makeRow(SewoonEntry(year, ganji, age, daewoon, relations)))
        }
    }

    // 한 해의 줄: 머리줄(연도, 세운, 나이, 대운) 아래 관계마다 한 줄, 강도별 색
    private fun makeRow(entry: SewoonEntry): LinearLayout {
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // setPadding takes raw pixels, so the spacing varies with screen density.
            setPadding(8, 16, 8, 16)
        }
        val daewoon = entry.daewoonGanji?.let { "  대운 ${HanjaUtil.toHanja(it)}" } ?: ""
        row.addView(TextView(this).apply {
            text = "${entry.year}년 ${entry.ganji}(${HanjaUtil.toHanja(entry.ganji)})  ${entry.age}세$daewoon"
            textSize = 16f
            setTextColor(Color.WHITE)
        })
        for (relation in entry.relations) {
            val marks = (if (relation.touchesYongsin) " [용신]" else "") + (if (relation.touchesGisin) " [기신]" else "")
            row.addView(TextView(this).apply {
                text = "  ${relation.name}$marks"
                // As an expression, this when compiles only if it names every RelationTier: strong
                // is drawn red, medium gold and weak blue.
                setTextColor(Color.parseColor(when (relation.tier) {
                    RelationTier.STRONG -> "#e53e3e"
                    RelationTier.MEDIUM -> "#e2b96f"
                    RelationTier.WEAK   -> "#4a90d9"
                }))
            })
        }
        return row
    }
}
