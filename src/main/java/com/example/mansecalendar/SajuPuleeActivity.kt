package com.example.mansecalendar

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import java.time.LocalDate

/**
 * 사주풀이 결과 화면 액티비티
 */
class SajuPuleeActivity : AppCompatActivity() {

    // 사주 4기둥 (Intent로 전달받음)
    private var yeonjoo = ""
    private var woljoo  = ""
    private var iljoo   = ""
    private var sijoo   = ""

    // 추가 정보 (대운 계산에서 사용)
    private var isFemale      = false
    private var solarYear     = 0
    private var daysToPrevJeol: Int? = null
    private var daysToNextJeol: Int? = null
    private var isSolarBirth  = false

    // 입력 정보 (정보줄 표시용)
    private var birthYear   = 0
    private var birthMonth  = 0
    private var birthDay    = 0
    private var birthIsLeap = false
    private var birthHour   = 0
    private var birthMinute = 0

    /**
     * 기둥 카드 View 참조
     * 각 기둥(Year/Month/Day/Hour)의 9개 행 View를 보관
     * → findViewById로 매번 조회하지 않고 한 번에 참조
     *
     * XML ID 패턴: tv{기둥}{행} (예: tvYearSipsinGan, tvDayHanjaJi, tvHourSipsinJi)
     */
    private data class ColumnViews(
        val sipsinGan: TextView,   // tv{기둥}SipsinGan  - 천간 십신
        val ganOheang: TextView,   // tv{기둥}GanOheang  - 천간 오행
        val hanjaGan:  TextView,   // tv{기둥}HanjaGan   - 천간 한자
        val hanjaJi:   TextView,   // tv{기둥}HanjaJi    - 지지 한자
        val jiOheang:  TextView,   // tv{기둥}JiOheang   - 지지 오행
        val sipsinJi:  TextView,   // tv{기둥}SipsinJi   - 지지 십신
        val unseong:   TextView,   // tv{기둥}Unseong    - 12운성
        val sinsal:    TextView,   // tv{기둥}Sinsal     - 12신살
        val gongmang:  TextView    // tv{기둥}Gongmang   - 공망
    )

