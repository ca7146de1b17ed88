/*
 * Draws an inner shadow inside a frame layout, beneath its children. XML attributes or setters set
 * the blur, colour, corner radius and offset, and these feed two paints and three paths. Paths are
 * rebuilt on size or radius changes, and paints are rebuilt on blur or colour changes. Each draw
 * fills the band of the view left uncovered by the offset rounded rect. It then strokes a blurred
 * outline of that rect, clipped to its inside, so the shadow fades inward.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.model.color.ColorSpec

internal class ChInnerShadowLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ChFrameLayout(context, attrs, defStyleAttr) {

  /**
   * All sizes are pixels. The zero defaults mean no blur, square corners and no offset.
   */
  private var shadowBlur = 0f
  private var shadowColor: ColorSpec = ColorSpec.Argb(Color.parseColor("#40000000"))
  private var shadowRadius = 0f
  private var shadowTranslateX = 0f
  private var shadowTranslateY = 0f

  private val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
  }
  /**
   * The blur is drawn as a stroke whose width equals the blur radius, along the edge of the offset
   * rect.
   */
  private val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
  }

  private val innerPath = Path()
  private val clipPath = Path()
  private val shadowPath = Path()

  init {
    setWillNotDraw(false)

    // Attributes are read only when the view is inflated from XML. Views built in code keep the
    // defaults until a setter runs.
    attrs?.let {
      val typedArray = context.obtainStyledAttributes(it, R.styleable.ChInnerShadowLayout)
      try {
        shadowBlur = typedArray.getDimension(R.styleable.ChInnerShadowLayout_ch_innerShadowBlur, 0f)
        shadowColor = getThemedColor(
          attrs = it,
          styleableRes = R.styleable.ChInnerShadowLayout,
          styleableIndex = R.styleable.ChInnerShadowLayout_ch_innerShadowColor,
          default = shadowColor
        )
        shadowRadius = typedArray.getDimension(R.styleable.ChInnerShadowLayout_ch_innerShadowRadius, 0f)
        shadowTranslateX = typedArray.getDimension(R.styleable.ChInnerShadowLayout_ch_innerShadowTranslateX, 0f)
        shadowTranslateY = typedArray.getDimension(R.styleable.ChInnerShadowLayout_ch_innerShadowTranslateY, 0f)
      } finally {
        typedArray.recycle()
      }
    }

    updatePaint()
  }

  private fun updatePaint() {
    // A software layer is used because BlurMaskFilter is not applied under hardware acceleration.
    setLayerType(LAYER_TYPE_SOFTWARE, null)
    innerPaint.color = getThemedColor(shadowColor)
    blurPaint.color = getThemedColor(shadowColor)
    blurPaint.strokeWidth = shadowBlur

    // BlurMaskFilter needs a positive radius, so a zero blur clears the filter and leaves a sharp
    // stroke.
    if (shadowBlur > 0f) {
      blurPaint.setMaskFilter(BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.NORMAL))
    } else {
      blurPaint.setMaskFilter(null)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    updatePaths()
  }

  private fun updatePaths() {
    innerPath.reset()
    clipPath.reset()
    shadowPath.reset()

    // A zero-sized view leaves all paths empty, and the draw step returns early for it.
    if (width > 0 && height > 0) {
      // 레이어 전체를 채우는 외곽 path
      innerPath.addRoundRect(
        0f, 0f,
        width.toFloat(), height.toFloat(),
        shadowRadius, shadowRadius,
        Path.Direction.CW
      )

      val shadowRect = RectF(
        shadowTranslateX, shadowTranslateY,
        width + shadowTranslateX, height + shadowTranslateY
      )

      val shadowPathForDifference = Path().apply {
        addRoundRect(
          shadowRect,
          shadowRadius, shadowRadius,
          Path.Direction.CW
        )
      }
      // For a 100×50 view offset by (4, 0), the difference leaves a 4 px strip on the left that
      // the fill paints solid.
      innerPath.op(shadowPathForDifference, Path.Op.DIFFERENCE)

      clipPath.addRoundRect(
        shadowRect,
        shadowRadius, shadowRadius,
        Path.Direction.CW
      )

      shadowPath.addRoundRect(
        shadowRect,
        shadowRadius, shadowRadius,
        Path.Direction.CW
      )
    }
  }

  override fun dispatchDraw(canvas: Canvas) {
    // Draw inner shadow BEFORE children so that children render on top
    drawInnerShadowWithBlurMaskFilter(canvas)
    super.dispatchDraw(canvas)
  }

  private fun drawInnerShadowWithBlurMaskFilter(canvas: Canvas) {
    if (width <= 0 || height <= 0) return

    val checkpoint = canvas.save()

    try {
      canvas.clipPath(innerPath)
      canvas.drawRoundRect(
        0f, 0f,
        canvas.width.toFloat(), canvas.height.toFloat(),
        shadowRadius, shadowRadius,
        innerPaint
      )
    } finally {
      canvas.restoreToCount(checkpoint)
    }

    // Clipping to the offset rect keeps only the inner half of the blurred stroke, giving a shadow
    // that fades toward the centre.
    val checkpoint2 = canvas.save()
    canvas.clipPath(clipPath)
    try {
      canvas.drawPath(shadowPath, blurPaint)
    } finally {
      canvas.restoreToCount(checkpoint2)
    }
  }

  /**
   * Blur and colour changes affect only the paints, so the paths are kept and only a redraw is
   * requested.
   */
  fun setInnerShadowBlur(blur: Float) {
    if (shadowBlur != blur) {
      shadowBlur = blur
      updatePaint()
      invalidate()
    }
  }

  fun setInnerShadowColor(color: ColorSpec) {
    if (shadowColor != color) {
      shadowColor = color
      updatePaint()
      invalidate()
    }
  }

  /**
   * The radius shapes every path, so the geometry is rebuilt before the redraw.
   */
  fun setInnerShadowRadius(radius: Float) {
    if (shadowRadius != radius) {
      shadowRadius = radius
      updatePaths()
      invalidate()
    }
  }
}
