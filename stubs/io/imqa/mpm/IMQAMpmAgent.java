/*
 * Stand-in for the IMQA monitoring SDK's agent (io.imqa.mpm), a vendor SDK outside the reachable registries.
 * Monitoring only: it records nothing and changes nothing, so the app runs as it would without a collector.
 */
package io.imqa.mpm;

import android.app.Activity;

public class IMQAMpmAgent {
    private static final IMQAMpmAgent INSTANCE = new IMQAMpmAgent();

    public static IMQAMpmAgent getInstance() {
        return INSTANCE;
    }

    /** Marks the start of a screen's render measurement; nothing is measured here. */
    public void startRender(Activity activity, String phase) {
    }
}
