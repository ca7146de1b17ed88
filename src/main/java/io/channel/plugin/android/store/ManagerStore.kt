/*
 * Holds managers by id in one process-wide instance. ProfileSelector reads it for "manager"
 * authors, and reset() empties it with a notification.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.MapState

internal class ManagerStore : Store() {
  companion object {
    @JvmStatic
    fun get(): ManagerStore = getInstance(ManagerStore::class.java)
  }

  val managers = MapState<Manager> { it.id }

  override fun reset() = managers.reset()
}
