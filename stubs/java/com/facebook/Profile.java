// Stand-in for the Facebook SDK's Profile: the name of the signed-in account (the account setting has no profile link).
package com.facebook;

import android.net.Uri;

public class Profile {
    private final String name;

    private Profile(String name) {
        this.name = name;
    }

    /** The profile of the current access token's account, or null when no one is signed in. */
    public static Profile getCurrentProfile() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : new Profile(token.name);
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return null;
    }
}
