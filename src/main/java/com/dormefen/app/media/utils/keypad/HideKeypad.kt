/*
 * Hides an activity's soft keyboard through the input method service.
 */
package com.dormefen.app.media.utils.keypad

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Closes the soft keyboard of an activity's window.
 */
class HideKeypad {

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view stands in when nothing has focus, so a window token is still available.
        val view = activity.currentFocus ?: activity.window.decorView
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
