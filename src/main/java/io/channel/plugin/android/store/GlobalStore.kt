/*
 * Keeps process-wide observable flags and strings for boot, messenger, socket and lounge state in
 * one store returned by get(). reset() clears veilId, messengerState, socketUrl, namespace and
 * loungeVisited, but leaves bootState and isUnsupportedVersion as they are.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.BooleanState
import io.channel.plugin.android.store.state.State

internal class GlobalStore : Store() {

  companion object {
    @JvmStatic
    fun get(): GlobalStore {
      return getInstance(GlobalStore::class.java)
    }
  }

  val bootState = BooleanState(false)
  val messengerState = BooleanState(false)
  val veilId = State<String>(null)
  val socketUrl = State<String>(null)
  val namespace = State<String>(null)
  val isUnsupportedVersion = BooleanState(false)
  val loungeVisited = BooleanState(false)

  override fun reset() {
    veilId.reset()
    messengerState.reset()
    socketUrl.reset()
    namespace.reset()
    loungeVisited.reset()
  }
}
