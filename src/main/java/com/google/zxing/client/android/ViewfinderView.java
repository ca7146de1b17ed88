/*
 * Draws over the camera preview a centred square, three quarters of the shorter side. Outside the
 * square goes the mask color and on its edge a 4 px border; once a result bitmap is set, that
 * bitmap is stretched into the same square instead. Both setters invalidate, so onDraw picks up
 * the new state. paint and frame are reused across draws.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telletra.spb_android.R;

/**
 * Laid over the camera preview: a frame to aim the code into, with the rest dimmed; once a code is read, the frame
 * that held it.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// A 1080x1920 view gives side 810 and the frame (135, 555) to (945, 1365). It is
		// recomputed on every draw, so it follows size changes.
		int width = getWidth(), height = getHeight(), side = Math.min(width, height) * 3 / 4;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
		if (resultBitmap != null) {
			// The null source rect scales the whole bitmap into the frame, and the mask and border
			// are skipped.
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.viewfinder_mask));
		// Four rects: above and below the full width, then left and right between the frame's top
		// and bottom, so no mask area is painted twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.viewfinder_frame));
		canvas.drawRect(frame, paint);
	}

	/** Back to the live frame. */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/** Shows the picture the code was read from in place of the live frame. */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
