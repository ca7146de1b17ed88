/*
 * Test helpers that act the user's part in front of a scanner screen. qrImage renders text as a QR
 * PNG, surfaceShows fires the preview's surface callbacks, and holdUp gives the picture to
 * CameraStandIn.show. holdUp then pumps the main looper until the screen finishes, and in finally
 * it always passes null, so no later scan keeps receiving the old picture.
 */
package com.google.zxing.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.camera.CameraStandIn;

/** What the user does in front of a scanner: makes a QR picture, lets the preview surface appear, holds it up. */
public final class Scans {
    private Scans() {
    }

    /** A PNG of a QR code holding text, made with zxing's encoder. */
    public static File qrImage(String text) throws WriterException, IOException {
        // The encoder fills a 240 by 240 matrix. A set bit becomes a black pixel (0) and a clear
        // bit a white one (0xFFFFFF).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        // The file is deleted when the JVM exits, so repeated calls leave no images behind after
        // the run.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The system creates the surface of a preview once it shows. */
    public static void surfaceShows(SurfaceView preview) {
        // Each registered callback gets surfaceCreated with the view's own holder.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    /** Holds the QR picture before the camera until the screen has finished (at most 10 s). */
    public static void holdUp(String text, Activity screen) throws Exception {
        CameraStandIn.show(qrImage(text));
        try {
            waitFor(screen::isFinishing);
        } finally {
            CameraStandIn.show(null);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // There are up to 200 rounds, each sleeping 50 ms of real time and then advancing the main
        // looper by 100 ms, so at most about 10 s of real time. The loop stops at the first true,
        // and otherwise ends without failing, so callers must check the outcome themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
