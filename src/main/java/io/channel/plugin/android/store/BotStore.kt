/*
 * Holds known bots by id in one process-wide instance from get(); reset() empties them and
 * notifies observers.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.MapState

internal class BotStore : Store() {
  companion object {
    @JvmStatic
    fun get(): BotStore = getInstance(BotStore::class.java)
  }

  val bots = MapState<Bot> { it.id }

  override fun reset() = bots.reset()
}
