/*
 * Hides the soft keyboard for an activity, using the focused view's window token, or a new View's
 * token when nothing has focus.
 */
package com.example.mansecalendar

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    /** 시스템 키보드를 내림 */
    fun hide(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
