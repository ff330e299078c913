// Stand-in for Twitter Kit com.twitter.sdk.android.core.Twitter: initialize keeps the config that
// TwitterAuthClient needs.
package com.twitter.sdk.android.core;

public final class Twitter {
    private static TwitterConfig config;

    private Twitter() {}

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /** Whether initialize has run (TwitterAuthClient needs it). */
    public static synchronized boolean isInitialized() {
        return config != null;
    }
}
