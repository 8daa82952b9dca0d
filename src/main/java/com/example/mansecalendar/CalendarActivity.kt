/*
 * Shows one month as a calendar grid, solar or lunar, where each cell holds the day number and
 * that day's sexagenary pillar in hanja, with the month's year/month pillars and seasonal terms
 * above it. onCreate reads the date and pillars from the intent and seeds a reference pair
 * (baseIljooIdx, baseDay) from the supplied iljoo and input day, then builds the first month. The
 * prev/next buttons call moveMonth, which steps the year/month/leap state, resets the reference to
 * day 1 of the new month through CalculatorManse, and rebuilds. drawCalendar reads the reference
 * pair, so it must be set before each build.
 */
package com.example.mansecalendar

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class CalendarActivity : AppCompatActivity() {

    private lateinit var tvCalTitle: TextView
    private lateinit var tvYeonWol: TextView
    private lateinit var tvJeolgi: TextView
    private lateinit var gridCalendar: GridLayout
    private lateinit var btnPrevMonth: Button
    private lateinit var btnNextMonth: Button

    private lateinit var engine: CalculatorManse

    /**
     * Month currently on screen; moveMonth writes all three together after computing the step.
     */
    private var currentYear = 0
    private var currentMonth = 0
    private var currentIsLeap = false
    private var isSolar = false

    /**
     * Reference pair: the day of the shown month numbered baseDay has the GANJI entry at
     * baseIljooIdx, and every other day is counted from it.
     */
    private var baseDay = 0
    private var baseIljooIdx = 0

    private var solarYear = 0
    private var solarMonth = 0
    private var solarDay = 0

    private var iljoo = ""
    private var yeonjoo = ""
    private var woljoo = ""
    private var sijoo = ""
    private var isFemale = false


    private var birthYear = 0
    private var birthMonth = 0
    private var birthDay = 0
    private var birthIsLeap = false
    private var birthHour = 0
    private var birthMinute = 0

    private var lastMonthLastIljooIdx = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)

        tvCalTitle  = findViewById(R.id.tvCalTitle)
        tvYeonWol   = findViewById(R.id.tvYeonWol)
        tvJeolgi    = findViewById(R.id.tvJeolgi)
        gridCalendar = findViewById(R.id.gridCalendar)
        btnPrevMonth = findViewById(R.id.btnPrevMonth)
        btnNextMonth = findViewById(R.id.btnNextMonth)

        engine = CalculatorManse(this)


        // Missing extras fall back to 0 or false, except inputDay, which falls back to 1.
        isSolar       = intent.getBooleanExtra("isSolar", false)
        val year      = intent.getIntExtra("year", 0)
        val month     = intent.getIntExtra("month", 0)
        val isLeap    = intent.getBooleanExtra("isLeap", false)
        val inputDay  = intent.getIntExtra("inputDay", 1)
        iljoo         = intent.getStringExtra("iljoo") ?: ""
        yeonjoo       = intent.getStringExtra("yeonjoo") ?: ""
        woljoo        = intent.getStringExtra("woljoo") ?: ""
        sijoo         = intent.getStringExtra("sijoo") ?: ""
        isFemale      = intent.getBooleanExtra("isFemale", false)
        solarYear     = intent.getIntExtra("solarYear", 0)
        solarMonth    = intent.getIntExtra("solarMonth", 0)
        solarDay      = intent.getIntExtra("solarDay", 0)

        // 달력 현재 보여줄 연월
        currentYear   = year
        currentMonth  = month
        currentIsLeap = isLeap

        // 생일 저장
        birthYear     = year
        birthMonth    = month
        birthDay      = inputDay
        birthIsLeap   = isLeap
        birthHour     = intent.getIntExtra("inputHour", 0)
        birthMinute   = intent.getIntExtra("inputMinute", 0)

        // 초기 baseDay 저장
        val idx = LoaderIljoo.GANJI.indexOf(iljoo)
        // An iljoo not found in GANJI, including the empty default, starts the cycle at index 0.
        baseIljooIdx = if (idx >= 0) idx else 0
        baseDay      = inputDay

        if (isSolar) {
            buildSolarCalendar(year, month) // 양력 달력
        } else {
            buildLunarCalendar(year, month, isLeap) // 음력 달력
        }

        btnPrevMonth.setOnClickListener { moveMonth(-1) }
        btnNextMonth.setOnClickListener { moveMonth(1) }
    }

    // 양력, 달력 생성
    private fun buildSolarCalendar(year: Int, month: Int) {
        // DayOfWeek runs Monday=1 to Sunday=7, so % 7 puts Sunday at 0; a month starting on a
        // Wednesday (3) gets three leading empty cells.
        val daysInMonth = java.time.YearMonth.of(year, month).lengthOfMonth()
        val firstWeekday =
            java.time.LocalDate.of(year, month, 1).dayOfWeek.value % 7

        tvCalTitle.text = "${year}년 ${month}월 (양력)"
        showYeonWol(year, month, 1, false, true)

        val jeolgiMap = engine.getSolarJeolgi(year, month)
        // Terms are sorted by their day value so they read in date order.
        tvJeolgi.text = if (jeolgiMap.isNotEmpty()) {
            jeolgiMap.entries
                .sortedBy { it.value }
                .joinToString("  ") { "${jeolgiToHanja(it.key)}(${it.value}일)" }
        } else ""

        drawCalendar(daysInMonth, firstWeekday)
    }

    // 음력 달력 생성
    private fun buildLunarCalendar(year: Int, month: Int, isLeap: Boolean) {
        val lunarInfo = if (isLeap) {
            engine.getLeapMonthInfo(year, month)
        } else {
            engine.getLunarMonthInfo(year, month, false)
        }

        // On a missing month the title shows an error and the grid keeps whatever it last drew.
        if (lunarInfo == null) {
            tvCalTitle.text = "데이터를 불러올 수 없습니다."
            return
        }

        if (!isLeap) {
            // 이번 달 마지막 날의 일진 인덱스
            val lastIdx = (baseIljooIdx - baseDay + lunarInfo.days) % 60
            lastMonthLastIljooIdx = if (lastIdx < 0) lastIdx + 60 else lastIdx
        }

        val leapStr = if (isLeap) "윤" else ""
        tvCalTitle.text = "${year}년 ${leapStr}${month}월 (음력)"

        // Leap months get a red title, regular months gold.
        if(isLeap) {
            tvCalTitle.setTextColor(Color.parseColor("#e53e3e"))
        } else {
            tvCalTitle.setTextColor(Color.parseColor("#e2b96f"))
        }
        showYeonWol(year, month, 1, isLeap, false)

        tvJeolgi.text = if (lunarInfo.jeolgiList.isNotEmpty()) {
            lunarInfo.jeolgiList.joinToString("  ") {
                "${jeolgiToHanja(it.first)}(${it.second}일)"
            }
        } else ""

        drawCalendar(lunarInfo.days, lunarInfo.firstWeekday)
    }

    // 양력, 음력의 각 달의 년주 월주 보여주기
    private fun showYeonWol(year: Int, month: Int, day: Int, isLeap: Boolean, isSolar: Boolean) {
        // Solar months take pillars straight from year and month, so day is not used here; lunar
        // months ask calculate for the given day at hour 0, and a null result leaves the previous
        // text.
        if (isSolar) {
            val yj = engine.getYeonjooByYear(year)
            val wj = engine.getWoljooByYearMonth(year, month)
            tvYeonWol.text = "년주: ${toHanja(yj)}    월주: ${toHanja(wj)}"
        } else {
            val result = engine.calculate(year, month, day, isLeap, 0)
            if (result != null) {
                tvYeonWol.text = "년주: ${toHanja(result.yeonjoo)}    월주: ${toHanja(result.woljoo)}"
            }
        }
    }

    /**
     * GridLayout 달력
    달력에서 일진이 결정되는 방법
    - 기준 일진: baseIljooIdx, 표시되는 날은 baseIljooIdx - baseDay + day (mod 60)으로 계산

    예시)
    달력 첫날의 일진 = baseIljooIdx - baseDay + 1
     */
    private fun drawCalendar(days: Int, firstWeekday: Int) {
        gridCalendar.removeAllViews()

        // 첫날 일진 인덱스 = 기준 일진인덱스 - baseDay + 1
        val firstDayIljooIdx = ((baseIljooIdx - baseDay + 1) % 60 + 60) % 60

        // 빈 칸
        for (i in 0 until firstWeekday) {
            gridCalendar.addView(makeEmptyCell())
        }

        for (day in 1..days) {
            // Position in the week counts from the leading blanks: firstWeekday 3, day 5 gives 7 %
            // 7 = 0, a Sunday.
            val isSunday   = ((firstWeekday + day - 1) % 7) == 0
            val isSaturday = ((firstWeekday + day - 1) % 7) == 6

            // firstDayIljooIdx is already in 0..59 and day - 1 is never negative, so a plain % 60
            // keeps the index in range. For example, 58 + 4 - 1 = 61, which wraps to 1.
            val iljooIdx = (firstDayIljooIdx + day - 1) % 60
            val iljooStr = LoaderIljoo.GANJI[iljooIdx]

            gridCalendar.addView(makeCell(day.toString(), toHanja(iljooStr), isSunday, isSaturday))
        }
    }

    // 월 이동
    private fun moveMonth(delta: Int) {
        // Works on copies so the current state changes only once, after the whole step is decided.
        var y  = currentYear
        var m  = currentMonth
        var lp = currentIsLeap

        /*
         * 월 이동 로직
        - 양력: 단순히 월수를 +1/-1
        - 음력: 윤달도 일반 달처럼 처리
        - 윤달이 있는 달: 정달 → 윤달 순서로 이동
         */
        if (!isSolar) {
            // Forward: from a regular month that has a leap month, go to that leap month with the
            // same number; otherwise go to the next number. From a leap month, go to the next
            // regular month, rolling December into January of the next year.
            if (delta > 0) {
                if (!lp) {
                    if (engine.isLeapMonth(y, m)) { lp = true }
                    else { m++; if (m > 12) { m = 1; y++ } }
                } else {
                    m++; lp = false; if (m > 12) { m = 1; y++ }
                }
            } else {
                // Backward: from a regular month, step to the previous number and land on its leap
                // month if it has one, since the leap month comes after the regular one. From a
                // leap month, drop back to the regular month with the same number.
                if (!lp) {
                    m--; if (m < 1) { m = 12; y-- }
                    lp = engine.isLeapMonth(y, m)
                } else {
                    lp = false
                }
            }
        } else {
            // Solar months step by delta and wrap once at either end, e.g. January minus 1 gives
            // December of the year before.
            m += delta
            if (m < 1) { m = 12; y-- }
            if (m > 12) { m = 1; y++ }
        }

        currentYear = y; currentMonth = m; currentIsLeap = lp

        // 이동한 달 1일의 일진으로 기준 갱신
        val firstDayResult = if (isSolar)
            engine.calculateFromSolar(y, m, 1, 0)
        else
            engine.calculate(y, m, 1, lp, 0)

        if (firstDayResult != null) {
            val idx = LoaderIljoo.GANJI.indexOf(firstDayResult.iljoo)
            baseIljooIdx = if (idx >= 0) idx else 0
            baseDay = 1
        }

        if (isSolar) buildSolarCalendar(y, m)
        else buildLunarCalendar(y, m, lp)
    }

    // 날짜 셀
    private fun makeCell(dateText: String, iljooText: String, isSunday: Boolean, isSaturday: Boolean): TextView {
        // Sunday dates are red, Saturday dates blue, and the rest white.
        val textColor = when {
            isSunday   -> Color.parseColor("#e53e3e")
            isSaturday -> Color.parseColor("#4a90d9")
            else       -> Color.WHITE
        }
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#1a1a2e"))
            setStroke(1, Color.parseColor("#4a4a6e"))
        }
        return TextView(this).apply {
            text = "$dateText\n$iljooText"
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(textColor)
            background = bg
            setPadding(2, 6, 2, 6)
            // Width 0 with column weight 1 lets the cells split each row's width evenly.
            layoutParams = GridLayout.LayoutParams().apply {
                width  = 0
                height = GridLayout.LayoutParams.WRAP_CONTENT
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                setMargins(2, 2, 2, 2)
            }
        }
    }

    // 빈 셀
    private fun makeEmptyCell(): TextView {
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#1a1a2e"))
            setStroke(1, Color.parseColor("#4a4a6e"))
        }
        return TextView(this).apply {
            text = ""
            background = bg
            layoutParams = GridLayout.LayoutParams().apply {
                width  = 0
                height = GridLayout.LayoutParams.WRAP_CONTENT
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                setMargins(2, 2, 2, 2)
            }
        }
    }

    /**
     * Converts a two-character reading into hanja, stem first and branch second. '신' is in both
     * maps, so its position decides between 辛 and 申. Strings of any other length, and unknown
     * characters, come back unchanged.
     */
    private fun toHanja(gapja: String): String {
        if (gapja.length != 2) return gapja
        val ganHanja = mapOf('갑' to '甲','을' to '乙','병' to '丙','정' to '丁','무' to '戊','기' to '己','경' to '庚','신' to '辛','임' to '壬','계' to '癸')
        val jiHanja = mapOf('자' to '子','축' to '丑','인' to '寅','묘' to '卯','진' to '辰','사' to '巳','오' to '午','미' to '未','신' to '申','유' to '酉','술' to '戌','해' to '亥')
        return "${ganHanja[gapja[0]] ?: gapja[0]}${jiHanja[gapja[1]] ?: gapja[1]}"
    }

    /**
     * Seasonal term names map to their hanja; a name not in the map is returned as is.
     */
    private fun jeolgiToHanja(jeolgi: String): String {
        val map = mapOf(
            "입춘" to "立春", "우수" to "雨水", "경칩" to "驚蟄", "춘분" to "春分",
            "청명" to "淸明", "곡우" to "穀雨", "입하" to "立夏", "소만" to "小滿",
            "망종" to "芒種", "하지" to "夏至", "소서" to "小暑", "대서" to "大暑",
            "입추" to "立秋", "처서" to "處暑", "백로" to "白露", "추분" to "秋分",
            "한로" to "寒露", "상강" to "霜降", "입동" to "立冬", "소설" to "小雪",
            "대설" to "大雪", "동지" to "冬至", "소한" to "小寒", "대한" to "大寒"
        )
        return map[jeolgi] ?: jeolgi
    }
}
