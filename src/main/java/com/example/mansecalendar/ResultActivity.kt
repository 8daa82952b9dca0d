/*
 * Shows a birth date and its four pillars received through the launching intent, and passes that
 * data on to three other screens. onCreate reads the extras, parses the converted solar date text
 * into year, month and day numbers, fills the text views (each pillar converted to hanja), and
 * then wires three buttons. Each button starts a different activity with its own subset of the
 * same captured values. The saju button also asks the calculator for the day distances to the
 * neighbouring jeol. Pressing back restarts MainActivity on a cleared task instead of returning to
 * the previous screen.
 */
package com.example.mansecalendar

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class ResultActivity : AppCompatActivity() {

    private lateinit var tvInputDate: TextView
    private lateinit var tvSolar: TextView
    private lateinit var tvYeonjoo: TextView
    private lateinit var tvWoljoo: TextView
    private lateinit var tvIljoo: TextView
    private lateinit var tvSijoo: TextView
    private lateinit var btnCalendar: Button
    private lateinit var btnSajuPulee: Button // 사주풀이 버튼
    private lateinit var btnDbSave: Button    // 통계 저장 버튼

    /**
     * Used only by the saju button listener to measure how far the solar birth date lies from the
     * surrounding jeol days.
     */
    private lateinit var engine: CalculatorManse // 사주풀이 계산기

    /**
     * Activity onCreate 오버라이드
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        // Assigned before any listener is attached, so the saju button can never reach an
        // uninitialized lateinit.
        engine = CalculatorManse(this)

        // ── UI 참조 초기화 ─────────────────────────────────
        tvInputDate = findViewById(R.id.tvInputDate) // 입력 날자 UI
        tvSolar     = findViewById(R.id.tvSolar) // 양력 날자 UI
        tvYeonjoo   = findViewById(R.id.tvYeonjoo)
        tvWoljoo    = findViewById(R.id.tvWoljoo)
        tvIljoo     = findViewById(R.id.tvIljoo)
        tvSijoo     = findViewById(R.id.tvSijoo)
        btnCalendar = findViewById(R.id.btnCalendar)
        btnSajuPulee= findViewById(R.id.btnSajuPulee)   // 사주풀이 UI
        btnDbSave   = findViewById(R.id.btnDbSave)      // 통계 자료 저장 UI

        // ── 전달 데이터 수신 ────────────────────────────────
        val solar = intent.getStringExtra("solar") ?: ""
        val lunar = intent.getStringExtra("lunar") ?: ""
        val yeonjoo = intent.getStringExtra("yeonjoo") ?: ""
        val woljoo = intent.getStringExtra("woljoo") ?: ""
        val iljoo = intent.getStringExtra("iljoo") ?: ""
        val sijoo = intent.getStringExtra("sijoo") ?: ""
        val isSolar = intent.getBooleanExtra("isSolar", false)
        val isLeap = intent.getBooleanExtra("isLeap", false)
        val year = intent.getIntExtra("inputYear", 0)
        val month = intent.getIntExtra("inputMonth", 0)
        val day = intent.getIntExtra("inputDay", 0)
        val hour = intent.getIntExtra("inputHour", 0)
        val minute = intent.getIntExtra("inputMinute", 0) // 분 정보 수신
        val isFemale = intent.getBooleanExtra("isFemale", false)


        // ── 양력 날자 변환 추출 ──────────────────────────────────
        val solarDate = parseSolarDate(solar)
        val solarYear = solarDate?.year ?: 0
        val solarMonth = solarDate?.monthValue ?: 0
        val solarDay = solarDate?.dayOfMonth ?: 0

        // ── UI 표시 ────────────────────────────────────────
        val leapPrefix = if (isLeap) "윤" else ""
        val typeLabel = if (isSolar) "양력" else "음력"

        //입력 날자 UI
        tvInputDate.text = "${typeLabel}  ${year}년 ${leapPrefix}${month}월 ${day}일"

        // ── 날자 변환 UI
        // 양력입력 : "음력 ${lunar}" 로 변환
        // 음력입력 : "양력 ${solar}" 로 변환
        tvSolar.text = if (isSolar) "음력 $lunar" else "양력 $solar"

        // Pillar strings that are not exactly two characters, such as the empty default, are shown
        // as received.
        tvYeonjoo.text = toHanja(yeonjoo)
        tvWoljoo.text = toHanja(woljoo)
        tvIljoo.text = toHanja(iljoo)
        tvSijoo.text = toHanja(sijoo)


        // ── 달력 버튼 클릭 리스너 ──────────────────────────
        btnCalendar.setOnClickListener {
            val intent = Intent(this, CalendarActivity::class.java).apply {
                putExtra("year", year)
                putExtra("month", month)
                putExtra("isLeap", isLeap)
                putExtra("isSolar", isSolar)
                putExtra("iljoo", iljoo)
                putExtra("inputDay", day)
                putExtra("inputHour", hour)
                putExtra("inputMinute", minute) // 분 정보 전달
                putExtra("yeonjoo",yeonjoo)
                putExtra("woljoo",woljoo)
                putExtra("sijoo",sijoo)
                putExtra("isFemale",isFemale)
                putExtra("solarYear", solarYear)
                putExtra("solarMonth", solarMonth)
                putExtra("solarDay", solarDay)

            }
            startActivity(intent)
        }

        // 사주풀이 버튼 클릭 리스너
        btnSajuPulee.setOnClickListener {
            // 입력된 날짜가 절기일과 얼마나 떨어져 있는지 계산
            val (daysToPrevJeol, daysToNextJeol) = engine.getJeolDistance(solarYear, solarMonth, solarDay)


            val intent = Intent(this, SajuPuleeActivity::class.java).apply {
                putExtra("yeonjoo", yeonjoo)
                putExtra("woljoo", woljoo)
                putExtra("iljoo", iljoo)
                putExtra("sijoo", sijoo)
                putExtra("isFemale", isFemale)
                putExtra("solarYear", solarYear)
                putExtra("daysToPrevJeol", daysToPrevJeol ?: -1) // null일 경우 -1로 전달
                putExtra("daysToNextJeol", daysToNextJeol ?: -1) // null일 경우 -1로 전달

                // 사용자 정보 전달
                putExtra("isSolarBirth", isSolar)   // 생년 구분 양/음 구분
                putExtra("birthYear", year)         // 생년
                putExtra("birthMonth", month)       // 생월
                putExtra("birthDay", day)           // 생일
                putExtra("birthIsLeap", isLeap)     // 생년 윤구분
                putExtra("birthHour", hour)         // 생시
                putExtra("birthMinute", minute)     // 생분
            }
            startActivity(intent)
        }

        // 통계 자료 저장 버튼 클릭 리스너
        btnDbSave.setOnClickListener {
            // Sends only the raw entered date, time, leap flag and gender. No pillars and no
            // converted solar date are included.
            val intent = Intent(this, DbSaveActivity::class.java).apply {
                putExtra("birthYear", year)             // 생년 전달
                putExtra("birthMonth", month)           // 생월 전달
                putExtra("birthDay", day)               // 생일 전달
                putExtra("birthHour", hour)             // 생시 전달
                putExtra("birthMinute", minute)         // 생분 전달
                putExtra("isLunar", !isSolar)           // isSolar 값을 반전하여 isLunar로 전달
                putExtra("isLeap", isLeap)              // 윤달 여부 전달
                putExtra("isFemale", isFemale)          // 성별 전달
            }
            startActivity(intent)
        }

    }

    override fun onBackPressed() {
        // 시스템 Back 버튼을 MainActivity로 돌아가도록 설정합니다.
        val intent = Intent(this, MainActivity::class.java).apply {
            // 기존 태스크를 모두 비우고 MainActivity를 새 태스크로 시작
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish() // 현재 ResultActivity 종료
    }

    /**
     * The text must match the pattern exactly, with two-digit month and day. A month written as a
     * single digit without a leading zero fails. Every parse exception is swallowed and turned
     * into null.
     */
    private fun parseSolarDate(solarText: String): LocalDate? {
        return try {
            val pattern = DateTimeFormatter.ofPattern("yyyy년 MM월 dd일")
            LocalDate.parse(solarText, pattern)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Converts a two-syllable pillar to hanja. The first character is looked up only in the stem
     * table and the second only in the branch table. For example, "갑자" becomes "甲子". Because '신'
     * appears in both tables, its position decides the result: "신신" becomes "辛申".
     */
    private fun toHanja(gapja: String): String {
        // The length check guarantees that the indexing below cannot go out of range.
        if (gapja.length != 2) return gapja

        val gan = gapja[0]
        val ji = gapja[1]

        // Both maps are rebuilt on every call. Any syllable missing from a table is kept as-is, so
        // partly unknown input converts only the characters it recognizes.
        val ganHanja = mapOf(
            '갑' to '甲', '을' to '乙', '병' to '丙', '정' to '丁',
            '무' to '戊', '기' to '己', '경' to '庚', '신' to '辛',
            '임' to '壬', '계' to '癸'
        )
        val jiHanja = mapOf(
            '자' to '子', '축' to '丑', '인' to '寅', '묘' to '卯',
            '진' to '辰', '사' to '巳', '오' to '午', '미' to '未',
            '신' to '申', '유' to '酉', '술' to '戌', '해' to '亥'
        )

        return (ganHanja[gan] ?: gan) + "" + (jiHanja[ji] ?: ji)
    }

}
