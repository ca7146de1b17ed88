/*
 * Decodes preview frames on a dedicated HandlerThread and reports each outcome to the handler
 * given to start. start creates the thread and a handler bound to its looper. The camera then
 * delivers frames here as R.id.decode, and each is read by one reused reader whose hints are set
 * once from the formats and character set. Every frame produces exactly one answer, success or
 * failure, and that answer drives the caller's next request.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.telletra.spb_android.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes preview frames on its own thread. Each R.id.decode frame answers the result handler with
 * R.id.decode_succeeded (obj = the Result, data "barcode_bitmap" = the frame in grey) or R.id.decode_failed;
 * R.id.quit ends the thread.
 */
public final class DecodeHandler extends Handler {

	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler resultHandler;
	/**
	 * Reused across frames and only used on this thread; the reset after each frame clears state
	 * left by decodeWithState.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	private DecodeHandler(Looper looper, Handler resultHandler, Collection<BarcodeFormat> formats, String characterSet) {
		super(looper);
		this.resultHandler = resultHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// Null or empty formats leave POSSIBLE_FORMATS out, so the reader tries every format it
		// supports. A null characterSet leaves the text encoding to the reader.
		if (formats != null && !formats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	/** Starts a decode thread whose answers go to resultHandler; null formats read every format. */
	public static DecodeHandler start(Handler resultHandler, Collection<BarcodeFormat> formats, String characterSet) {
		HandlerThread thread = new HandlerThread("decode");
		thread.start();
		// getLooper waits until the started thread has prepared its looper, so the handler can be
		// built at once.
		return new DecodeHandler(thread.getLooper(), resultHandler, formats, characterSet);
	}

	/** Ends the thread and waits for it, so that no answer follows. */
	public void quitSynchronously() {
		// Queued behind any frame already waiting, so a decode in progress finishes first. quit
		// then ends the loop and drops anything left.
		Message.obtain(this, R.id.quit).sendToTarget();
		try {
			// Waits at most 500 ms. An interrupt is set again on the calling thread instead of
			// being lost.
			getLooper().getThread().join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Answers sent before the thread stopped may still sit in the result queue; removing them
		// keeps them from being handled.
		resultHandler.removeMessages(R.id.decode_succeeded);
		resultHandler.removeMessages(R.id.decode_failed);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			// arg1 and arg2 carry the frame's width and height, as requestPreviewFrame sends them.
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			getLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		// The source spans the whole frame: a 640x480 frame is read in full, not through a cropped
		// window.
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			// HybridBinarizer turns luminance into black and white. A frame with no readable code
			// throws ReaderException and leaves result null.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Runs in finally, so a failed frame leaves nothing behind for the next one.
			reader.reset();
		}
		if (result == null) {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
			return;
		}
		Message message = Message.obtain(resultHandler, R.id.decode_succeeded, result);
		Bundle bundle = new Bundle();
		// The thumbnail is rendered as ARGB pixels from luminance alone, which is why the bitmap
		// is grey.
		bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
				source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
		message.setData(bundle);
		message.sendToTarget();
	}
}
