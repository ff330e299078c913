// Stand-in for Kakao SDK v1 com.kakao.auth.ISessionCallback (told when Session opens or fails to open).
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
