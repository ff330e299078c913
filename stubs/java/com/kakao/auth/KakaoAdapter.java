// Stand-in for Kakao SDK v1 com.kakao.auth.KakaoAdapter: the app's subclass is handed to KakaoSDK.init.
package com.kakao.auth;

public abstract class KakaoAdapter {
}
