/*
 * Runs the birth-data entry screen: five digit fields are filled from an on-screen keypad, and
 * checkboxes set lunar, leap month and female. A load button opens DbLoadActivity and passes the
 * values it returns directly to SajuCalculator.calculateAndGo. Manual and loaded calculations both
 * pass a usage gate that adds this session's calcCount to the server-reported useNum and compares
 * the sum with LIMIT. Unless the server state is "true" or "offline", reaching the limit opens
 * PaymentActivity instead. ManseServer.sendStart fills the shared state fields on every refresh,
 * and the calculate button stays disabled until the first answer arrives.
 */
package com.example.mansecalendar

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

// 사주 계산 입력/달력화면 진입/DB_load activity 화면 이동/결제 화면 이동/서버 결제 상태 관리
class MainActivity : AppCompatActivity() {

    private lateinit var etYear: EditText
    private lateinit var etMonth: EditText
    private lateinit var etDay: EditText
    private lateinit var etHour: EditText
    private lateinit var etMinute: EditText

    private lateinit var cbLeap: CheckBox
    private lateinit var cbSolar: CheckBox
    private lateinit var cbFemale: CheckBox

    private lateinit var tvError: TextView
    private lateinit var btnCalculate: Button
    private lateinit var btnDbLoadTop: Button

    // 하단 숫자키패드
    private lateinit var llKeypad: LinearLayout
    private lateinit var btnKeyDone: Button
    private lateinit var btnKeyBackspace: Button
    private var activeEditText: EditText? = null

    // 각 입력칸 최대 글자수(초기화에서 세팅)
    private val maxLenMap = mutableMapOf<EditText, Int>()

    private lateinit var engine: CalculatorManse
    private lateinit var server: ManseServer

    /**
     * Usage count reported by the server and overwritten on each refresh.
     */
    private var useNum = 0
    /**
     * Holds the server state string; "true" and "offline" bypass the usage limit, and "first"
     * applies only until the first refresh replaces it.
     */
    private var instance = "first"
    /**
     * Passed to PaymentActivity as the "reason" extra; when a refresh sets it to "renewal", the
     * expiry dialog is shown.
     */
    private var paymentReason = "limit"

    /**
     * The server's usage count at payment time; handleBackPress subtracts it from useNum, and null
     * makes a "true" instance finish immediately.
     */
    private var useNumAtPaid: Int? = null
    /**
     * Counts calculation attempts in this session, including attempts that were redirected to
     * payment.
     */
    private var calcCount = 0
    private val LIMIT = 50

