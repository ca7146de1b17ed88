// Stand-in for the chat plugin's socket: it keeps the typing events it is asked to send, and hands
// what it receives to the RxBus as the real socket does.
package io.channel.plugin.android.socket

import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.etc.Typing
import java.util.concurrent.CopyOnWriteArrayList

internal class SocketManager {
  val sentTypings = CopyOnWriteArrayList<Typing>()

  fun typing(typing: Typing) {
    sentTypings.add(typing)
  }

  /** An event that arrived from the server: a message or a message delta. */
  fun receive(event: Any) = RxBus.publish(event)

  companion object {
    private val instance = SocketManager()

    @JvmStatic
    fun get(): SocketManager = instance
  }
}
