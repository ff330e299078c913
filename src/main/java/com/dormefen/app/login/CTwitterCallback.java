/*
 * Callback contract for Twitter sign-in through Firebase Auth: success hands over the finished
 * auth task and the FirebaseAuth instance, failure an exception.
 */
package com.dormefen.app.login;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * 트위터 연동모듈 콜백을 위한 interface
 */
public interface CTwitterCallback {
    void onSuccess(Task<AuthResult> task, FirebaseAuth firebaseAuth);
    void onFailure(Exception e);
}
