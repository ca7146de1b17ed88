/*
 * Lets colours travel as values and become ARGB ints only when getColor gets a context. As data
 * classes, specs with equal fields are equal.
 */
package io.channel.plugin.android.model.color

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * A colour that is resolved against a context: a colour resource (Semantic, with an alpha factor) or
 * a fixed ARGB value.
 */
sealed class ColorSpec {
  @ColorInt
  abstract fun getColor(context: Context): Int

  data class Semantic @JvmOverloads constructor(@ColorRes val colorRes: Int, val alpha: Double = 1.0) : ColorSpec() {
    override fun getColor(context: Context): Int {
      val color = ContextCompat.getColor(context, colorRes)
      // Keeps the RGB bits and scales the resource's own alpha. Example: a resource 0x80FF0000
      // (alpha 128) with alpha 0.5 gives 64, so the result is 0x40FF0000.
      return (color and 0x00FFFFFF) or ((Color.alpha(color) * alpha).roundToInt() shl 24)
    }
  }

  data class Argb(@ColorInt val argb: Int) : ColorSpec() {
    override fun getColor(context: Context): Int = argb
  }

  companion object {
    @JvmField
    val TRANSPARENT: ColorSpec = Argb(Color.TRANSPARENT)
  }
}
