/*
 * Paints a rounded background fill and an inset stroked border behind its children, set up from
 * XML attributes or from setters. The radius, width and color fields hold the state; updatePaints
 * turns them into the two Paint objects, and dispatchDraw draws background and border before super
 * draws the children, so children sit on top. A background ColorStateList, when set, takes
 * precedence over backColor and is resolved again on each drawable-state change; setBackColor
 * clears that list.
 */
package io.channel.plugin.android.view.layout

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log

import com.dordavel.channel.plugin.android.R

import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChFrameLayout

import kotlin.math.max

internal class ChBorderLayout2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ChFrameLayout(context, attrs, defStyleAttr) {

    private var borderRadius: Float = 0f
    private var borderWidth: Float = 0f
    private var borderColor: ColorSpec = ColorSpec.TRANSPARENT
    private var backColor: ColorSpec = ColorSpec.TRANSPARENT
    private var backColorStateList: ColorStateList? = null

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    init {
        setWillNotDraw(false) // Essential for drawing in ViewGroup
        // The platform background is made transparent so that only the paints below give the
        // layout its color.
        super.setBackgroundColor(Color.TRANSPARENT)

        // Without attrs, as for views built in code, the defaults stay in place: zero radius, zero
        // width and transparent colors.
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.ChBorderLayout2, 0, 0)
            try {
                borderRadius = ta.getDimension(R.styleable.ChBorderLayout2_ch_bl2_borderRadius, borderRadius)
                borderWidth = ta.getDimension(R.styleable.ChBorderLayout2_ch_bl2_borderWidth, borderWidth)
                borderColor = getThemedColor(
                    it,
                    R.styleable.ChBorderLayout2,
                    R.styleable.ChBorderLayout2_ch_bl2_borderColor,
                    borderColor
                )
                backColor = getThemedColor(
                    it,
                    R.styleable.ChBorderLayout2,
                    R.styleable.ChBorderLayout2_ch_bl2_backColor,
                    backColor
                )
            } finally {
                ta.recycle()
            }
        }
        updatePaints()
    }

    /**
     * The radius is read only at draw time, not stored in a Paint, so no updatePaints call is
     * needed.
     */
    fun setBorderRadius(radius: Float) {
        if (borderRadius != radius) {
            borderRadius = radius
            invalidate()
        }
    }

    /**
     * Each setter ignores equal values to avoid needless repaints; the other setters must call
     * updatePaints because width and colors live in the Paints.
     */
    fun setBorderWidth(width: Float) {
        if (borderWidth != width) {
            borderWidth = width
            updatePaints()
            invalidate()
        }
    }

    fun setBorderColor(colorSpec: ColorSpec) {
        if (borderColor != colorSpec) {
            borderColor = colorSpec
            updatePaints()
            invalidate()
        }
    }

    fun setBackColor(colorSpec: ColorSpec) {
        if (backColor != colorSpec) {
            backColor = colorSpec
            // Dropping the state list lets this plain color win in updatePaints.
            backColorStateList = null
            updatePaints()
            invalidate()
        }
    }

    /**
     * Passing null makes updatePaints fall back to backColor.
     */
    fun setBackColorStateList(colorStateList: ColorStateList?) {
        if (backColorStateList != colorStateList) {
            backColorStateList = colorStateList
            updatePaints()
            invalidate()
        }
    }

    private fun updatePaints() {
        borderPaint.strokeWidth = borderWidth
        borderPaint.color = getThemedColor(borderColor)

        val currentBackgroundColorSL = backColorStateList
        if (currentBackgroundColorSL != null) {
            // Resolves the color against the current drawableState, for example pressed or
            // enabled, and uses the list's default color when no state entry matches.
            backgroundPaint.color = currentBackgroundColorSL.getColorForState(
                drawableState,
                currentBackgroundColorSL.defaultColor
            )
        } else {
            backgroundPaint.color = getThemedColor(backColor)
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        if (backColorStateList != null) { // Only update if it's a state list, otherwise color is static
            updatePaints()
            invalidate()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawing here rather than in onDraw guarantees the shapes are painted under the children
        // in the same pass.
        drawBackgroundAndBorder(canvas)

        // Call super to draw the children
        super.dispatchDraw(canvas)
        Log.d("ChBorderLayout2", "dispatchDraw called - childCount: $childCount")
    }


    private fun drawBackgroundAndBorder(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()

        // Before layout the size is 0, so nothing is drawn.
        if (w <= 0f || h <= 0f) return // Avoid drawing if view has no dimensions

        // Draw background
        // Use the radius passed to this class
        if (backgroundPaint.color != Color.TRANSPARENT) {
            canvas.drawRoundRect(0f, 0f, w, h, borderRadius, borderRadius, backgroundPaint)
        }

        // Draw border
        if (borderWidth > 0f && borderPaint.color != Color.TRANSPARENT) {
            // A stroke is centered on its path, so moving the rectangle in by half the width keeps
            // the whole stroke inside the view. For example, width 4 in a 100x40 view strokes the
            // rectangle from (2,2) to (98,38).
            val inset = borderWidth / 2
            val rectLeft = inset
            val rectTop = inset
            val rectRight = w - inset
            val rectBottom = h - inset

            // Ensure corner radius for the inset rectangle is not negative
            val insetRadius = max(0f, borderRadius - inset)

            // With radius 12 and width 4 the inset radius is 10, so the stroke's outer edge (10 +
            // 2) follows the background's 12 curve.
            canvas.drawRoundRect(
                rectLeft,
                rectTop,
                rectRight,
                rectBottom,
                insetRadius,
                insetRadius,
                borderPaint
            )
        }
    }
}
