/*
 * Builds a centered horizontal row of an icon and a label in code, reads src and text from XML,
 * then applies default colors. The public setters can later replace those defaults at any time.
 * Each setter rebuilds only its own part: the rounded background, the shared text and icon tint,
 * the icon, or the label.
 */
package com.dordavel.channel.plugin.android.component.bezier

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.text.TextSpec

/**
 * A rounded button with an optional left icon and a label; android:src and android:text set them
 * from XML.
 */
class BezierButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

  /**
   * Declared before init so both children exist when init adds them; if they were declared below
   * it, they would still be null there.
   */
  private val iconView = ImageView(context)
  private val textView = TextView(context)

  init {
    gravity = Gravity.CENTER
    isClickable = true
    val padding = Utils.dpToPx(context, 8f).toInt()
    // Vertical padding is half the horizontal. If dpToPx gives 21.0, toInt makes 21, so the sides
    // get 21 and top and bottom get 10.
    setPadding(padding, padding / 2, padding, padding / 2)
    addView(iconView)
    addView(textView)
    val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text))
    try {
      setLeftIcon(typedArray.getResourceId(0, 0))
      textView.text = typedArray.getText(1)
    } finally {
      typedArray.recycle()
    }
    // Runs after LinearLayout's constructor, so this background replaces any android:background
    // set in XML.
    setBackColor(ColorSpec.Semantic(R.color.ch_bg_white_low))
    setContentColor(ColorSpec.Semantic(R.color.ch_txt_black_darkest))
  }

  val text: CharSequence
    get() = textView.text

  fun setBackColor(colorSpec: ColorSpec) {
    background = GradientDrawable().apply {
      setColor(colorSpec.getColor(context))
      cornerRadius = Utils.dpToPx(context, 12f)
    }
  }

  fun setContentColor(colorSpec: ColorSpec) {
    textView.setTextColor(colorSpec.getColor(context))
    iconView.setColorFilter(colorSpec.getColor(context))
  }

  /**
   * 0 removes the icon.
   */
  fun setLeftIcon(@DrawableRes iconRes: Int) {
    iconView.setImageResource(iconRes)
    iconView.visibility = if (iconRes == 0) GONE else VISIBLE
  }

  fun setTextSpec(textSpec: TextSpec) {
    textView.text = textSpec.getText(context)
  }
}