    private val dbLoadLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            Log.d("MANSE_DEBUG", "MainActivity: dbLoadLauncher 콜백 진입, resultCode=${result.resultCode}")
            // Any other result code, such as from a back press, leaves the form untouched.
            if (result.resultCode == RESULT_OK) {
                val data = result.data ?: return@registerForActivityResult

                // A missing extra defaults to 0, so the calculator receives 0 for that component.
                val y = data.getIntExtra("year", 0)
                val m = data.getIntExtra("month", 0)
                val d = data.getIntExtra("day", 0)
                val hh = data.getIntExtra("hour", 0)
                val mm = data.getIntExtra("minute", 0)

                val isLunar = data.getBooleanExtra("isLunar", false)
                val isLeap = data.getBooleanExtra("isLeap", false)
                val isFemale = data.getBooleanExtra("isFemale", false)

                Log.d("MANSE_DEBUG", "MainActivity: 받은 값 year=$y month=$m day=$d hour=$hh minute=$mm isLunar=$isLunar isLeap=$isLeap isFemale=$isFemale")

                etYear.setText("$y")
                etMonth.setText("$m")
                etDay.setText("$d")
                // Pads time components to two digits, so hour 7 becomes "07".
                etHour.setText("%02d".format(hh))
                etMinute.setText("%02d".format(mm))

                // A checked cbSolar means lunar, which matches onCalculate, where isSolar is
                // derived as !cbSolar.isChecked.
                cbSolar.isChecked = isLunar
                cbLeap.isChecked = isLeap
                cbFemale.isChecked = isFemale

                // Uses the same gate as tryCalculate: with useNum 45, the fifth attempt makes 45 +
                // 5 = 50 ≥ 50 and opens payment without calculating.
                calcCount++
                if (instance != "true" && instance != "offline"&& (useNum + calcCount >= LIMIT)) {
                    Log.d("MANSE_DEBUG", "MainActivity: 사용횟수 초과로 결제화면 이동")
                    showPaymentScreen()
                    return@registerForActivityResult
                }

                Log.d("MANSE_DEBUG", "MainActivity: SajuCalculator.calculateAndGo 호출 직전")
                // Passes the loaded integers directly rather than re-reading the fields.
                SajuCalculator.calculateAndGo(
                    activity = this,
                    engine = engine,
                    year = y,
                    month = m,
                    day = d,
                    hour = hh,
                    minute = mm,
                    isLeap = isLeap,
                    isSolar = !isLunar,
                    isFemale = isFemale,
                    onError = { msg -> tvError.text = msg }
                )
            } else {
                Log.d("MANSE_DEBUG", "MainActivity: resultCode가 OK가 아님 (뒤로가기 등으로 닫힘)")
            }
        }

    /**
     * The result is ignored; the server state is re-fetched whether payment succeeded or was
     * cancelled.
     */
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        refreshServerState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initViews()
        // Stays disabled until refreshServerState's callback enables it, so the button cannot be
        // used before the server state is known.
        btnCalculate.isEnabled = false

        engine = CalculatorManse(this)
        server = ManseServer(this)

        refreshServerState()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.data?.scheme == "manse" && intent.data?.host == "complete") {
            server.sendStop(calcCount, true) { _ ->
                server.sendStart { ok, inst, _, reason, _ ->
                    runOnUiThread {
                        if (ok && inst == "true") {
                            instance = "true"
                            paymentReason = reason
                            // Re-inflating the layout creates new view objects, so initViews must
                            // rebind every field and listener.
                            setContentView(R.layout.activity_main)
                            initViews()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resetInputForm()
    }

    private fun resetInputForm() {
        // Returns early when views have not been bound yet.
        if (!::etYear.isInitialized) return

        etYear.setText("")
        etMonth.setText("")
        etDay.setText("")
        etHour.setText("")
        etMinute.setText("")

        cbSolar.isChecked = false
        cbLeap.isChecked = false
        cbLeap.isEnabled = true

        cbFemale.isChecked = false

        tvError.text = ""

        etYear.requestFocus()
        // The system keyboard stays hidden, because input comes only from the custom keypad.
        KeyboardUtil.hide(this)
    }

    private fun initViews() {
        etYear = findViewById(R.id.etYear)
        etMonth = findViewById(R.id.etMonth)
        etDay = findViewById(R.id.etDay)
        etHour = findViewById(R.id.etHour)
        etMinute = findViewById(R.id.etMinute)

        cbLeap = findViewById(R.id.cbLeap)
        cbSolar = findViewById(R.id.cbSolar)
        cbFemale = findViewById(R.id.cbFemale)

        tvError = findViewById(R.id.tvError)
        btnCalculate = findViewById(R.id.btnCalculate)
        btnDbLoadTop = findViewById(R.id.btnDbLoadTop)

        // keypad
        llKeypad = findViewById(R.id.llKeypad)
        btnKeyDone = findViewById(R.id.btnKeyDone)
        btnKeyBackspace = findViewById(R.id.btnKeyBackspace)

        // 최대 글자수 설정
        maxLenMap.clear()
        maxLenMap[etYear] = 4
        maxLenMap[etMonth] = 2
        maxLenMap[etDay] = 2
        maxLenMap[etHour] = 2
        maxLenMap[etMinute] = 2

        // target EditTexts
        setupKeypadTarget(etYear)
        setupKeypadTarget(etMonth)
        setupKeypadTarget(etDay)
        setupKeypadTarget(etHour)
        setupKeypadTarget(etMinute)

        // keypad buttons
        setupKeypadButtons()

        etYear.requestFocus()
        cbSolar.isChecked = false
        cbLeap.isEnabled = true
        cbLeap.isChecked = false
        cbFemale.isChecked = false

        // 시 2자리 입력되면 분으로 자동 이동
        etHour.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // After two hour digits, focus moves to the minute field, and its focus listener
                // rebinds the keypad there.
                if ((s?.length ?: 0) == 2) etMinute.requestFocus()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

// 백버튼
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBackPress()
        })

// 양력/음력
        cbSolar.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) cbLeap.isEnabled = true
            else { cbLeap.isChecked = false; cbLeap.isEnabled = false }
        }

// 윤달 체크 시 cbSolar도 같이 체크
        cbLeap.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) cbSolar.isChecked = true
        }

