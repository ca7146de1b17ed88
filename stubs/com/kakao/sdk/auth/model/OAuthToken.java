/* Stand-in for the Kakao login SDK's OAuthToken (com.kakao.sdk.auth.model): the token a sign-in gives. */
package com.kakao.sdk.auth.model;

public class OAuthToken {
    private final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "OAuthToken(accessToken=" + accessToken + ")";
    }
}
