package com.dormefen.app.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dormefen.app.Const;

/**
 * Counts the started activities (the app is in the background while none is); when the app comes back
 * to the foreground after all of them were stopped, it sends the local broadcast
 * Const.ACTION_STATE_FOREGROUND.
 */
public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {
    private static ForegroundDetector instance;
    private final Application application;
    private int started = 0;
    private boolean wasInBackground = false;

    public ForegroundDetector(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        instance = this;
    }

    public static ForegroundDetector getInstance() {
        return instance;
    }

    /** True while no activity of the app is started. */
    public boolean isBackground() {
        return started == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        if (started == 1 && wasInBackground) {
            wasInBackground = false;
            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(Const.ACTION_STATE_FOREGROUND));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        if (started == 0) wasInBackground = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