    // 기둥별 View 묶음 (onCreate에서 초기화)
    private lateinit var colYear:  ColumnViews
    private lateinit var colMonth: ColumnViews
    private lateinit var colDay:   ColumnViews
    private lateinit var colHour:  ColumnViews

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saju_pulee)

        // ─ Intent로부터 데이터 수신 ──────────────────────────
        yeonjoo   = intent.getStringExtra("yeonjoo") ?: ""
        woljoo    = intent.getStringExtra("woljoo")  ?: ""
        iljoo     = intent.getStringExtra("iljoo")   ?: ""
        sijoo     = intent.getStringExtra("sijoo")   ?: ""
        isFemale  = intent.getBooleanExtra("isFemale", false)
        solarYear = intent.getIntExtra("solarYear", 0)
        val prev  = intent.getIntExtra("daysToPrevJeol", -1)
        val next  = intent.getIntExtra("daysToNextJeol", -1)
        // -1 means the offset was not sent, so a real offset of -1 is read as null too. onUnse
        // sends null back as -1 with the same meaning.
        daysToPrevJeol = if (prev != -1) prev else null
        daysToNextJeol = if (next != -1) next else null

        // A missing flag defaults to false, so the info line then reads 음력. Missing date and time
        // extras show as 0.
        isSolarBirth = intent.getBooleanExtra("isSolarBirth", false)
        birthYear    = intent.getIntExtra("birthYear", 0)
        birthMonth   = intent.getIntExtra("birthMonth", 0)
        birthDay     = intent.getIntExtra("birthDay", 0)
        birthIsLeap  = intent.getBooleanExtra("birthIsLeap", false)
        birthHour    = intent.getIntExtra("birthHour", 0)
        birthMinute  = intent.getIntExtra("birthMinute", 0)

        // ─ 기둥별 View 묶음 초기화 ──────────────────────────────────
        // 각 기둥당 9개의 View를 미리 찾아 ColumnViews로 보관
        // 이후 render()에서는 값만 세팅하면 됨
        colYear  = makeColumnViews("Year")
        colMonth = makeColumnViews("Month")
        colDay   = makeColumnViews("Day")
        colHour  = makeColumnViews("Hour")

        // ─ 뒤로가기 → MainActivity로 이동 (CLEAR_TOP | SINGLE_TOP) ─────
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is
                    // brought forward with the activities above it removed and is not recreated.
                    // If none exists, a new one is started.
                    val intent = Intent(this@SajuPuleeActivity, MainActivity::class.java).apply {
                        addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                    }
                    startActivity(intent)
                    // This closes the screen even when MainActivity was not below it in the stack.
                    finish()
                }
            }
        )

        // ─ 테두리 표시 ─────────────────────────────────────────
        // 4개 컬럼 영역(ll{기둥}TopCol + ll{기둥}Hanja)에 배경 drawable 적용
        //   두 영역에 같은 배경을 써서 상하로 연결된 테두리처럼 보이게 함
        for (col in listOf("Year", "Month", "Day", "Hour")) {
            val topColResId = resources.getIdentifier("ll${col}TopCol", "id", packageName)
            val hanjaResId  = resources.getIdentifier("ll${col}Hanja",  "id", packageName)

            val topColView = findViewById<LinearLayout?>(topColResId)
            val hanjaView  = findViewById<LinearLayout?>(hanjaResId)

            // getIdentifier returns 0 for an id the layout lacks, findViewById then returns null,
            // and these !! throw, so every column must define both ll{col}TopCol and ll{col}Hanja.
            applyBorder(topColView!!)
            applyBorder(hanjaView!!)
        }

        // ─ 사주 4기둥 표시 ─────────────────────────────────────────
        if (yeonjoo.length == 2 && woljoo.length == 2 &&
            iljoo.length  == 2 && sijoo.length  == 2) {
            render()
            // ─ 운세 버튼 클릭 → 운세 화면으로 이동 ───────────────────
            findViewById<Button>(R.id.btnUnse).setOnClickListener { onUnse() }
        } else {
            findViewById<TextView>(R.id.tvSajuTitle).text = "사주 정보를 불러올 수 없습니다."
        }
    }

    // ──────────────────────────────────────────────────────────────
    // makeColumnViews(prefix)
    // - 레이아웃 XML의 특정 기둥 View들을 findViewById로 찾아 ColumnViews로 묶음
    // - prefix: "Year" / "Month" / "Day" / "Hour"
    // - 결과 ID 예: tvYearSipsinGan, tvDayHanjaJi, tvHourSinsal
    // ──────────────────────────────────────────────────────────────
    private fun findColumnTextView(prefix: String, suffix: String): TextView =
        findViewById(resources.getIdentifier("tv${prefix}${suffix}", "id", packageName))

    private fun makeColumnViews(prefix: String) = ColumnViews(
        sipsinGan = findColumnTextView(prefix, "SipsinGan"),
        ganOheang = findColumnTextView(prefix, "GanOheang"),
        hanjaGan  = findColumnTextView(prefix, "HanjaGan"),
        hanjaJi   = findColumnTextView(prefix, "HanjaJi"),
        jiOheang  = findColumnTextView(prefix, "JiOheang"),
        sipsinJi  = findColumnTextView(prefix, "SipsinJi"),
        unseong   = findColumnTextView(prefix, "Unseong"),
        sinsal    = findColumnTextView(prefix, "Sinsal"),
        gongmang  = findColumnTextView(prefix, "Gongmang")
    )

    // ──────────────────────────────────────────────────────────────
    // applyBorder(view)
    // - 테두리 배경 drawable을 View에 코드로 적용
    // - RECTANGLE 타입 GradientDrawable로 배경색 + 2px stroke 설정
    // - XML drawable 파일 생성 없이 코드에서 직접 구성
    // ──────────────────────────────────────────────────────────────
    private fun applyBorder(view: LinearLayout) {
        // A new drawable is built for each view. The stroke width is 2 raw pixels, not dp.
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#1a1a2e"))                 // 어두운 배경색
            setStroke(2, Color.parseColor("#4a4a6e"))    // 상하+좌우 모두 테두리
        }
        view.background = drawable
    }

    // ──────────────────────────────────────────────────────────────
    // render()
    // - 기둥별 ColumnViews(colXxx)를 사용해 데이터만 주입
    // - 타이틀, 정보줄, 공망, 대운살/세운살도 함께 표시
    // ──────────────────────────────────────────────────────────────
    private fun render() {
        val solution  = SajuSolution()
        val analyzer  = GongmangAnalyzer()

        // ─ 계산 ──────────────────────────────────────────────────
        val sipsinList  = solution.buildSipsinLayout(yeonjoo, woljoo, iljoo, sijoo)
        val unseongList = solution.buildUnseongLayout(yeonjoo, woljoo, iljoo, sijoo)
        val sinsalList  = solution.build12SinsalLayout(yeonjoo, woljoo, iljoo, sijoo)

        // A null result from the analyzer gives "-". Otherwise the two gongmang branches are
        // joined, so the shown text is two characters.
        val yeonGongmang = analyzer.getGongmangJijis(yeonjoo)?.let { "${it.first}${it.second}" } ?: "-"
        val ilGongmang   = analyzer.getGongmangJijis(iljoo)?.let   { "${it.first}${it.second}" } ?: "-"

        val yeonji = yeonjoo[1].toString()
        // The 12 sinsal table chosen here is keyed by the samhap group of the year branch. Both
        // daewoonSal and sewoonSal are looked up in it.
        val samhap = SajuSchema.YEONJI_TO_SAMHAP[yeonji]
        val sinsalList12 = if (samhap != null) SajuSchema.SINSAL_12[samhap] else null

        val currentDaewoon   = DaewoonCalculator().run {
            // The daewoon is derived from the month pillar and the year stem (yeonjoo[0]),
            // together with the gender and the jeol offsets, which may be null.
            val daewoonList = calculate(woljoo, yeonjoo[0], isFemale, daysToPrevJeol, daysToNextJeol)
            // The age is a plain year difference that ignores whether the birthday has passed. If
            // solarYear was not sent it stays 0, and the age equals the current year.
            getCurrentDaewoon(daewoonList, LocalDate.now().year - solarYear)
        }

        // ─ 대운살 / 세운살 계산 ──────────────────────────────────
        val currentDaewoonJiji = currentDaewoon?.getOrNull(1)?.toString() ?: ""
        // If the year branch has no samhap entry, or the current daewoon has no second character,
        // the label is "-".
        val daewoonSal = sinsalList12?.takeIf { currentDaewoonJiji.isNotEmpty() }
            ?.get(currentDaewoonJiji) ?: "-"

        val currentYear        = LocalDate.now().year
        // The year pillar of the current calendar year supplies the sewoon branch. A result
        // shorter than two characters gives "-".
        val currentSewoonJiji  = CalculatorManse(this).getYeonjooByYear(currentYear).getOrNull(1)?.toString() ?: ""
        val sewoonSal          = sinsalList12?.takeIf { currentSewoonJiji.isNotEmpty() }
            ?.get(currentSewoonJiji) ?: "-"

        // ─ 타이틀: 사주풀이(성별 : 나이세) ──────────────────────
        val genderLabel = if (isFemale) "여자" else "남자"
        val currentAge  = LocalDate.now().year - solarYear   // 현재 연도 - 출생 연도
        findViewById<TextView>(R.id.tvSajuTitle).text =
            "사주풀이(${genderLabel} : ${currentAge}세)"

        // ─ 정보줄 (양력/음력 생년월일시) ─────────────────────────
        val calTypeStr  = if (isSolarBirth) "양력" else "음력"
        // The leap marker is placed before the month number, as in 윤5월.
        val leapStr     = if (birthIsLeap) "윤" else ""
        // A minute of 0 is left out, but the hour is always shown, including 0시.
        val minuteStr   = if (birthMinute > 0) " ${birthMinute}분" else ""
        findViewById<TextView>(R.id.tvInputInfo).text =
            "$calTypeStr ${birthYear}년 ${leapStr}${birthMonth}월 ${birthDay}일 ${birthHour}시$minuteStr"

        // ─ 기둥별 데이터 주입 ────────────────────────────────────
        val c = sipsinList.cheongan   // 천간 Sipsin
        val j = sipsinList.jiji       // 지지 Sipsin
        val u = unseongList.data      // 운성

        bindColumn(colYear,  yeonjoo, c.getValue("년간"), j.getValue("년지"), u.getValue("년지"), sinsalList["년지"] ?: "-")
        bindColumn(colMonth, woljoo,  c.getValue("월간"), j.getValue("월지"), u.getValue("월지"), sinsalList["월지"] ?: "-")
        bindColumn(colDay,   iljoo,   c.getValue("일간"), j.getValue("일지"), u.getValue("일지"), sinsalList["일지"] ?: "-")
        // This must come after bindColumn(colDay, ...), which would otherwise overwrite it with
        // the day stem's own sipsin.
        colDay.sipsinGan.text = "일간"   // 일간은 자기 자신이므로 십신 대신 "일간"으로 덮어쓰기
        bindColumn(colHour,  sijoo,   c.getValue("시간"), j.getValue("시지"), u.getValue("시지"), sinsalList["시지"] ?: "-")

        // ─ 공망 ──────────────────────────────────────────────────
        // 년주 공망은 년주(colYear), 일주 공망은 일주(colDay)에 표시
        colYear.gongmang.text  = yeonGongmang
        // The month and hour columns have no gongmang of their own. They are set to "-"
        // explicitly.
        colMonth.gongmang.text = "-"
        colDay.gongmang.text   = ilGongmang
        colHour.gongmang.text  = "-"

        // ─ 대운살 / 세운살 ───────────────────────────────────────
        val tvDaewoon = findViewById<TextView>(R.id.tvDaewoonSal)
        val tvSewoon  = findViewById<TextView>(R.id.tvSewoonSal)
        tvDaewoon.text = "대운:$daewoonSal"
        tvSewoon.text  = "세운:$sewoonSal"
    }

    // ──────────────────────────────────────────────────────────────
    // bindColumn(col, pillar, ganInfo, jiInfo, unseongInfo, sinsal)
    // - 한 기둥(년/월/일/시)의 텍스트 필드에 데이터 값만 세팅
    // - 여기선 text / color / typeface만 변경
    // ──────────────────────────────────────────────────────────────
    private fun bindColumn(
        col: ColumnViews,
        pillar: String,
        ganInfo: SipsinInfo,
        jiInfo: SipsinInfo,
        unseongInfo: UnseongInfo,
        sinsal: String
    ) {
        // ① 한자 (천간 / 지지 분리)
        val hanja = HanjaUtil.toHanja(pillar)
        // A hanja result shorter than two characters shows "-" in place of the missing stem or
        // branch.
        val gan   = hanja.getOrNull(0)?.toString() ?: "-"   // 천간 한자 (예: "甲")
        val ji    = hanja.getOrNull(1)?.toString() ?: "-"   // 지지 한자 (예: "子")

        // ② 오행 라벨 - 음양(한글)+오행(한자)으로 합성, SERIF 폰트 적용
        //    ex) ganInfo.yinyang="양", oheang="목" → "양木"
        //    색상: 양(陽) → 귤색(#f6ad55 = 오렌지), 음(陰) → 연보라(#b794f4)
        val ohHanMap = mapOf("목" to "木", "화" to "火", "토" to "土", "금" to "金", "수" to "水")
        // An oheang missing from ohHanMap is shown as it came, in Hangul.
        val ganOhLabel = ganInfo.yinyang + (ohHanMap[ganInfo.oheang] ?: ganInfo.oheang)
        val jiOhLabel  = jiInfo.yinyang  + (ohHanMap[jiInfo.oheang]  ?: jiInfo.oheang)

        // Every yinyang value other than "양", including an empty one, gets the 음 colour.
        val ganOhColor = Color.parseColor(if (ganInfo.yinyang == "양") "#f6ad55" else "#b794f4")
        val jiOhColor  = Color.parseColor(if (jiInfo.yinyang  == "양") "#f6ad55" else "#b794f4")

        // ── 십신 ─────────────────────────────────────────────────
        col.sipsinGan.text = ganInfo.sipsin   // 천간 십신 (예: "정관")
        col.ganOheang.apply {
            text      = ganOhLabel
            setTextColor(ganOhColor)           // 양(陽)/음(陰)색 적용
            typeface  = Typeface.SERIF         // 천간 오행: SERIF 폰트
        }
        col.hanjaGan.text  = gan
        col.hanjaJi.text   = ji
        col.jiOheang.apply {
            text     = jiOhLabel
            setTextColor(jiOhColor)            // 양(陽)/음(陰)색 적용
            typeface = Typeface.SERIF          // 지지 오행: SERIF 폰트
        }
        col.sipsinJi.text  = jiInfo.sipsin    // 지지 십신 (예: "편관")
        col.unseong.text   = unseongInfo.unseong ?: "-"   // 12운성 (예: "장생")
        col.sinsal.text    = sinsal               // 12신살 (예: "망신살")
    }

    // ──────────────────────────────────────────────────────────────
    // onUnse()
    // - 운세 버튼 클릭 → UnseActivity 이동
    // - 사주 4기둥 + 성별/solarYear/절기 오프셋 전달
    // ──────────────────────────────────────────────────────────────
    private fun onUnse() {
        // Only the pillars, gender, solarYear and jeol offsets are passed on. The birth date and
        // time fields used for the info line are not sent.
        val intent = Intent(this, UnseActivity::class.java).apply {
            putExtra("yeonjoo",       yeonjoo)
            putExtra("woljoo",        woljoo)
            putExtra("iljoo",         iljoo)
            putExtra("sijoo",         sijoo)
            putExtra("isFemale",      isFemale)
            putExtra("solarYear",     solarYear)
            // 절기 오프셋: null이면 -1로 전달
            putExtra("daysToPrevJeol", daysToPrevJeol ?: -1)
            putExtra("daysToNextJeol", daysToNextJeol ?: -1)
        }
        startActivity(intent)
    }
}
