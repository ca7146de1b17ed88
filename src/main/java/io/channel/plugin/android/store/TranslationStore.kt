/*
 * Keeps TranslationInfo items in a MapState keyed by their key property, so adding one with an
 * existing key replaces it; reset() empties all and notifies observers.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.MapState
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo

/** Message translations, keyed by TranslationInfo.createKey. */
internal class TranslationStore : Store() {
  companion object {
    @JvmStatic
    fun get(): TranslationStore = getInstance(TranslationStore::class.java)
  }

  val translation = MapState<TranslationInfo> { it.key }

  override fun reset() = translation.reset()
}
