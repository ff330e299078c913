// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (its implementation artifact is not served):
// hands out trackers; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** configResId: the tracker's XML configuration (R.xml.*). */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
