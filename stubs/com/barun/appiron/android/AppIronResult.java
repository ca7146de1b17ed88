/*
 * Stand-in for the AppIron SDK's result of a passed check (see AppIron: the stand-in never passes one).
 */
package com.barun.appiron.android;

public class AppIronResult {
    private final String sessionId;
    private final String token;

    public AppIronResult(String sessionId, String token) {
        this.sessionId = sessionId;
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}
