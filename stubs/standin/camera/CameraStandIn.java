/*
 * Stand-in for the phone's camera sensor, which the JVM host doesn't have. Robolectric's android.hardware.Camera opens,
 * keeps its parameters and the preview callback that the app sets, but never takes a picture. This plays the sensor:
 * show(file) points it at an image file; while the app's camera (CameraManager.get().camera) is previewing, it turns
 * the picture into an NV21 frame of the preview size (the picture's grey levels, scaled to fit) and hands it to the
 * preview callback that the app registered, about ten frames a second, as the hardware does.
 */
package standin.camera;

import android.hardware.Camera;

import com.google.zxing.client.android.camera.CameraManager;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * show() loads the picture and starts a single daemon thread the first time it is called. run()
 * then checks every 100 ms and, only while the shadow reports a running preview, uses reflection
 * to pass the output of frame() to the app's preview callback.
 */
public final class CameraStandIn {
    private static volatile BufferedImage picture;
    private static Thread sensor;

    private CameraStandIn() {
    }

    /** Points the camera at the picture in this file (PNG, JPEG, ...); null covers the lens. */
    public static synchronized void show(File image) throws IOException {
        picture = image == null ? null : ImageIO.read(image);
        if (sensor == null) {
            sensor = new Thread(CameraStandIn::run, "camera-stand-in");
            sensor.setDaemon(true);
            sensor.start();
        }
    }

    private static void run() {
        while (true) {
            try {
                Thread.sleep(100);
                CameraManager manager = CameraManager.get();
                Camera camera = manager == null ? null : manager.camera;
                BufferedImage shown = picture;
                if (camera != null && shown != null) {
                    Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class)
                            .invoke(null, camera);
                    if ((Boolean) shadow.getClass().getMethod("isPreviewing").invoke(shadow)) {
                        Camera.Size size = camera.getParameters().getPreviewSize();
                        shadow.getClass().getMethod("invokePreviewCallback", byte[].class)
                                .invoke(shadow, (Object) frame(shown, size.width, size.height));
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (ReflectiveOperationException | RuntimeException e) {
                // the camera was released between two frames: the next round looks again
            }
        }
    }

    /** NV21: width x height luminance bytes, then the chroma plane at grey (128). */
    static byte[] frame(BufferedImage image, int width, int height) {
        BufferedImage grey = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = grey.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
        int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
        g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
        g.dispose();
        byte[] frame = new byte[width * height * 3 / 2];
        grey.getRaster().getDataElements(0, 0, width, height, frame);
        // A real sensor sends colour in this plane, but here it is always neutral, so the app only
        // ever gets grey frames.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }
}
