/*
 * Runs Naver login and profile lookup through NaverIdLoginSDK behind the SnsService contract.
 * initialize must run before any request: it stores the application context and registers the
 * client id, secret and display name with the SDK. initOnActivity supplies the activity that
 * requestAuthKey uses to start authentication on the UI thread. callbackAuth and callbackProfile
 * are static, so every SHNaver instance shares them, and each new request replaces the callback
 * that pending results go to.
 */
package com.telletra.spb_android.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.NidOAuthLogin;
import com.navercorp.nid.oauth.OAuthLoginCallback;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfileMap;

public class SHNaver extends SnsService {

    private static String OAUTH_CLIENT_ID = "YOUR_NAVER_CLIENT_ID";

    private static String OAUTH_CLIENT_SECRET = "YOUR_NAVER_CLIENT_SECRET";

    private static String OAUTH_CLIENT_NAME = "네이버 아이디로 로그인";
    private Activity mActivity;
    private static ISnsCallback callbackAuth, callbackProfile;
    private static Context mContext;

    private final static String TAG = "SHNaver";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void initOnActivity(Activity activity) {
        mActivity = activity;

    }
    @Override
    public void requestAuthKey(ISnsCallback callback) {
        callbackAuth = callback;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NaverIdLoginSDK.INSTANCE.authenticate(mActivity, oauthLoginCallback);
            }
        });
    }

    /**
     * Reports the login outcome to callbackAuth. Success sends a null response, and the token
     * values read here stay local. Failure and error each become an Exception whose message
     * carries the status or error code and the SDK message.
     */
    private final OAuthLoginCallback oauthLoginCallback = new OAuthLoginCallback() {
        @Override
        public void onSuccess() {
            String accessToken = NaverIdLoginSDK.INSTANCE.getAccessToken();
            String refreshToken = NaverIdLoginSDK.INSTANCE.getRefreshToken();
            String tokenType = NaverIdLoginSDK.INSTANCE.getTokenType();
            long expiresAt = NaverIdLoginSDK.INSTANCE.getExpiresAt();

            if (callbackAuth != null) {
                callbackAuth.onResponse(null);
            }
        }

        @Override
        public void onFailure(int httpStatus, String message) {
            if (callbackAuth != null) {
                // For example, status 401 with message "x" gives "httpStatus=401, message=x".
                callbackAuth.onError(new Exception("httpStatus=" + httpStatus + ", message=" + message));
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            if (callbackAuth != null) {
                callbackAuth.onError(new Exception("errorCode=" + errorCode + ", message=" + message));
            }
        }
    };

    @Override
    public void requestUserProfile(ISnsCallback callback) {
        callbackProfile = callback;
        // Results come back through this callback, and unlike requestAuthKey this call is not
        // posted to the UI thread.
        new NidOAuthLogin().getProfileMap(new NidProfileCallback<NidProfileMap>() {
            @Override
            public void onSuccess(NidProfileMap profileMap) {
                // 프로필 정보에서 id 값을 꺼내 콜백으로 전달
                Object id = (profileMap == null || profileMap.getProfile() == null) ? null : profileMap.getProfile().get("id");
                // A missing map or profile yields a null id, which is still passed to onResponse.
                // The id is sent as the map's object, not converted to a string.
                if (callbackProfile != null) callbackProfile.onResponse(id);
            }

            @Override
            public void onFailure(int http_status, String message) {
                // On failure the error is read from the SDK and handed to the callback.
                String errorCode = NaverIdLoginSDK.INSTANCE.getLastErrorCode().getCode();
                String errorDescription = NaverIdLoginSDK.INSTANCE.getLastErrorDescription();
                // The http_status and message passed in are ignored; the SDK's last error code and
                // description are used instead.
                if (callbackProfile != null) callbackProfile.onError(new Exception("errorCode=" + errorCode + ", message=" + errorDescription));
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors go through onFailure, so both cases report the same SDK last-error text.
                onFailure(errorCode, message);
            }
        });
    }


    public void invokeUserInfoResponse(String result, long id) {

        // Commas become line breaks so that each field logs on its own line, and the id then goes
        // to callbackProfile as a decimal string.
        String text = "\nresult = " + result.replaceAll(",", "\n");

        String text2 = "\nresult.getId() = " + id;

        Log.d(TAG, "\n \n===================================="
                + text + text2 + "\n====================================");

        if (callbackProfile != null){
            callbackProfile.onResponse(id + "");
        }
    }


    @Override
    public void onDestroy() {
    }

    @Override
    public void initialize(Application applicationContext) {
        mContext = applicationContext.getApplicationContext();
        NaverIdLoginSDK.INSTANCE.initialize(mContext, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME);
    }
}
