package com.dormefen.app.login;

import com.kakao.auth.KakaoAdapter;

/**
 * The app's adapter for KakaoSDK.init (GlobalApplication.onCreate).
 */
public class KakaoSDKAdapter extends KakaoAdapter {
}
