/*
 * Stand-in for the Naver login SDK (com.navercorp.nid), a sign-in service that can't be had here. Only the members
 * the app calls. It must be initialized with the client settings first. The Naver account of this device is the
 * static field account (its profile fields, "id" among them): when it is set, authenticate signs it in with fresh
 * tokens; when it is null the user cancelled and onFailure is called; without initialize, onError.
 */
package com.navercorp.nid;

import android.app.Activity;
import android.content.Context;

import com.navercorp.nid.oauth.NidOAuthErrorCode;
import com.navercorp.nid.oauth.OAuthLoginCallback;

import java.util.Map;
import java.util.UUID;

public class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    /** The profile of the Naver account signed in on this device; null: the user cancels the sign-in. */
    public static Map<String, Object> account;

    private String clientId;
    private String accessToken, refreshToken, tokenType;
    private long expiresAt;
    private NidOAuthErrorCode lastErrorCode = NidOAuthErrorCode.NONE;
    private String lastErrorDescription = "";

    /**
     * Only clientId is kept, and only to tell an initialized SDK from one that is not;
     * clientSecret and clientName are ignored, whereas the SDK uses them to request tokens.
     */
    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    /**
     * Answers at once, before returning, whereas the SDK opens a sign-in screen and calls back
     * later.
     */
    public void authenticate(Activity activity, OAuthLoginCallback callback) {
        accessToken = refreshToken = tokenType = null;
        if (clientId == null) {
            fail(NidOAuthErrorCode.NOT_INITIALIZED, "the SDK is not initialized");
            callback.onError(-1, lastErrorDescription);
        } else if (account == null) {
            fail(NidOAuthErrorCode.CLIENT_USER_CANCEL, "the user cancelled the sign-in");
            callback.onFailure(0, lastErrorDescription);
        } else {
            lastErrorCode = NidOAuthErrorCode.NONE;
            lastErrorDescription = "";
            accessToken = UUID.randomUUID().toString();
            refreshToken = UUID.randomUUID().toString();
            tokenType = "bearer";
            expiresAt = System.currentTimeMillis() / 1000 + 3600;
            callback.onSuccess();
        }
    }

    private void fail(NidOAuthErrorCode code, String description) {
        lastErrorCode = code;
        lastErrorDescription = description;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public NidOAuthErrorCode getLastErrorCode() {
        return lastErrorCode;
    }

    public String getLastErrorDescription() {
        return lastErrorDescription;
    }
}
