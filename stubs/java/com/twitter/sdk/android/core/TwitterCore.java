// Stand-in for Twitter Kit com.twitter.sdk.android.core.TwitterCore: holds the session manager.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    /**
     * Works even before Twitter.initialize, unlike Twitter Kit, which throws then.
     */
    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
