/*
 * The initial language is read from the default locale once, when the store is first made; reset()
 * returns to that code, not to the locale at reset time.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.State
import java.util.Locale

/** The UI language, a code such as "ko" or "en". */
internal class SettingsStore : Store() {
  companion object {
    @JvmStatic
    fun get(): SettingsStore = getInstance(SettingsStore::class.java)
  }

  val language = State<String>(Locale.getDefault().language)

  override fun reset() = language.reset()
}
