/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/** Logging out ends the session whatever the answer, so both answers end in onCompleteLogout. */
public abstract class LogoutResponseCallback extends ResponseCallback<Long> {
    public abstract void onCompleteLogout();

    @Override
    public void onFailure(ErrorResult errorResult) {
        onCompleteLogout();
    }

    @Override
    public void onSuccess(Long result) {
        onCompleteLogout();
    }
}
