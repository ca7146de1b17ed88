/*
 * Response holding alf thread messages with the bots and managers they refer to; update copies
 * only the bots and managers into their shared stores.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.repo.BaseRepo
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ManagerStore

internal data class AlfThreadMessagesResponse(
    val messages: List<Message> = emptyList(),
    val bots: List<Bot> = emptyList(),
    val managers: List<Manager> = emptyList(),
) : BaseRepo() {
  /**
   * Lists default to empty, so missing JSON fields add nothing rather than failing.
   */
  override fun update() {
    BotStore.get().bots.add(bots)
    ManagerStore.get().managers.add(managers)
  }
}
