/*
 * Drives the camera for a CodeScannerView and reads codes from its frames. startPreview and the
 * view's surfaceCreated both lead to onSurfaceReady, which opens the camera only when both have
 * happened. It then starts a DecodeHandler and asks for one preview frame. Each answer comes back
 * on the main thread through resultHandler, goes to the DecodeCallback if it is a success, and
 * then asks for the next frame, so one frame is decoded at a time. releaseResources, called
 * directly or when the surface is destroyed, stops the loop and closes the camera.
 */
package m.client.library.plugin.qr.view.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.DecodeHandler;
import com.google.zxing.client.android.camera.CameraManager;
import com.telletra.spb_android.R;

import java.io.IOException;
import java.util.List;

/**
 * Runs the camera behind a CodeScannerView and reads codes of the given formats (every format unless told) from its
 * frames; each code read goes to the decode callback, and scanning goes on until the preview is released.
 */
public class CodeScanner {

    private static final String TAG = "CodeScanner";

    private final CodeScannerView scannerView;
    /**
     * Bound to the main looper, so decode answers and the DecodeCallback run on the UI thread,
     * whichever thread DecodeHandler decodes on.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            onDecodeAnswer(message);
        }
    };
    private List<BarcodeFormat> formats;
    private DecodeCallback decodeCallback;
    private DecodeHandler decodeHandler;
    /**
     * True from startPreview until releaseResources. It lets a surface that appears later start
     * the camera, and stops one that appears unasked.
     */
    private boolean previewWanted;
    /**
     * Changes only when the camera accepted the flash mode, so it reflects the torch as last
     * applied.
     */
    private boolean flashEnabled;

    public CodeScanner(@NonNull Activity activity, @NonNull CodeScannerView view) {
        scannerView = view;
        // Initialises the camera manager with the application context, not the activity.
        CameraManager.init(activity.getApplication());
        // Links the view back to this scanner so its surface callbacks can start and release the
        // camera.
        view.setCodeScanner(this);
    }

    public void setFormats(@NonNull List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    /** Opens the camera once the view's surface is there and starts reading; again after a code was read. */
    public void startPreview() {
        previewWanted = true;
        // If the surface is not there yet, surfaceCreated calls onSurfaceReady later, so either
        // order of startPreview and surface creation starts the camera.
        if (scannerView.isSurfaceReady()) {
            onSurfaceReady();
        }
    }

    public void releaseResources() {
        previewWanted = false;
        if (decodeHandler != null) {
            // Clearing decodeHandler makes late decode answers be dropped, and lets a later
            // onSurfaceReady start again.
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    /** Torch on or off; a camera without a torch stays as it is. */
    public void setFlashEnabled(boolean enabled) {
        Camera camera = CameraManager.get().camera;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // A null mode list means the camera has no flash, and then nothing changes.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            flashEnabled = enabled;
        }
    }

    void onSurfaceReady() {
        // A non-null decodeHandler means the camera is already running, so a second call cannot
        // open it twice.
        if (!previewWanted || decodeHandler != null) {
            return;
        }
        try {
            CameraManager.get().openDriver(scannerView.getPreviewHolder());
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera not opened", e);
            // The camera stays closed and decodeHandler stays null, so a later startPreview or
            // surface creation can try again.
            return;
        }
        // Started before the first frame request, because that frame is delivered to this handler.
        decodeHandler = DecodeHandler.start(resultHandler, formats, null);
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
    }

    private void onDecodeAnswer(Message message) {
        // Drops answers that arrive after releaseResources.
        if (decodeHandler == null) {
            return;
        }
        if (message.what == R.id.decode_succeeded && decodeCallback != null) {
            decodeCallback.onDecoded((Result) message.obj);
        }
        // Checked again because the callback above may have called releaseResources.
        if (decodeHandler != null) {
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }
}
