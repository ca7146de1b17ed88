/*
 * Keeps at most one delayed finish pending on the main looper. Every call restarts it, and it
 * stays pending only while the activity is resumed.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scanner after five minutes without a scan while it is in front, so the camera isn't left running. */
final class InactivityTimer {

	/**
	 * 5 x 60 x 1000 = 300000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;
	private boolean resumed;

	InactivityTimer(Activity activity) {
		finisher = new FinishListener(activity);
	}

	void onActivity() {
		// Removing first means at most one finish is ever queued. When paused or shut down nothing
		// is reposted, so the timer stays off until onResume.
		handler.removeCallbacks(finisher);
		if (resumed) {
			handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
		}
	}

	void onResume() {
		resumed = true;
		onActivity();
	}

	void onPause() {
		resumed = false;
		onActivity();
	}

	void shutdown() {
		onPause();
	}
}
