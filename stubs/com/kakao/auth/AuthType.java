/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK, KAKAO_ACCOUNT, KAKAO_LOGIN_ALL
}
