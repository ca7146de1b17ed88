/*
 * Finishes the given activity when a dialog it listens to is cancelled, or when it is run as a
 * posted Runnable; both paths end in run.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes the screen when its dialog is cancelled, or when run. */
public final class FinishListener implements DialogInterface.OnCancelListener, Runnable {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	@Override
	public void run() {
		activityToFinish.finish();
	}
}
