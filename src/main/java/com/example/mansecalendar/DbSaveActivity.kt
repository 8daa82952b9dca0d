/*
 * Collects a name, then either saves the birth data handed over on the launching Intent under that
 * name through ManseServer, or looks records up by name or all at once and lists them as tappable
 * rows. The birth fields are read once in onCreate and only onSave uses them, while each loaded
 * row carries its own record. Every server callback switches to the UI thread with runOnUiThread
 * before touching views. Tapping a row hands that record to SajuCalculator.calculateAndGo, and
 * this screen closes only when that call returns true.
 */
package com.example.mansecalendar

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class DbSaveActivity : AppCompatActivity() {

    /**
     * Birth data for saving comes from Intent extras, so an extra the caller left out is saved as
     * 0 or false rather than rejected.
     */
    private var birthYear  = 0
    private var birthMonth = 0
    private var birthDay   = 0
    private var birthHour  = 0
    private var birthMinute = 0
    private var isLunar    = false
    private var isLeap     = false
    private var isFemale   = false

    private lateinit var etName: EditText
    private lateinit var btnSave: Button
    private lateinit var btnLoad: Button
    private lateinit var btnLoadAll: Button
    private lateinit var llResultList: LinearLayout
    private lateinit var tvGuide: TextView
    private lateinit var tvError: TextView
    private lateinit var server: ManseServer
    private lateinit var engine: CalculatorManse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_db_save)

        server = ManseServer(this)
        engine = CalculatorManse(this)

        // Keys must match what the launching Activity puts on the Intent, since an absent key
        // quietly returns the default.
        birthYear   = intent.getIntExtra("birthYear", 0)
        birthMonth  = intent.getIntExtra("birthMonth", 0)
        birthDay    = intent.getIntExtra("birthDay", 0)
        birthHour   = intent.getIntExtra("birthHour", 0)
        birthMinute = intent.getIntExtra("birthMinute", 0)
        isLunar     = intent.getBooleanExtra("isLunar", false)
        isLeap      = intent.getBooleanExtra("isLeap", false)
        isFemale    = intent.getBooleanExtra("isFemale", false)

        etName        = findViewById(R.id.etName)
        btnSave       = findViewById(R.id.btnSave)
        btnLoad       = findViewById(R.id.btnLoad)
        btnLoadAll    = findViewById(R.id.btnLoadAll)
        llResultList  = findViewById(R.id.llResultList)
        tvGuide       = findViewById(R.id.tvGuide)
        tvError       = findViewById(R.id.tvError)

        btnSave.setOnClickListener   { onSave() }
        btnLoad.setOnClickListener   { onLoad() }
        btnLoadAll.setOnClickListener { onLoadAll() }
    }

    private fun onSave() {
        val name = etName.text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, "이름을 입력해 주세요.", Toast.LENGTH_SHORT).show()
            return
        }
        KeyboardUtil.hide(this)
        // The button is never re-enabled, because every callback outcome leaves this screen, so a
        // second tap cannot send a duplicate save.
        btnSave.isEnabled = false
        server.saveSaju(name, birthYear, birthMonth, birthDay, birthHour, birthMinute,
            isLunar, isLeap, isFemale) { ok, msg ->
            runOnUiThread {
                // On failure the message is shown but navigation still happens, so the user
                // returns to MainActivity either way.
                if (!ok) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                startActivity(Intent(this, MainActivity::class.java).apply {
                    // CLEAR_TOP removes activities above an existing MainActivity in the task
                    // instead of stacking another copy on top.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
                finish()
            }
        }
    }

    private fun onLoad() {
        KeyboardUtil.hide(this)

        val name = etName.text.toString().trim()

        // Old messages and rows are cleared before validation, so a stale list never sits beside a
        // new error.
        tvError.text = ""
        tvGuide.text = ""
        llResultList.removeAllViews()

        if (name.isEmpty()) {
            tvError.text = "이름을 입력해 주세요."
            return
        }

        // Blocks repeat and overlapping requests; the callback re-enables both on every outcome.
        btnLoad.isEnabled = false
        btnLoadAll.isEnabled = false

        server.loadSaju(name) { records ->
            runOnUiThread {
                btnLoad.isEnabled = true
                btnLoadAll.isEnabled = true

                when {
                    // A null list means the request itself failed, which is kept apart from an
                    // empty list, meaning the server answered with no match.
                    records == null -> {
                        tvError.text = "서버 접속 실패"
                    }
                    records.isEmpty() -> {
                        tvError.text = "해당하는 이름이 없습니다."
                    }
                    else -> {
                        tvGuide.text = "해당 날짜를 선택하세요."

                        for (rec in records) {
                            val resultRow = buildResultRow(rec)
                            llResultList.addView(resultRow)
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the onLoad flow without the name check, requesting every stored record instead of
     * one name.
     */
    private fun onLoadAll() {
        KeyboardUtil.hide(this)

        tvError.text = ""
        tvGuide.text = ""
        llResultList.removeAllViews()

        btnLoad.isEnabled = false
        btnLoadAll.isEnabled = false

        server.loadAllSaju { records ->
            runOnUiThread {
                btnLoad.isEnabled = true
                btnLoadAll.isEnabled = true

                when {
                    records == null -> {
                        tvError.text = "서버 접속 실패"
                    }
                    records.isEmpty() -> {
                        tvError.text = "저장된 데이터가 없습니다."
                    }
                    else -> {
                        tvGuide.text = "해당 날짜를 선택하세요."

                        for (rec in records) {
                            llResultList.addView(buildResultRow(rec))
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one label from name, gender tag, date, time and lunar marks; e.g. hour 7 and minute 5
     * format as 07:05, and if either is null the unknown-time text is used.
     */
    private fun buildResultRow(rec: SajuRecord): TextView {
        val timeText = if (rec.hour != null && rec.minute != null) {
            "%02d:%02d".format(rec.hour, rec.minute)
        } else {
            "시간모름"
        }

        val lunarFlag = if (rec.isLunar) {
            // The leap-month mark appears only on lunar records, so isLeap on a solar record is
            // not displayed.
            if (rec.isLeap) " (음력, 윤달)" else " (음력)"
        } else {
            ""
        }

        val genderFlag = if (rec.isFemale) " [여]" else " [남]"

        val text = "${rec.name}$genderFlag   ${rec.year}년 ${rec.month}월 ${rec.day}일  ${timeText}${lunarFlag}"

        return TextView(this).apply {
            this.text = text
            setTextColor(Color.WHITE)
            textSize = 16f
            // Padding and the bottom margin are raw pixels, so spacing varies with screen density.
            setPadding(20, 20, 20, 20)
            setBackgroundColor(Color.parseColor("#16213e"))

            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = 8
            }

            setOnClickListener {
                // An unknown time is calculated as 00:00 so the calculator always receives
                // numbers.
                val h = rec.hour ?: 0
                val m = rec.minute ?: 0
                // The calculator expects a solar flag, so the lunar flag is inverted
                val ok = SajuCalculator.calculateAndGo(
                    this@DbSaveActivity,
                    engine,
                    rec.year,
                    rec.month,
                    rec.day,
                    h,
                    m,
                    rec.isLeap,
                    !rec.isLunar,
                    rec.isFemale,
                    { tvError.text = it }
                )
                // On failure the calculator's message goes to tvError through the lambda and the
                // list stays open.
                if (ok) finish()
            }
        }
    }
}
