/*
 * Per-session values in the "nlogger_session" preferences; init() clears every key there, so
 * nothing from an earlier session remains.
 */
package com.zenrerix.nlogger.storage;

import android.content.Context;

/**
 * Values of one session (the user id, the inflow): each init() starts a new session.
 */
public class SessionStorage extends Storage {

    public SessionStorage(final Context context) {
        super(context, Type.SESSION);
    }

    public void init() {
        preferences.edit().clear().apply();
    }
}
