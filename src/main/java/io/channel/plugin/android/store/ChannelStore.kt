/*
 * Keeps the current channel in a State that starts at null and that ColorSelector observes;
 * reset() sets it back to null, notifying only if it was set.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.State

/** The channel the plugin runs in, once booted. */
internal class ChannelStore : Store() {
  companion object {
    @JvmStatic
    fun get(): ChannelStore = getInstance(ChannelStore::class.java)
  }

  val channelState = State<Channel>(null)

  override fun reset() = channelState.reset()
}
