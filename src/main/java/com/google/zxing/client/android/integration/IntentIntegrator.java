/*
 * Turns an activity result into a scan answer. parseActivityResult returns null for any other
 * request code, reads the SCAN_RESULT extra when the result is RESULT_OK with an intent, and
 * otherwise gives an answer whose contents are null.
 */
package com.google.zxing.client.android.integration;

import android.app.Activity;
import android.content.Intent;

/** Reads a scanner screen's answer to a scan request (request code 0x0BA7C0DE). */
public final class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0BA7C0DE; // 195543262

	private IntentIntegrator() {
	}

	/**
	 * The scan's answer, or null when the result is not one of a scan request. A cancelled scan gives an answer
	 * without contents.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
		}
		return new IntentResult(null);
	}
}
