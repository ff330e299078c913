package com.dormefen.app

import android.view.MotionEvent
import android.view.View

// Keeps the parent from intercepting touches until the finger is lifted
internal object DisallowInterceptTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(true)
        // ACTION_MASK strips the pointer-index bits before comparing the action.
        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
            v.parent.requestDisallowInterceptTouchEvent(false)
        }
        // Returning false lets the view's own touch handling still run.
        return false
    }
}
