// Stand-in for Firebase Auth com.google.firebase.auth.AuthResult (result type of signInWithCredential's Task).
package com.google.firebase.auth;

public interface AuthResult {
}
