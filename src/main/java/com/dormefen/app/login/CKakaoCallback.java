/*
 * Callback contract for Kakao login, mirroring the profile-request outcomes: profile, failure,
 * closed session, not signed up or an exception.
 */
package com.dormefen.app.login;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.model.UserProfile;

/**
 * 카카오 연동모듈 콜백을 위한 interface
 */
public interface CKakaoCallback {
    void onSuccess(UserProfile userProfile);
    void onFailure(ErrorResult errorResult);
    void onSessionClosed(ErrorResult errorResult);
    void onNotSignedUp();
    void onError(Exception exception);
}
