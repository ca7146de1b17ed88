/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
