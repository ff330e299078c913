package com.dormefen.app.utils;

import android.util.Log;

/**
 * App log. Debug and info lines are dropped in release mode (m_isReleaseMode, set in
 * GlobalApplication.setServerUrl); warnings and errors are always written.
 */
public class CLOG {
    private static final String TAG = "dormefen";

    public static boolean m_isReleaseMode = false;

    public static void debug(Object msg) {
        if (!m_isReleaseMode) Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable t) {
        if (!m_isReleaseMode) Log.d(TAG, msg, t);
    }

    public static void info(String msg, Object... args) {
        if (!m_isReleaseMode) Log.i(TAG, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void warning(String msg) {
        Log.w(TAG, msg);
    }

    public static void warning(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
