// Stand-in for Kakao SDK v1 com.kakao.auth.Session. No Kakao app or web login here: open() signs in the
// account of the setting dormefen.account.KA ("id,email,name[,profileImageUrl]"), or fails through the callbacks.
package com.kakao.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session current;

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String[] account;

    public static synchronized Session getCurrentSession() {
        if (KakaoSDK.getAdapter() == null) throw new IllegalStateException("KakaoSDK.init() has not been called");
        if (current == null) current = new Session();
        return current;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** True while an account signed in by an earlier open() is held; the session opens with it, as open() tells its callbacks. */
    public boolean checkAndImplicitOpen() {
        final List<ISessionCallback> targets;
        synchronized (this) {
            if (account == null) return false;
            targets = new ArrayList<>(callbacks);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ISessionCallback callback : targets) callback.onSessionOpened();
        });
        return true;
    }

    public void open(AuthType authType, Activity activity) {
        String value = System.getProperty("dormefen.account.KA");
        String[] fields = value == null ? null : value.split(",", -1);
        boolean valid = fields != null && fields.length >= 3;
        if (valid) {
            try {
                Long.parseLong(fields[0].trim());
            } catch (NumberFormatException e) {
                valid = false;
            }
        }
        final List<ISessionCallback> targets;
        synchronized (this) {
            if (valid) account = fields;
            targets = new ArrayList<>(callbacks);
        }
        final KakaoException error = valid ? null
                : new KakaoException("no Kakao account: set dormefen.account.KA to id,email,name");
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ISessionCallback callback : targets) {
                if (error == null) callback.onSessionOpened();
                else callback.onSessionOpenFailed(error);
            }
        });
    }

    /** The signed-in account's fields, or null when the session is closed. */
    public synchronized String[] getAccount() {
        return account;
    }

    public synchronized void close() {
        account = null;
    }
}
