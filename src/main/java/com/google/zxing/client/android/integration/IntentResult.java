/*
 * Holds one scan's contents, set once through the package-private constructor that
 * IntentIntegrator calls, and never changed afterwards.
 */
package com.google.zxing.client.android.integration;

/** A scan's answer: the text the code held, null when nothing was scanned. */
public final class IntentResult {

	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
