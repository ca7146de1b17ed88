/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in session. The Kakao account signed in on this device is deviceAccount: open() signs it in at once
 * (a fresh token of 12 hours) and tells the callbacks; when it is null the user cancelled and open() fails.
 */
public class Session {
    private static final Session current = new Session();
    public static MeV2Response deviceAccount;

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private MeV2Response user;
    private long expiresAt;

    public static Session getCurrentSession() {
        return current;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Unlike the SDK, where open starts a login screen and the callbacks hear the outcome later,
     * this stub signs in and calls them before it returns, on the caller's thread.
     */
    public void open(AuthType authType, Activity activity) {
        KakaoSDK.getAdapter();
        List<ISessionCallback> listeners;
        synchronized (this) {
            user = deviceAccount;
            expiresAt = System.currentTimeMillis() + 12 * 3600 * 1000L;
            listeners = new ArrayList<>(callbacks);
        }
        for (ISessionCallback callback : listeners) {
            if (user != null) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException("user cancelled " + authType + " login"));
            }
        }
    }

    /** Sign-in happens in open(), so no activity result belongs to the session. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public synchronized boolean isOpened() {
        return user != null && System.currentTimeMillis() < expiresAt;
    }

    public synchronized MeV2Response getUser() {
        return isOpened() ? user : null;
    }

    public synchronized long getExpiresInMillis() {
        return Math.max(0, expiresAt - System.currentTimeMillis());
    }

    public synchronized void close() {
        user = null;
        expiresAt = 0;
    }
}
