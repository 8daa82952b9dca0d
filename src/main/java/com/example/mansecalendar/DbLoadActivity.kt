/*
 * Lets the user look up saju records through ManseServer, either by a trimmed name or all at once,
 * and shows each record as a tappable row. Both lookups first clear the old error text, guide text
 * and rows, then disable both buttons and enable them again inside the server callback, which is
 * moved onto the UI thread. A null list means the server could not be reached, and an empty list
 * means nothing matched. Tapping a row sends that record's date, time, calendar and sex flags back
 * to the calling activity with RESULT_OK and closes this screen.
 */
package com.example.mansecalendar

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class DbLoadActivity : AppCompatActivity() {

    /**
     * Created in onCreate before the button listeners are attached, so onLoad and onLoadAll can
     * use it without checking whether it is initialized.
     */
    private lateinit var server: ManseServer
    private lateinit var etName: EditText
    private lateinit var btnLoad: Button
    private lateinit var btnLoadAll: Button
    private lateinit var llResultList: LinearLayout
    private lateinit var tvError: TextView
    private lateinit var tvGuide: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_db_load)

        server = ManseServer(this)

        etName = findViewById(R.id.etName)
        btnLoad = findViewById(R.id.btnLoad)
        btnLoadAll = findViewById(R.id.btnLoadAll)
        llResultList = findViewById(R.id.llResultList)
        tvError = findViewById(R.id.tvError)
        tvGuide = findViewById(R.id.tvGuide)

        btnLoad.setOnClickListener { onLoad() }
        btnLoadAll.setOnClickListener { onLoadAll() }
    }

    private fun onLoad() {
        KeyboardUtil.hide(this)
        // Because the name is trimmed, input made only of spaces gives the empty-name error below
        // and never reaches the server.
        val name = etName.text.toString().trim()
        tvError.text = ""
        tvGuide.text = ""
        llResultList.removeAllViews()

        if (name.isEmpty()) {
            tvError.text = "이름을 입력해 주세요."
            return
        }

        // Both buttons are disabled until the callback runs, so repeated taps cannot start
        // overlapping requests.
        btnLoad.isEnabled = false
        btnLoadAll.isEnabled = false
        server.loadSaju(name) { list ->
            runOnUiThread {
                btnLoad.isEnabled = true
                btnLoadAll.isEnabled = true
                when {
                    // Null and empty are handled differently: null shows a connection failure,
                    // while an empty list shows that no record matched the name.
                    list == null -> tvError.text = "서버 접속 실패"
                    list.isEmpty() -> tvError.text = "해당하는 이름이 없습니다."
                    else -> {
                        tvGuide.text = "해당 날짜를 선택하세요."
                        list.forEach { llResultList.addView(buildResultRow(it)) }
                    }
                }
            }
        }
    }

    private fun onLoadAll() {
        KeyboardUtil.hide(this)
        tvError.text = ""
        tvGuide.text = ""
        llResultList.removeAllViews()
        btnLoad.isEnabled = false
        btnLoadAll.isEnabled = false

        server.loadAllSaju { list ->
            runOnUiThread {
                btnLoad.isEnabled = true
                btnLoadAll.isEnabled = true
                when {
                    list == null -> tvError.text = "서버 접속 실패"
                    list.isEmpty() -> tvError.text = "저장된 데이터가 없습니다."
                    else -> {
                        tvGuide.text = "해당 날짜를 선택하세요."
                        list.forEach { llResultList.addView(buildResultRow(it)) }
                    }
                }
            }
        }
    }

    private fun buildResultRow(rec: SajuRecord): TextView {
        // 시간 포맷
        val timeStr = if (rec.hour != null && rec.minute != null) {
            // Both hour and minute must be non-null for a clock time to be shown, for example 9
            // and 5 become 09:05; if either is null, the row shows the unknown-time label instead.
            String.format("%02d:%02d", rec.hour, rec.minute)
        } else {
            "시간모름"
        }

        // 음력 정보
        val lunarInfo = if (rec.isLunar) {
            if (rec.isLeap) " (음력, 윤달)" else " (음력)"
        } else {
            ""
        }

        // 성별 정보
        val sexInfo = if (rec.isFemale) " [여]" else " [남]"

        // 한 줄 표시
        val displayText = "${rec.name}$sexInfo   ${rec.year}년 ${rec.month}월 ${rec.day}일  $timeStr$lunarInfo"

        val row = TextView(this).apply {
            text = displayText
            setTextColor(Color.WHITE)
            textSize = 16f
            setPadding(20, 20, 20, 20)
            setBackgroundColor(Color.parseColor("#16213e"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also { it.bottomMargin = 8 }
        }

        row.setOnClickListener {
            Log.d("MANSE_DEBUG", "DbLoadActivity: 항목 터치됨 -> ${rec.name} ${rec.year}-${rec.month}-${rec.day} ${rec.hour}:${rec.minute}")
            val result = Intent().apply {
                putExtra("year",    rec.year)
                putExtra("month",   rec.month)
                putExtra("day",     rec.day)
                // An unknown hour or minute is sent as 0, which is the same value a midnight
                // record would send.
                putExtra("hour",    rec.hour ?: 0)
                putExtra("minute",  rec.minute ?: 0)
                putExtra("isLunar", rec.isLunar)
                putExtra("isLeap",  rec.isLeap)
                putExtra("isFemale",rec.isFemale)
            }
            Log.d("MANSE_DEBUG", "DbLoadActivity: setResult(OK) 호출 후 finish() 예정")
            // The result is set before finish() so the caller receives these extras together with
            // RESULT_OK.
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        return row
    }
}