// 사주보기 버튼
        btnCalculate.setOnClickListener { tryCalculate() }

// 불러오기 버튼
        btnDbLoadTop.setOnClickListener {
            dbLoadLauncher.launch(Intent(this, DbLoadActivity::class.java))
        }
    }

    // EditText에 키패드 붙이기 (시스템 키보드 OFF + 내 키패드 ON)
    private fun setupKeypadTarget(et: EditText) {

        // 시스템 키보드 막기
        et.showSoftInputOnFocus = false

        // 터치 시 무조건 내 키패드 보여주기
        et.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Returning true consumes the touch, so the EditText's own cursor and keyboard
                // handling never runs; performClick is called explicitly instead.
                v.performClick()
                activeEditText = et
                // Each tap clears the field, so the digits are retyped from the start.
                et.setText("")
                et.requestFocus()
                showKeypad()

                // 혹시 시스템 키보드가 올라와 있어도 내려버리기
                KeyboardUtil.hide(this)
            }
            true
        }

        // 클릭 시 별도 동작 없음
        et.setOnClickListener { }

        // 포커스 들어오면 keypad를 이 EditText에 바인딩
        et.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                activeEditText = et
                showKeypad()

                // 포커스가 와도 시스템 키보드 올라오면 내려버리기
                KeyboardUtil.hide(this)
            }
        }
    }

    // keypad 버튼 클릭 연결
    private fun setupKeypadButtons() {
        val keyIds = intArrayOf(
            R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
            R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9
        )

        for (i in 0..9) {
            // Each digit button appends its index, so the button for btnKey3 appends "3".
            findViewById<Button>(keyIds[i]).setOnClickListener { appendDigit(i.toString()) }
        }

        btnKeyBackspace.setOnClickListener { goToNextField() }

        btnKeyDone.setOnClickListener { tryCalculate() }
    }

    // 다음 칸 이동
    private fun goToNextField() {
        // Finds the active field in fieldOrder and focuses the next one; on the minute field, the
        // last in the order, nothing happens.
        val cur = activeEditText ?: return
        val idx = fieldOrder.indexOf(cur)
        if (idx >= 0 && idx < fieldOrder.size - 1) {
            fieldOrder[idx + 1].requestFocus()
        }
    }

    // 숫자만 입력
    private fun appendDigit(d: String) {
        val et = activeEditText ?: return
        // Fields missing from the map have no length limit. With a limit of 4, "198" becomes
        // "1987", and a further digit is ignored.
        val max = maxLenMap[et] ?: Int.MAX_VALUE
        val cur = et.text?.toString().orEmpty()

        // 최대 자리수 넘으면 입력 막기
        if (cur.length < max) {
            et.setText(cur + d)
            // Moves the cursor to the end after the text is replaced.
            et.setSelection(et.text?.length ?: 0)
        }
    }

    /**
     * A getter rather than a stored list, so it always returns the views bound by the latest
     * initViews.
     */
    private val fieldOrder get() =
        listOf(etYear, etMonth, etDay, etHour, etMinute)

    private fun showKeypad() {
        llKeypad.visibility = View.VISIBLE
        // The keypad and the calculate button swap places; while the keypad is shown, its Done key
        // triggers calculation instead.
        btnCalculate.visibility = View.GONE
    }

    private fun hideKeypad() {
        llKeypad.visibility = View.GONE
        btnCalculate.visibility = View.VISIBLE

        // Clearing focus and dropping activeEditText stops keypad input from reaching any field.
        activeEditText?.clearFocus()
        activeEditText = null
    }

    private fun tryCalculate() {

        // Incremented before the check, so an attempt that is redirected to payment still counts.
        calcCount++

        if (instance != "true" && instance != "offline" && (useNum + calcCount >= LIMIT)) {
            hideKeypad()
            showPaymentScreen()
            return
        }

        onCalculate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun handleBackPress() {
        // Offline and paid sessions finish at once, except a paid session with a recorded payment
        // count that has used fewer than 10 since payment. For example, useNum 25 and useNumAtPaid
        // 20 give 5, which falls through to sendStop.
        if (instance == "offline") { finish(); return }

        if (instance == "true") {
            val paid = useNumAtPaid
            if (paid != null) {
                val usedSinceReal = useNum - paid
                if (usedSinceReal >= 10) { finish(); return }
            } else { finish(); return }
        }

        // Finishes only after sendStop calls back.
        server.sendStop(calcCount, false) { _ -> runOnUiThread { finish() } }
    }

    private fun showPaymentScreen() {
        val intent = Intent(this, PaymentActivity::class.java).apply {
            putExtra("reason", paymentReason)
        }
        paymentLauncher.launch(intent)
    }

    private fun showExpiredScreen() {
        // The dialog cannot be cancelled, so the user must choose between paying and closing the
        // app.
        AlertDialog.Builder(this)
            .setTitle("사용 기간 만료")
            .setMessage("앱 사용 기간이 지났습니다. 1년을 더 사용하시려면 결제 하셔야 합니다.")
            .setPositiveButton("결제") { _, _ -> showPaymentScreen() }
            .setNegativeButton("취소") { _, _ -> finish() }
            .setCancelable(false)
            .show()
    }

    private fun onCalculate() {

        tvError.text = ""

        val y = etYear.text.toString()
        val m = etMonth.text.toString()
        val d = etDay.text.toString()
        val hh = etHour.text.toString()
        val mm = etMinute.text.toString()

        val isLeap = cbLeap.isChecked
        val isSolar = !cbSolar.isChecked

        // Minute is optional and defaults to 0; the other four fields are required. The fields
        // hold only keypad digits, so toInt receives digits only.
        if (y.isEmpty() || m.isEmpty() || d.isEmpty() || hh.isEmpty()) {
            tvError.text = "모든 항목을 입력해 주세요."
            return
        }

        val ok = SajuCalculator.calculateAndGo(
            activity = this,
            engine = engine,
            year = y.toInt(),
            month = m.toInt(),
            day = d.toInt(),
            hour = hh.toInt(),
            minute = if (mm.isEmpty()) 0 else mm.toInt(),
            isLeap = isLeap,
            isSolar = isSolar,
            isFemale = cbFemale.isChecked,
            onError = { msg -> tvError.text = msg }
        )

        // The keypad is hidden only when calculateAndGo returns true; on failure, onError writes
        // the message to tvError and the keypad stays open.
        if (ok) hideKeypad()
    }

    private fun refreshServerState() {
        // The success flag is ignored here, so the callback's values are applied even when ok is
        // false.
        server.sendStart { _, inst, used, reason, usedSincePaid ->
            runOnUiThread {
                instance = inst
                useNum = used
                paymentReason = reason
                useNumAtPaid = usedSincePaid
                btnCalculate.isEnabled = true
                if (reason == "renewal") showExpiredScreen()
            }
        }
    }
}
