// Stand-in for the Facebook SDK's AccessToken: the token of the account FacebookActivity signed in (kept in memory).
package com.facebook;

import java.util.Date;
import java.util.UUID;

public class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    /**
     * Kept only in memory here, unlike the SDK, which caches the current token across app
     * restarts.
     */
    private static AccessToken current;

    private final String token = UUID.randomUUID().toString();
    private final String userId;
    final String email;
    final String name;
    private final Date expires = new Date(System.currentTimeMillis() + LIFETIME_MS);

    public AccessToken(String userId, String email, String name) {
        this.userId = userId;
        this.email = email;
        this.name = name;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
