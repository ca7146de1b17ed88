/*
 * Stand-in for the Kakao login SDK's UserApiClient (com.kakao.sdk.user), a sign-in service that can't be had here.
 * Only the members the app calls. The account that KakaoTalk holds on this device is the static field account:
 * when it is set, loginWithKakaoTalk signs it in with a fresh token and me() answers its profile; when it is null
 * the user cancelled the sign-in and both report an error.
 */
package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();

    /** The account signed in to KakaoTalk on this device; null: the user cancels the sign-in. */
    public static User account;

    private OAuthToken token;

    public static UserApiClient getInstance() {
        return instance;
    }

    /**
     * context is ignored and the callback runs before this call returns, whereas the SDK opens
     * KakaoTalk and answers later.
     */
    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        token = account == null ? null : new OAuthToken(UUID.randomUUID().toString());
        if (token == null) {
            callback.invoke(null, new IllegalStateException("KakaoTalk sign-in cancelled by the user"));
        } else {
            callback.invoke(token, null);
        }
    }

    public void me(Function2<User, Throwable, Unit> callback) {
        if (token == null) {
            callback.invoke(null, new IllegalStateException("not signed in"));
        } else {
            callback.invoke(account, null);
        }
    }
}
