package com.dormefen.app.media.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dormefen.app.utils.CLOG

/**
 * Runs a block on the main thread: at once when already there, otherwise posted to it.
 * An exception thrown by the block is logged, not passed on.
 */
class RunOnUiThread(private val context: Context?) {

    fun safely(block: () -> Unit) {
        val looper = context?.mainLooper ?: Looper.getMainLooper()
        if (Looper.myLooper() == looper) {
            run(block)
        } else {
            Handler(looper).post { run(block) }
        }
    }

    private fun run(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            CLOG.error(e)
        }
    }
}
