// Stand-in for the Kakao SDK v1 entry point (com.kakao.auth.KakaoSDK): keeps the app's adapter;
// Session.getCurrentSession() needs init to have run, as the callers' try/catch around it expects.
package com.kakao.auth;

public final class KakaoSDK {
    private static KakaoAdapter adapter;

    private KakaoSDK() {}

    public static synchronized void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    static synchronized KakaoAdapter getAdapter() {
        return adapter;
    }
}
