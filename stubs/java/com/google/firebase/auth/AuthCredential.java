// Stand-in for Firebase Auth com.google.firebase.auth.AuthCredential (a provider's sign-in proof).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;
    final String secret;

    AuthCredential(String provider, String token, String secret) {
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }
}
