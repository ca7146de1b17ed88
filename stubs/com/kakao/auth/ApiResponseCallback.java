/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.auth;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class ApiResponseCallback<T> extends ResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public void onNotSignedUp() {
        onFailure(new ErrorResult(-101, "not signed up"));
    }

    /** Callers that don't handle failures hear them as a closed session. */
    @Override
    public void onFailure(ErrorResult errorResult) {
        onSessionClosed(errorResult);
    }
}
