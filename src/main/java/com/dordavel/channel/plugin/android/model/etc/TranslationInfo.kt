/*
 * Holds one message's translation and builds the string key that names it by chat, message and
 * language.
 */
package com.dordavel.channel.plugin.android.model.etc

import com.dordavel.channel.plugin.android.enumerate.TranslationState
import com.dordavel.channel.plugin.android.model.rest.Block

/**
 * A message's translation into one language; blocks hold the translated content.
 */
data class TranslationInfo(
  val chatId: String?,
  val messageId: String,
  val language: String,
  val state: TranslationState?,
  val blocks: List<Block>?,
) {
  /**
   * Recomputed on each read from the same three fields as createKey, so an instance and a lookup
   * built from bare ids agree. A null chatId gives e.g. "null:m1:en".
   */
  val key: String
    get() = createKey(chatId, messageId, language)

  companion object {
    @JvmStatic
    fun createKey(chatId: String?, messageId: String, language: String): String = "$chatId:$messageId:$language"
  }
}
