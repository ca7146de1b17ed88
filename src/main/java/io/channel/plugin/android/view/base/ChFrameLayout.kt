/*
 * Lets custom views turn ColorSpecs into colours and read colour attributes from their layout XML
 * as ColorSpecs. A spec read here is resolved later through getColor against this view's context.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import io.channel.plugin.android.model.color.ColorSpec

/**
 * A FrameLayout that resolves ColorSpecs against its context.
 */
open class ChFrameLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

  fun getThemedColor(colorSpec: ColorSpec): Int = colorSpec.getColor(context)

  /**
   * Reads a colour attribute: a colour resource gives a Semantic spec, a literal colour an Argb spec,
   * and a missing attribute the default.
   */
  fun getThemedColor(attrs: AttributeSet, styleableRes: IntArray, styleableIndex: Int, default: ColorSpec): ColorSpec {
    val typedArray = context.obtainStyledAttributes(attrs, styleableRes)
    try {
      // peekValue gives null when the layout sets nothing at styleableIndex of styleableRes. A
      // reference such as @color/x has a resource id and becomes Semantic. A literal such as
      // #FF0000 falls in the colour-int range and becomes Argb, and any other kind also gives the
      // default.
      val value = typedArray.peekValue(styleableIndex) ?: return default
      return when {
        value.resourceId != 0 -> ColorSpec.Semantic(value.resourceId)
        value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT -> ColorSpec.Argb(value.data)
        else -> default
      }
    } finally {
      // Runs on every return path, the default ones included, because a TypedArray must be
      // recycled once it has been read.
      typedArray.recycle()
    }
  }
}
