/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static synchronized void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    public static KakaoAdapter getAdapter() {
        if (adapter == null) {
            throw new IllegalStateException("KakaoSDK.init was not called");
        }
        return adapter;
    }
}
