/*
 * Shows the login form and passes the trimmed id and password to ManseServer.reviewLogin. The
 * callback's result opens MainActivity and closes this screen on success, or shows a toast on
 * failure.
 */
package com.example.mansecalendar

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {

    private lateinit var server: ManseServer
    private lateinit var etId: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnLogin: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        server = ManseServer(this)

        etId = findViewById(R.id.etLoginId)
        etPassword = findViewById(R.id.etLoginPassword)
        btnLogin = findViewById(R.id.btnLogin)

        btnLogin.setOnClickListener {
            // Both fields are trimmed, so leading or trailing spaces in the password are dropped
            // before checking.
            val id = etId.text.toString().trim()
            val password = etPassword.text.toString().trim()

            // The result is handled inside runOnUiThread, so view and navigation work runs on the
            // main thread whichever thread invokes the callback.
            server.reviewLogin(id, password) { success ->
                runOnUiThread {
                    if (success) {
                        // 성공 시 MainActivity로 이동
                        val intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish() // 뒤로가기 시 로그인창이 뜨지 않도록 현재 액티비티 종료
                    } else {
                        Toast.makeText(this, "아이디 또는 비밀번호가 올바르지 않습니다.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
