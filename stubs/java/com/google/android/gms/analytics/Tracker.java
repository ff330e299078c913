// Stand-in for com.google.android.gms.analytics.Tracker: the app only creates it (GlobalApplication) and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    @Override
    public String toString() {
        return "Tracker(config " + configResId + ")";
    }
}
