package io.channel.plugin.android.store

import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.MapState
import io.channel.plugin.android.store.state.State
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo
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

/** Message translations, keyed by TranslationInfo.createKey. */
internal class TranslationStore : Store() {
  companion object {
    @JvmStatic
    fun get(): TranslationStore = getInstance(TranslationStore::class.java)
  }

  val translation = MapState<TranslationInfo> { it.key }

  override fun reset() = translation.reset()
}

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

internal class BotStore : Store() {
  companion object {
    @JvmStatic
    fun get(): BotStore = getInstance(BotStore::class.java)
  }

  val bots = MapState<Bot> { it.id }

  override fun reset() = bots.reset()
}

internal class ManagerStore : Store() {
  companion object {
    @JvmStatic
    fun get(): ManagerStore = getInstance(ManagerStore::class.java)
  }

  val managers = MapState<Manager> { it.id }

  override fun reset() = managers.reset()
}

/** The channel the plugin runs in, once booted. */
internal class ChannelStore : Store() {
  companion object {
    @JvmStatic
    fun get(): ChannelStore = getInstance(ChannelStore::class.java)
  }

  val channelState = State<Channel>(null)

  override fun reset() = channelState.reset()
}
