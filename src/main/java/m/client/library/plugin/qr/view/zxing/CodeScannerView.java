/*
 * The scanner's view: a full-size SurfaceView with the aiming frame drawn over it. The frame has
 * the width:height ratio that was set. The view tells its CodeScanner when the surface is created
 * or destroyed.
 */
package m.client.library.plugin.qr.view.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The scanner's view: the camera preview with the aiming frame over it (of the given width:height ratio, the rest
 * dimmed, with a guide line across it on demand). Its preview surface tells the CodeScanner when it can show the camera.
 */
public class CodeScannerView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView previewView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float frameAspectRatioWidth = 1f;
    private float frameAspectRatioHeight = 1f;
    private boolean frameGuideLine;
    private CodeScanner scanner;
    private boolean surfaceReady;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewView = new SurfaceView(context);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Lets the view's own drawing run.
        setWillNotDraw(false);
        previewView.getHolder().addCallback(this);
    }

    public void setFrameAspectRatioWidth(float ratioWidth) {
        frameAspectRatioWidth = ratioWidth;
        invalidate();
    }

    public void setFrameAspectRatioHeight(float ratioHeight) {
        frameAspectRatioHeight = ratioHeight;
        invalidate();
    }

    /** Draws a line across the frame to aim at. */
    public void setFrameGuideLine(boolean guideLine) {
        frameGuideLine = guideLine;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the dim bands and frame lie over the camera preview.
        super.dispatchDraw(canvas);
        int width = getWidth(), height = getHeight();
        // Largest frame of the set ratio that fits in 75% of each side. Example: a 1000x2000 view
        // with ratio 1:1 gives scale min(750, 1500) = 750, so the frame is 750x750, left 125, top
        // 625, right 875, bottom 1375.
        float scale = Math.min(width * 0.75f / frameAspectRatioWidth, height * 0.75f / frameAspectRatioHeight);
        float left = (width - frameAspectRatioWidth * scale) / 2, top = (height - frameAspectRatioHeight * scale) / 2;
        float right = width - left, bottom = height - top;
        paint.setColor(0x77000000);
        // Top and bottom bands span the full width, and the side bands only span from top to
        // bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
        if (frameGuideLine) {
            paint.setColor(Color.RED);
            // The guide line lies across the vertical middle of the frame.
            canvas.drawLine(left, (top + bottom) / 2, right, (top + bottom) / 2, paint);
        }
    }

    void setCodeScanner(CodeScanner codeScanner) {
        scanner = codeScanner;
    }

    SurfaceHolder getPreviewHolder() {
        return previewView.getHolder();
    }

    boolean isSurfaceReady() {
        return surfaceReady;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (scanner != null) {
            // Starts the camera only if startPreview was already asked for; otherwise startPreview
            // does it later.
            scanner.onSurfaceReady();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (scanner != null) {
            // Also clears the scanner's wish to preview, so after the surface comes back
            // startPreview must be called again.
            scanner.releaseResources();
        }
    }
}
