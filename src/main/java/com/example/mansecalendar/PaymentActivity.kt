/*
 * Shows a purchase page in a full-screen WebView built in code and acts on where that page
 * navigates. onCreate reads the reason extra, enables JavaScript and the bridge, installs a
 * WebViewClient, then loads HTML from buildPaymentHtml. A script error on the page reaches
 * PaymentBridge. Navigating to the result prefix calls server.sendStop and closes the screen, and
 * the fail prefix only shows a toast. Other non-http schemes go to external apps, and Back steps
 * through WebView history before leaving.
 */
package com.example.mansecalendar

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class PaymentActivity : AppCompatActivity() {

    /**
     * Both lateinit fields are assigned in onCreate, and any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    private lateinit var server: ManseServer

    // 웹뷰에 이전 페이지가 있으면 뒤로 이동하고, 없으면 화면을 닫음
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    inner class PaymentBridge {
        @JavascriptInterface
        fun onPaymentFail(errorMsg: String) {
            runOnUiThread { Toast.makeText(this@PaymentActivity, "결제 실패: $errorMsg", Toast.LENGTH_LONG).show() }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        server = ManseServer(this)

        // 레이아웃 XML 없이 프로그래매틱하게 WebView 생성
        webView = WebView(this)
        setContentView(webView)

        // A missing extra falls back to "limit", which, like any value other than "renewal",
        // selects the generic badge in buildPaymentHtml.
        val reason = intent.getStringExtra("reason") ?: "limit"

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        
        // Registered before the page loads so the page's catch block can call
        // PaymentBridge.onPaymentFail.
        webView.addJavascriptInterface(PaymentBridge(), "PaymentBridge")
        webView.webChromeClient = WebChromeClient()

        val androidId = server.androidId

        // 결제 결과 URL 및 외부 앱 스킴 처리
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()

                if (url.startsWith("https://shop.example/payment/result")) {
                    // The result screen is never shown in the WebView. Returning true cancels that
                    // load, and the activity only closes once the sendStop callback runs.
                    // runOnUiThread keeps the Toast and finish on the main thread whichever thread
                    // the callback uses.
                    server.sendStop(0, true) { _ ->
                        runOnUiThread {
                            Toast.makeText(this@PaymentActivity, "결제가 이루어져서 만세력 화면으로 이동합니다.", Toast.LENGTH_LONG).show()
                            finish()
                        }
                    }
                    return true
                }

                if (url.startsWith("https://shop.example/payment/fail")) {
                    runOnUiThread { Toast.makeText(this@PaymentActivity, "결제가 취소되었습니다.", Toast.LENGTH_LONG).show() }
                    return true
                }

                // ─── 외부 결제 앱을 고유 스킴으로 호출할 때 WebView에서 오류가 나지 않도록 가로채서 처리합니다.
                if (url.startsWith("intent://")) {
                    try {
                        // If parsing or launching throws, the catch parses the URL again only to
                        // read browser_fallback_url. A second parse failure gives null, which
                        // leads to the toast.
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        startActivity(intent)
                    } catch (e: Exception) {
                        // 실행 실패(앱 미설치 등 에러 발생) 시 백업 스트림(Fallback URL) 로딩
                        val fallbackUrl = try { Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getStringExtra("browser_fallback_url") } catch (ex: Exception) { null }
                        if (fallbackUrl != null) view.loadUrl(fallbackUrl)
                        else Toast.makeText(this@PaymentActivity, "결제 인증 앱을 실행할 수 없습니다.", Toast.LENGTH_LONG).show()
                    }
                    return true
                }

                // For these two schemes, a failed launch opens a store listing instead of showing
                // an error.
                if (url.startsWith("naverpay://") || url.startsWith("naversearchapp://")) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        // 네이버 앱이 안 깔려 있으면 플레이스토어로 이동
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.search")))
                    }
                    return true
                }

                // Any other non-http scheme is launched if something handles it, and failures are
                // ignored. Returning true stops the WebView from trying to load it.
                if (!url.startsWith("http")) {
                    // 그 외 알 수 없는 다른 스키마에 대해서도 에러 방어
                    try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch(e: Exception) {}
                    return true
                }

                return false // http/https 일반 웹페이지 연결은 앱 안에서 자연스럽게 처리
            }
        }

        // The client and bridge are set up first so they cover the very first navigation. The
        // https base gives the inline HTML that origin, so the script and its redirects do not run
        // from a data URL.
        webView.loadDataWithBaseURL("https://shop.example", buildPaymentHtml(androidId, reason), "text/html", "UTF-8", null)
    }

    private fun buildPaymentHtml(androidId: String, reason: String): String {
        // Example: reason "renewal" gives the expiry badge and a two-line desc joined by a br tag,
        // while "limit" gives the full-version badge and the short description.
        val (badge, desc) = if (reason == "renewal") {
            "1초 만세력 사용 기간 만료" to "1초 만세력 사용 기간이 1년이 지났습니다."+
                    "<br>다시 1년간을 사용하시려면 5,000원을 결제하셔야 합니다."
        } else {
            "만세력 정식 버전" to "정확한 데이터로 검증된 만세력"
        }

        // badge and desc are inserted without escaping, which lets the br tag in desc render as a
        // line break. The success and fail URLs passed to the payment call are the same prefixes
        // the WebViewClient intercepts.
        return """
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <meta name="viewport" content="width=device-width, initial-scale=1.0">
    <title>만세력 결제</title>
    <script src="https://js.tosspayments.com/v1/payment"></script>
    <style>
        body { font-family: 'Noto Sans KR', sans-serif; display: flex; flex-direction: column;
               align-items: center; justify-content: center; height: 100vh; margin: 0; background: #f5f5f5; }
        .container { background: white; padding: 40px; border-radius: 16px;
                     box-shadow: 0 4px 20px rgba(0,0,0,0.1); text-align: center; max-width: 320px; width: 90%; }
        h2 { color: #333; margin-bottom: 8px; }
        p  { color: #666; margin-bottom: 24px; }
        .price { font-size: 32px; font-weight: bold; color: #2196F3; margin-bottom: 8px; }
        .desc  { font-size: 14px; color: #999; margin-bottom: 32px; }
        button { background: #03C75A; color: white; border: none; padding: 16px 40px;
                 border-radius: 8px; font-size: 18px; font-weight: bold; cursor: pointer; width: 100%; }
        button:active { opacity: 0.8; }
    </style>
</head>
<body>
    <div class="container">
        <h2>$badge</h2>
        <p>$desc</p>
        <div class="price">5,000원</div>
        <div class="desc">1회 결제로 1년 동안 무제한 사용</div>
        <button onclick="requestPay()">결제 하기</button>
    </div>
    <script>
        const clientKey = 'YOUR_TOSS_CLIENT_KEY';
        const tossPayments = TossPayments(clientKey);
        async function requestPay() {
            try {
                await tossPayments.requestPayment('카드', {
                    amount: 5000,
                    orderId: 'manse_' + Date.now(),
                    orderName: '1초 만세력 1년 이용권',
                    customerName: '구매자',
                    successUrl: 'https://shop.example/payment/result',
                    failUrl: 'https://shop.example/payment/fail'
                });
            } catch(e) {
                PaymentBridge.onPaymentFail(e.message || '결제 실패');
            }
        }
    </script>
</body>
</html>
    """.trimIndent()
    }
}
