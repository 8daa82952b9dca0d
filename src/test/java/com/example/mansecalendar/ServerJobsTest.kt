/*
 * Runs the server-backed screens against a ManseServerStub on port 18421, with ANDROID_ID fixed so
 * that every request carries the same device id. Saving, loading and searching go through
 * DbSaveActivity and DbLoadActivity. Usage limits, the payment page, the complete link, renewal
 * and review login go through MainActivity, PaymentActivity and LoginActivity. Requests run on
 * their own threads, so each test polls with waitUntil until the expected state appears before it
 * asserts. serverState and addUses call ManseServer directly to read the device's state or raise
 * its use count.
 */
package com.example.mansecalendar

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ManseServerStub
import java.time.LocalDate

/** J7–J14 through the screens, with the stand-in server running on the app's server_url. */
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val device = "device-1"
    private var stub: ManseServerStub? = null

    @Before
    fun startStub() {
        // ManseServer reads ANDROID_ID when it is constructed, so the id must be set before any
        // screen or helper builds one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, device)
        // Each test starts its own ManseServerStub, with the login id and password that
        // reviewLogin uses.
        stub = ManseServerStub(18421, "reviewer", "secret")
    }

    @After
    fun stopStub() {
        // stub is null when a test has already stopped it itself, and then nothing more is
        // stopped.
        stub?.stop()
    }

    private inline fun <reified T : Activity> open(intent: Intent = Intent(app, T::class.java)): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun setText(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    private fun click(activity: Activity, id: Int) = activity.findViewById<Button>(id).performClick()

    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The device's state as the server reports it: (instance, useNum, reason). */
    private fun serverState(): Triple<String, Int, String> {
        var state: Triple<String, Int, String>? = null
        // sendStart calls back on the request thread, hence the poll; a failed request would
        // report "false", 0 and "limit".
        ManseServer(app).sendStart { _, instance, useNum, reason, _ -> state = Triple(instance, useNum, reason) }
        waitUntil { state != null }
        return state!!
    }

    private fun addUses(count: Int) {
        var done = false
        // done is set whether the request succeeds or fails, since sendStop calls back in both
        // cases.
        ManseServer(app).sendStop(count, false) { done = true }
        waitUntil { done }
    }

    private fun save(name: String, year: Int, month: Int, day: Int, isLunar: Boolean) {
        val intent = Intent(app, DbSaveActivity::class.java).putExtra("birthYear", year).putExtra("birthMonth", month)
            .putExtra("birthDay", day).putExtra("birthHour", 14).putExtra("birthMinute", 30).putExtra("isLunar", isLunar)
        val screen = open<DbSaveActivity>(intent)
        setText(screen, R.id.etName, name)
        click(screen, R.id.btnSave)
        // Saving finishes the screen and starts MainActivity once the server has answered.
        waitUntil { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, started(screen)!!.component!!.className)
    }

    private fun rows(activity: Activity) = activity.findViewById<LinearLayout>(R.id.llResultList).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun mainReady(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        open<MainActivity>(intent).also { main -> waitUntil { main.findViewById<Button>(R.id.btnCalculate).isEnabled } }

    @Test
    fun savedRecordsAreFoundOnTheSaveScreen() {
        save("홍길동", 2024, 2, 10, isLunar = false)
        save("김영희", 2023, 2, 1, isLunar = true)
        val screen = open<DbSaveActivity>()
        setText(screen, R.id.etName, "김영희")
        click(screen, R.id.btnLoad)
        waitUntil { rows(screen).isNotEmpty() }
        // A lunar record ends in (음력), and a solar one has no suffix, as the load-all row below
        // shows.
        assertEquals(listOf("김영희 [남]   2023년 2월 1일  14:30 (음력)"), rows(screen).map { it.text.toString() })
        assertEquals("해당 날짜를 선택하세요.", text(screen, R.id.tvGuide))
        click(screen, R.id.btnLoadAll)
        waitUntil { rows(screen).size == 2 }
        assertEquals("홍길동 [남]   2024년 2월 10일  14:30", rows(screen)[0].text.toString())
        rows(screen)[0].performClick()
        val result = started(screen)!!
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        // Tapping a row computes the pillars from the saved record: solar 2024-02-10 at 14:30
        // gives 갑진 병인 갑진 신미.
        assertEquals(listOf("갑진", "병인", "갑진", "신미"), listOf("yeonjoo", "woljoo", "iljoo", "sijoo").map { result.getStringExtra(it) })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun loadedRecordFillsTheMainScreen() {
        save("김영희", 2023, 2, 1, isLunar = true)
        val main = mainReady()
        click(main, R.id.btnDbLoadTop)
        val load = open<DbLoadActivity>(started(main)!!)
        click(load, R.id.btnLoadAll)
        waitUntil { rows(load).isNotEmpty() }
        rows(load)[0].performClick()
        assertTrue(load.isFinishing)
        // receiveResult hands DbLoadActivity's result code and intent back to MainActivity, as
        // happens after that screen finishes.
        shadowOf(main).receiveResult(Intent(main, DbLoadActivity::class.java), shadowOf(load).resultCode, shadowOf(load).resultIntent)
        assertEquals(listOf("2023", "2", "1", "14", "30"),
            listOf(R.id.etYear, R.id.etMonth, R.id.etDay, R.id.etHour, R.id.etMinute).map { text(main, it) })
        val result = started(main)!!
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        // Lunar 2023-02-01 converts to solar 2023-02-20, the first day of that lunar month.
        assertEquals("2023년 02월 20일", result.getStringExtra("solar"))
    }

    @Test
    fun searchMessages() {
        val save = open<DbSaveActivity>()
        click(save, R.id.btnSave)
        assertEquals("이름을 입력해 주세요.", ShadowToast.getTextOfLatestToast())
        assertFalse(save.isFinishing)
        val screens = listOf(save, open<DbLoadActivity>())
        fun search(screen: Activity, button: Int, name: String): String {
            setText(screen, R.id.etName, name)
            click(screen, button)
            waitUntil { screen.findViewById<Button>(R.id.btnLoad).isEnabled }
            return text(screen, R.id.tvError)
        }
        for (screen in screens) {
            // Searching by name refuses an empty name, while load-all needs no name and reports
            // that nothing is saved.
            assertEquals("이름을 입력해 주세요.", search(screen, R.id.btnLoad, ""))
            assertEquals("저장된 데이터가 없습니다.", search(screen, R.id.btnLoadAll, ""))
            assertEquals("해당하는 이름이 없습니다.", search(screen, R.id.btnLoad, "없는이름"))
        }
        // With the ManseServerStub stopped, connections fail, post calls back with null, and each
        // screen shows 서버 접속 실패 and leaves load-all enabled.
        stub!!.stop()
        stub = null
        for (screen in screens) {
            assertEquals("서버 접속 실패", search(screen, R.id.btnLoadAll, ""))
            assertTrue(screen.findViewById<Button>(R.id.btnLoadAll).isEnabled)
            assertTrue(rows(screen).isEmpty())
        }
    }

    @Test
    fun usageLimitOpensPaymentAndBackReportsTheCount() {
        // The first click counts as a use although the fields are empty; the second click then
        // opens PaymentActivity with the reason limit.
        addUses(48)
        val main = mainReady()
        click(main, R.id.btnCalculate)
        assertEquals("모든 항목을 입력해 주세요.", text(main, R.id.tvError))
        click(main, R.id.btnCalculate)
        val payment = started(main)!!
        assertEquals(PaymentActivity::class.java.name, payment.component!!.className)
        assertEquals("limit", payment.getStringExtra("reason"))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        waitUntil { main.isFinishing }
        // Back finishes MainActivity and reports this run's two clicks, so the server now holds 48
        // + 2 = 50.
        assertEquals(Triple("false", 50, "limit"), serverState())
    }

    /**
     * Passes the URL to the WebView's client as a main-frame GET and returns true when the client
     * handles it itself instead of loading it.
     */
    private fun load(payment: PaymentActivity, url: String): Boolean {
        val webView = payment.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
    }

    @Test
    fun paymentPageReportsAndTheDeviceStaysUnpaid() {
        val payment = open<PaymentActivity>(Intent(app, PaymentActivity::class.java).putExtra("reason", "limit"))
        val page = shadowOf(payment.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("만세력 정식 버전"))
        // A fail URL is handled as a cancel toast, a plain https page loads in the WebView
        // (false), and another scheme such as ispmobile starts an activity for that URI.
        assertTrue(load(payment, "https://shop.example/payment/fail?code=USER_CANCEL"))
        assertEquals("결제가 취소되었습니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(load(payment, "https://shop.example/checkout"))
        assertTrue(load(payment, "ispmobile://pay"))
        assertEquals("ispmobile://pay", started(payment)!!.dataString)
        assertTrue(load(payment, "https://shop.example/payment/result?paymentKey=k"))
        waitUntil { payment.isFinishing }
        assertEquals("결제가 이루어져서 만세력 화면으로 이동합니다.", ShadowToast.getTextOfLatestToast())
        // The result URL finishes the page, yet the ManseServerStub still reports the device
        // unpaid.
        assertEquals("false", serverState().first)
    }

    @Test
    fun completeLinkMakesPaidOnlyWhereTheServerSaysSo() {
        // With 49 uses, the next calculate click opens PaymentActivity.
        addUses(49)
        val complete = Intent(Intent.ACTION_VIEW, Uri.parse("manse://complete"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        waitUntil { main.findViewById<Button>(R.id.btnCalculate).isEnabled }
        // Unpaid: the link reports to the server, which keeps the limit.
        controller.newIntent(complete)
        // Nothing signals that the unpaid report has finished, so the test waits half a second.
        val end = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > end }
        click(main, R.id.btnCalculate)
        assertEquals(PaymentActivity::class.java.name, started(main)!!.component!!.className)

        // Paid on the server: the link reloads the main screen without the limit.
        stub!!.markPaid(device, LocalDate.now())
        val before = main.findViewById<Button>(R.id.btnCalculate)
        controller.newIntent(complete)
        // The complete link rebuilds the main screen, so a new button instance shows that the
        // reload has happened.
        waitUntil { main.findViewById<Button>(R.id.btnCalculate) !== before }
        click(main, R.id.btnCalculate)
        // Once paid, the click starts nothing and only the empty-field error appears.
        assertNull(started(main))
        assertEquals("모든 항목을 입력해 주세요.", text(main, R.id.tvError))
    }

    @Test
    fun expiredPaymentShowsTheRenewalDialog() {
        // A payment dated one year and one day ago counts as expired, so MainActivity shows the
        // renewal dialog on start.
        stub!!.markPaid(device, LocalDate.now().minusYears(1).minusDays(1))
        val main = open<MainActivity>()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var payment: Intent? = null
        waitUntil { started(main)?.also { payment = it } != null }
        assertEquals(PaymentActivity::class.java.name, payment!!.component!!.className)
        assertEquals("renewal", payment!!.getStringExtra("reason"))
        val page = open<PaymentActivity>(payment!!)
        val html = shadowOf(page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("사용 기간이 1년이 지났습니다."))

        val again = open<MainActivity>()
        // ShadowDialog keeps every dialog shown across activities, so this second launch brings
        // the count to 2, and its negative button finishes the screen.
        waitUntil { ShadowDialog.getShownDialogs().size == 2 }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { again.isFinishing }
    }

    @Test
    fun reviewLogin() {
        val login = open<LoginActivity>()
        setText(login, R.id.etLoginId, "reviewer")
        setText(login, R.id.etLoginPassword, "wrong")
        click(login, R.id.btnLogin)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // A wrong password shows this toast and keeps the login screen open; the password given to
        // ManseServerStub then opens MainActivity.
        assertEquals("아이디 또는 비밀번호가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        setText(login, R.id.etLoginPassword, "secret")
        click(login, R.id.btnLogin)
        waitUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, started(login)!!.component!!.className)
    }
}
