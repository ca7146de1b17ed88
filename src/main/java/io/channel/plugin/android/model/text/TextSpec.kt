/*
 * Holds text as a key and resolves it only when getText gets a context, through
 * ResUtils.getString; Translate values with the same key are equal.
 */
package io.channel.plugin.android.model.text

import android.content.Context
import com.dordavel.channel.plugin.android.util.ResUtils

/**
 * Text that is resolved against a context; Translate looks its key up in the i18n strings.
 */
sealed class TextSpec {
  abstract fun getText(context: Context): CharSequence

  data class Translate(val key: String) : TextSpec() {
    override fun getText(context: Context): CharSequence = ResUtils.getString(context, key)
  }
}
