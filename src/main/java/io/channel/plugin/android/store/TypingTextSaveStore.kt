/*
 * Both maps hold pairs whose first element is the chat id: one with a draft text that may be null,
 * the other with an InputMode. An upsert for the same chat id replaces the earlier pair, and
 * reset() clears both.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.MapState

/** Unsent drafts and input modes, by chat id. */
internal class TypingTextSaveStore : Store() {
  companion object {
    @JvmStatic
    fun get(): TypingTextSaveStore = getInstance(TypingTextSaveStore::class.java)
  }

  val savedTexts = MapState<Pair<String, String?>> { it.first }
  val savedInputModes = MapState<Pair<String, InputMode>> { it.first }

  override fun reset() {
    savedTexts.reset()
    savedInputModes.reset()
  }
}
