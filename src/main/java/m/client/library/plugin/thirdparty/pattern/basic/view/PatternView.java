/*
 * A 3x3 dot grid that records the cells a finger passes over, in order and each only once. When
 * the finger lifts it hands a copy of the list to the listener. Between touches it keeps showing
 * the last drawing, in red if clearPattern(true) was called, and a new touch erases it.
 */
package m.client.library.plugin.thirdparty.pattern.basic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A 3x3 grid of dots; a finger drawn across them gives the cells it touched (0..8, row by row) when it lifts. */
public class PatternView extends View {
    public interface OnPatternListener {
        void onPatternDetected(List<Integer> pattern);
    }

    private final List<Integer> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    /**
     * Red state set by clearPattern(true) and reset by the next ACTION_DOWN.
     */
    private boolean wrong;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Clears the drawing; wrong shows the last pattern in the error colour until the next touch. */
    public void clearPattern(boolean wrong) {
        this.wrong = wrong;
        if (!wrong) {
            pattern.clear();
        }
        invalidate();
    }

    private float centerX(int cell) {
        // Column is cell % 3 and row is cell / 3. Example: cell 5 in a 300x300 view has its centre
        // at x = 2.5*100 = 250 and y = 1.5*100 = 150.
        return (cell % 3 + 0.5f) * getWidth() / 3;
    }

    private float centerY(int cell) {
        return (cell / 3 + 0.5f) * getHeight() / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch drops the old drawing and its red state.
            pattern.clear();
            wrong = false;
        }
        // A hit radius of 1/8 of the shorter side is half the spacing of the dot centres. In a 300
        // px view that is 37.5 px against 100 px spacing, so hit areas never overlap.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        for (int cell = 0; cell < 9; cell++) {
            if (!pattern.contains(cell) && Math.hypot(event.getX() - centerX(cell), event.getY() - centerY(cell)) < radius) {
                pattern.add(cell);
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !pattern.isEmpty() && listener != null) {
            // A copy, so a listener that keeps the list is not affected when the next touch clears
            // it.
            listener.onPatternDetected(new ArrayList<>(pattern));
        }
        invalidate();
        // Claiming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int drawn = wrong ? Color.RED : Color.rgb(0, 150, 136);
        paint.setColor(drawn);
        // Joins consecutive cells in the order they were touched.
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)), centerX(pattern.get(i)), centerY(pattern.get(i)), paint);
        }
        for (int cell = 0; cell < 9; cell++) {
            paint.setColor(pattern.contains(cell) ? drawn : Color.GRAY);
            canvas.drawCircle(centerX(cell), centerY(cell), Math.min(getWidth(), getHeight()) / 24f, paint);
        }
    }
}
