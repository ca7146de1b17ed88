// Stand-in for the chat plugin's front API (Retrofit service) and its server: it answers from its own
// messages, bots and managers, which the host (or a test) fills.
package io.channel.plugin.android.network

import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.response.AlfThreadMessagesResponse
import java.util.concurrent.CopyOnWriteArrayList

internal object ApiService {
  val frontApi = FrontApi()

  class FrontApi {
    val messages = CopyOnWriteArrayList<Message>()
    val bots = CopyOnWriteArrayList<Bot>()
    val managers = CopyOnWriteArrayList<Manager>()

    /**
     * The thread's root message and the messages under it in that chat, oldest first; the response
     * fills the stores as the real client does.
     */
    suspend fun getAlfThreadMessages(chatId: String, messageId: String): AlfThreadMessagesResponse =
      AlfThreadMessagesResponse(
        messages.filter { it.chatId == chatId && (it.id == messageId || it.rootMessageId == messageId) }
          .sortedBy { it.createdAt },
        bots.toList(),
        managers.toList(),
      ).also { it.update() }
  }
}
