/*
 * Runs Kakao login and profile lookup through the Kakao user SDK behind the SnsService contract.
 * initOnActivity must run first, because requestAuthKey posts the login to mActivity's UI thread
 * and a null activity fails there. Both requestAuthKey and requestUserProfile store their callback
 * in the same callbackProfile field, so a later request replaces the callback that an earlier
 * pending request will report to. A login result arrives as the token's string form, and a profile
 * result arrives as the member id string through invokeUserInfoResponse.
 */
package com.telletra.spb_android.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

public class SHKakao extends SnsService {
    private static final String TAG = "SHKakao";

    private SessionCallback mCallback;
    private Activity mActivity;
    private ISnsCallback callbackProfile, callbackAuth;

    @Override
    public void initialize(Application applicationContext) {
    }

    @Override
    public void initOnActivity(Activity activity) {
        mCallback = new SessionCallback();
        mActivity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    /***
     * 카카오톡으로 로그인을 진행하고, 성공하면 토큰 정보를 콜백으로 전달한다.
     */
    @Override
    public void requestAuthKey(ISnsCallback callback) {
        callbackProfile = callback;
        // Runs the login on the activity's UI thread, whichever thread calls requestAuthKey.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Function2<OAuthToken, Throwable, Unit> loginCallback = (oAuthToken, error) -> {
                    // On error a toast is shown and the callback gets the error.
                    if (error != null) {
                        Toast.makeText(mActivity, "카카오톡을 확인해 주세요.", Toast.LENGTH_SHORT).show();
                        callbackProfile.onError(new Exception(error));
                    } else if (oAuthToken != null) {
                        // The token is handed over as its toString text, not as the OAuthToken
                        // object.
                        callbackProfile.onResponse(oAuthToken + "");
                    }
                    return null;
                };

                // The SDK reports the login outcome through loginCallback.
                UserApiClient.getInstance().loginWithKakaoTalk(mActivity, loginCallback);
            }
        });
    }

    private void redirectLoginActivity() {
    }

    private void requestMe() {

        UserApiClient.getInstance().me(new Function2<User, Throwable, Unit>() {
            @Override
            public Unit invoke(User user, Throwable throwable) {
                if (user != null) {

                    String nickname = user.getKakaoAccount().getProfile().getNickname();
                    String profileUrl = user.getKakaoAccount().getProfile().getThumbnailImageUrl();
                    long id = user.getId();
                }
                return null;
            }
        });
    }

    @Override
    public void requestUserProfile(ISnsCallback callback) {
        SHLog.d(TAG, "requestUserProfile()");
        callbackProfile = callback;
        // A null callback skips the request entirely, since there would be nowhere to deliver the
        // result.
        if (callbackProfile != null) {
            UserApiClient.getInstance().me((user, throwable) -> {
                if (throwable != null) {
                    Log.e(TAG, "사용자 정보 요청 실패", throwable);
                    callbackProfile.onError(new Exception(throwable));
                } else {
                    Log.i(TAG, "로그인 완료");
                    Log.i(TAG, user.toString());
                    {
                        Log.i(TAG, "사용자 정보 요청 성공" +
                                "\n회원번호: " + user.getId() +
                                "\n이메일: " + user.getKakaoAccount().getEmail());
                        Log.i(TAG, "사용자 계정" + user.getKakaoAccount());
                        // On success the full user text is logged, and only the numeric member id
                        // reaches the callback.
                        invokeUserInfoResponse(user.toString(), user.getId());
                    }

                }
                return null;
            });
        }
    }


    // 사용자 정보 결과를 로그로 출력하고 회원번호를 콜백으로 전달
    public void invokeUserInfoResponse(String result, long id) {

        // Commas become line breaks so that each field of the user text logs on its own line.
        String text = "\nresult = " + result.replaceAll(",", "\n");

        String text2 = "\nresult.getId() = " + id;

        Log.d(TAG, "\n \n====================================" + text + text2 + "\n====================================");

        if (callbackProfile != null) {
            // The id is sent as a decimal string, so id 12345 becomes "12345".
            callbackProfile.onResponse(id + "");
        }
    }



    // 세션에 대한 콜백 클래스
    private class SessionCallback {
    }
}
