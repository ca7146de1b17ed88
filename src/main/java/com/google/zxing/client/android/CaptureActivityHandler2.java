/*
 * Runs the scan loop on the main thread, between the camera and the background DecodeHandler. Each
 * round asks the camera for one preview frame, which goes to the decoder, and the decoder's answer
 * comes back here. A failure starts the next round; a success stops the loop and passes the result
 * and its bitmap to the activity. The decoding flag is the loop's only state: it is set when a
 * round starts and cleared on success or shutdown, so late answers neither restart the loop nor
 * run it twice.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.telletra.spb_android.R;

import java.util.Vector;

/**
 * CaptureActivity4's main-thread handler: starts the preview and the decode thread, asks for frames until one
 * decodes, hands the result to the screen and, on R.id.return_scan_result, returns the result intent and finishes.
 */
public final class CaptureActivityHandler2 extends Handler {

	private final CaptureActivity4 activity;
	private final DecodeHandler decodeHandler;
	/**
	 * True while a frame request or its decode is in flight.
	 */
	private boolean decoding;

	CaptureActivityHandler2(CaptureActivity4 activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Bound to the main looper, so answers from the decode thread are handled on the main
		// thread, whichever thread builds this.
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeHandler = DecodeHandler.start(this, decodeFormats, characterSet);
		// The decode thread must exist and the preview must be running before the first request,
		// because requestPreviewFrame does nothing unless the camera is previewing.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// Ends the loop; a later restart_preview can then start a new one.
			decoding = false;
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP));
		} else if (message.what == R.id.decode_failed && decoding) {
			// Reached only while decoding, so a failure that arrives after success or shutdown
			// asks for no more frames.
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		} else if (message.what == R.id.return_scan_result) {
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
		}
	}

	public void quitSynchronously() {
		// Cleared first, so a decode_failed handled during shutdown requests no further frame.
		// stopPreview then drops any frame request still pending.
		decoding = false;
		CameraManager.get().stopPreview();
		decodeHandler.quitSynchronously();
		// Answers posted before the decode thread stopped are discarded, so none reach the
		// activity after shutdown.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// Keeps a second restart_preview from starting a parallel request while a round is in
		// flight.
		if (!decoding) {
			decoding = true;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}
}
