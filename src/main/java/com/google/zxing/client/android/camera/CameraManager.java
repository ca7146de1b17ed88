/*
 * Holds the scanner's camera as a process-wide singleton: init creates it once, and get returns
 * it, null until init. openDriver opens the camera on a surface and closeDriver stops and releases
 * it. startPreview and stopPreview toggle previewing, and frames can only be requested while it is
 * on. Each requestPreviewFrame installs a one-shot callback that passes exactly the next frame to
 * the given handler, so a caller receives frames one at a time by asking again.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The scanners' one camera: opens it on a preview surface, starts and stops the preview, and hands one preview frame
 * at a time to whoever asks (the decode thread).
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	/** Open between openDriver and closeDriver; the screens reach the flash through its parameters. */
	public Camera camera;
	private boolean previewing;
	private final FrameCallback frameCallback = new FrameCallback();

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open opens the first back-facing camera and returns null when there is none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();
			// getSupportedFlashModes is null on devices without a flash, and off is set only where
			// the device lists it.
			if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Stops the preview first, so any frame request still pending is dropped before
			// release.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		// Does nothing before openDriver or when already previewing, so repeated calls don't
		// restart the preview.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the handler first means a frame already on its way is dropped in
			// onPreviewFrame.
			frameCallback.handler = null;
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message what: obj = the NV21 bytes, arg1 x arg2 = their size. */
	public void requestPreviewFrame(Handler handler, int what) {
		// Ignored when the preview isn't running; in that case no frame, and so no answer, comes
		// back.
		if (camera != null && previewing) {
			frameCallback.what = what;
			frameCallback.handler = handler;
			// A one-shot callback fires once. A second request before the frame arrives only
			// replaces handler and what.
			camera.setOneShotPreviewCallback(frameCallback);
		}
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The crop covers the whole frame, unmirrored.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}

	private static final class FrameCallback implements Camera.PreviewCallback {
		/**
		 * Volatile because requestPreviewFrame and stopPreview write these fields while the camera
		 * may call onPreviewFrame on another thread.
		 */
		volatile Handler handler;
		volatile int what;

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler target = handler;
			if (target != null && data != null) {
				// Cleared before sending, so a stray second callback cannot deliver the same
				// request twice.
				handler = null;
				Camera.Size size = camera.getParameters().getPreviewSize();
				// Width and height come from the current preview size and travel as arg1 and arg2,
				// with the bytes as obj.
				target.obtainMessage(what, size.width, size.height, data).sendToTarget();
			}
		}
	}
}
