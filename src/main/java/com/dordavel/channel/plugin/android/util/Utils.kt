/*
 * Converts dp to pixels and reports the display size in pixels.
 */
package com.dordavel.channel.plugin.android.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Point

object Utils {
  /**
   * Uses the system display metrics, so it needs no context. For example, 16 dp at density 2.0
   * gives 32 px.
   */
  @JvmStatic
  fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

  @JvmStatic
  fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

  @JvmStatic
  fun getWindowSize(context: Context): Point =
    context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
}
