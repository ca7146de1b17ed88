/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.auth;

import android.content.Context;

/** What the app hands the SDK at init: its context and the ways it lets users sign in. */
public abstract class KakaoAdapter {
    public abstract Context getApplicationContext();

    public AuthType[] getAuthTypes() {
        return new AuthType[] {AuthType.KAKAO_ACCOUNT};
    }
}
