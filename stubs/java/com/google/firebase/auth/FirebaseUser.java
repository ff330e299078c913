// Stand-in for Firebase Auth com.google.firebase.auth.FirebaseUser (the signed-in account).
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String providerId;
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(String uid, String providerId, String email, Uri photoUrl) {
        this.uid = uid;
        this.providerId = providerId;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the sign-in provider; Firebase's FirebaseUser returns "firebase", with providers in
     * getProviderData.
     */
    public String getProviderId() {
        return providerId;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String toString() {
        return "FirebaseUser(" + uid + ", " + email + ")";
    }
}
