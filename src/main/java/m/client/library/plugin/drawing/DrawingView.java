/*
 * A custom View that records touch input into one Path and paints it over a white fill and an
 * optional background bitmap. The drawing activities read the result with picture().
 */
package m.client.library.plugin.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A canvas for pen strokes, blank or over a picture; picture() gives what is drawn. */
public class DrawingView extends View {
    /**
     * All strokes share this path. Each touch-down starts a new subpath, so earlier strokes stay
     * on the canvas.
     */
    private final Path path = new Path();
    private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap background;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pen.setColor(Color.BLACK);
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeWidth(6);
    }

    public void setPicture(Bitmap picture) {
        background = picture;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else {
            // Move, up and cancel events all extend the line to the touch point.
            path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (background != null) {
            // The bitmap is stretched to the view bounds, so its aspect ratio is not kept.
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        canvas.drawPath(path, pen);
    }

    public Bitmap picture() {
        // At least 1x1, because createBitmap rejects a zero size, which happens before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
