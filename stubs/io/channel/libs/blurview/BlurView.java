// Stand-in for the BlurView library (not served): a FrameLayout that takes the blur set-up calls and,
// instead of blurring what lies behind it, shows a plain translucent white fill.
package io.channel.libs.blurview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private ViewGroup rootView;
    private float blurRadius;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(230, 255, 255, 255));
    }

    /** Starts the set-up with the view whose content would be blurred; the calls chain on this view. */
    public BlurView setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        return this;
    }

    /**
     * The algorithm is ignored and nothing is blurred, whereas the library uses it to blur the
     * root view's content.
     */
    public BlurView setBlurAlgorithm(RenderScriptBlur algorithm) {
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.blurRadius = radius;
        return this;
    }

    public BlurView setBlurAutoUpdate(boolean enabled) {
        return this;
    }

    public BlurView setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }
}
