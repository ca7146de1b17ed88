/*
 * Looks up localized strings by key and colors by resource id.
 */
package com.dordavel.channel.plugin.android.util

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object ResUtils {
  /**
   * The text for an i18n key: the string resource named "ch_" + the key with dots as underscores,
   * or the key itself when there is none.
   */
  @JvmStatic
  fun getString(context: Context, key: String): String {
    // For the key "a.b" the name looked up is "ch_a_b". getIdentifier returns 0 when the app's
    // package has no such string, and that 0 selects the fallback to the bare key.
    val id = context.resources.getIdentifier("ch_" + key.replace('.', '_'), "string", context.packageName)
    return if (id != 0) context.getString(id) else key
  }

  @JvmStatic
  @ColorInt
  fun getThemedColor(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
