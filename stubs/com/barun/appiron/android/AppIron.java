/*
 * Stand-in for the AppIron app-integrity SDK, whose check runs against the vendor's server, which can't be had.
 * Like a licence server that can't be reached, it always refuses: authenticateApp throws an AppIronException.
 */
package com.barun.appiron.android;

import android.content.Context;

public class AppIron {
    /** The code of the refusal: no integrity server is there to vouch for the app. */
    public static final int ERROR_NO_SERVER = 9000;

    private static AppIron instance;

    public static synchronized AppIron getInstance(Context context) {
        if (instance == null) {
            instance = new AppIron();
        }
        return instance;
    }

    /** Always refuses. */
    public AppIronResult authenticateApp(String url, int timeout) throws AppIronException {
        throw new AppIronException(ERROR_NO_SERVER, "integrity check refused: no AppIron server for " + url);
    }
}
