/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.auth.network.response;

public class AccessTokenInfoResponse {
    private final long userId;
    private final long expiresInMillis;

    public AccessTokenInfoResponse(long userId, long expiresInMillis) {
        this.userId = userId;
        this.expiresInMillis = expiresInMillis;
    }

    public long getUserId() {
        return userId;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }
}
