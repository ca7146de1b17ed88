/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.auth;

import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;

public class AuthService {
    private static final AuthService instance = new AuthService();

    public static AuthService getInstance() {
        return instance;
    }

    /**
     * Unlike the SDK, which asks Kakao's server for the token info, this stub answers at once from
     * the local session.
     */
    public void requestAccessTokenInfo(ApiResponseCallback<AccessTokenInfoResponse> callback) {
        Session session = Session.getCurrentSession();
        if (session.getUser() == null) {
            callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
        } else {
            callback.onSuccess(new AccessTokenInfoResponse(session.getUser().getId(), session.getExpiresInMillis()));
        }
    }
}
