/*
 * Builds a scrolling text page in code, with no layout resource: a padded vertical LinearLayout
 * holds a ScrollView, which holds one TextView filled from the information.txt asset or, if
 * reading fails, a fixed Korean error message.
 */
package com.example.mansecalendar

import android.os.Bundle
import android.text.Layout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class InformationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // 짙은 남색 배경 (0xFF1A1A2E)
            setBackgroundColor(0xFF1A1A2E.toInt())
            setPadding(48, 48, 48, 48)
        }

        val scrollView = ScrollView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
            )
        }

        val infoTextView = TextView(this).apply {
            textSize = 15f
            // 밝은 회색 텍스트
            setTextColor(0xFFD0D0D0.toInt())
            setLineSpacing(8.0f, 1.0f)
            justificationMode = Layout.JUSTIFICATION_MODE_INTER_CHARACTER
        }

        try {
            val text = assets.open("information.txt").bufferedReader().use { it.readText() }
            infoTextView.text = text
        } catch (e: Exception) {
            infoTextView.text = "이용 안내 파일을 불러올 수 없습니다."
        }

        scrollView.addView(infoTextView)
        rootLayout.addView(scrollView)
        setContentView(rootLayout)
    }
}
