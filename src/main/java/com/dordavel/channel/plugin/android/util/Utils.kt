package com.dordavel.channel.plugin.android.util

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Point
import android.net.Uri
import android.app.Activity
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object Utils {
  @JvmStatic
  fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

  @JvmStatic
  fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

  @JvmStatic
  fun getWindowSize(context: Context): Point =
    context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
}

object ResUtils {
  /**
   * The text for an i18n key: the string resource named "ch_" + the key with dots as underscores,
   * or the key itself when there is none.
   */
  @JvmStatic
  fun getString(context: Context, key: String): String {
    val id = context.resources.getIdentifier("ch_" + key.replace('.', '_'), "string", context.packageName)
    return if (id != 0) context.getString(id) else key
  }

  @JvmStatic
  @ColorInt
  fun getThemedColor(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}

object IntentUtils {
  @JvmStatic
  fun setUrl(context: Context, url: String): IntentBuilder =
    IntentBuilder(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

  class IntentBuilder(private val context: Context, private val intent: Intent) {
    fun startActivity() {
      if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }
  }
}
