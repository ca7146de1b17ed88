/*
 * String helpers.
 */
package com.dordavel.channel.plugin.android.util.lang

object StringUtils {
  /**
   * Strips any of stripChars from the end of text; null stripChars strips whitespace.
   */
  @JvmStatic
  fun stripEnd(text: String?, stripChars: String?): String? {
    // Null and empty text come back unchanged. For example, stripEnd("ab..", ".") gives "ab".
    if (text.isNullOrEmpty()) return text
    return if (stripChars == null) text.trimEnd() else text.trimEnd { it in stripChars }
  }
}
