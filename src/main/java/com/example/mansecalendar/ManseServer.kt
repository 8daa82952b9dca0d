package com.example.mansecalendar

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * 서버 통신: 기기별 사용 횟수·결제 상태, 사주 저장/불러오기, 심사용 로그인.
 *
 * Each call is one POST to R.string.server_url + its path, with a form-encoded body that always
 * carries this device's id; the answer is form-encoded lines. Requests run on a thread of their own
 * and call back exactly once on that thread, also when the server can't be reached.
 */
class ManseServer(private val context: Context) {

    @SuppressLint("HardwareIds")
    val androidId: String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    private val baseUrl = context.getString(R.string.server_url)

    /** (ok, instance, useNum, reason, useNumAtPaid); a failed request gives the unpaid state. */
    fun sendStart(callback: (Boolean, String, Int, String, Int?) -> Unit) {
        post("start") { lines ->
            val state = lines?.firstOrNull()?.let(::parse)
            if (state == null) callback(false, "false", 0, "limit", null)
            else callback(true, state["instance"] ?: "false", state["useNum"]?.toIntOrNull() ?: 0,
                state["reason"] ?: "limit", state["useNumAtPaid"]?.toIntOrNull())
        }
    }

    /** Reports this run's calculations; paid reports a payment. */
    fun sendStop(calcCount: Int, paid: Boolean, callback: (Boolean) -> Unit) {
        post("stop", "calcCount" to calcCount, "paid" to paid) { lines -> callback(lines != null) }
    }

    fun saveSaju(
        name: String, year: Int, month: Int, day: Int, hour: Int, minute: Int,
        isLunar: Boolean, isLeap: Boolean, isFemale: Boolean,
        callback: (Boolean, String) -> Unit
    ) {
        post("save", "name" to name, "year" to year, "month" to month, "day" to day, "hour" to hour,
            "minute" to minute, "isLunar" to isLunar, "isLeap" to isLeap, "isFemale" to isFemale) { lines ->
            if (lines != null) callback(true, "저장되었습니다.") else callback(false, "서버 접속 실패")
        }
    }

    /** null when the request failed, empty when nothing matched. */
    fun loadSaju(name: String, callback: (List<SajuRecord>?) -> Unit) {
        post("load", "name" to name) { lines -> callback(lines?.map(::toRecord)) }
    }

    fun loadAllSaju(callback: (List<SajuRecord>?) -> Unit) {
        post("loadAll") { lines -> callback(lines?.map(::toRecord)) }
    }

    fun reviewLogin(id: String, password: String, callback: (Boolean) -> Unit) {
        post("login", "id" to id, "password" to password) { lines ->
            callback(lines?.firstOrNull()?.let(::parse)?.get("success") == "true")
        }
    }

    private fun toRecord(line: String): SajuRecord {
        val f = parse(line)
        return SajuRecord(
            f["personId"]?.toIntOrNull() ?: 0, f["name"] ?: "",
            f["year"]?.toIntOrNull() ?: 0, f["month"]?.toIntOrNull() ?: 0, f["day"]?.toIntOrNull() ?: 0,
            f["hour"]?.toIntOrNull(), f["minute"]?.toIntOrNull(),
            f["isLunar"] == "true", f["isLeap"] == "true", f["isFemale"] == "true"
        )
    }

    private fun parse(line: String): Map<String, String> =
        line.split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    /** Calls back with the answer's non-empty lines, or null when the request failed. */
    private fun post(path: String, vararg params: Pair<String, Any>, callback: (List<String>?) -> Unit) {
        Thread {
            val lines = try {
                val body = (listOf("device" to androidId) + params).joinToString("&") { (k, v) ->
                    k + "=" + URLEncoder.encode(v.toString(), "UTF-8")
                }
                val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 10000
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(body.toByteArray()) }
                try {
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        conn.inputStream.bufferedReader().use { it.readLines() }.filter { it.isNotBlank() }
                    } else null
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            callback(lines)
        }.start()
    }
}
