/*
 * Picks the store by personType and looks personId up there; MapState's get returns null for a
 * null personId, so a missing id never throws.
 */
package io.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.api.Profile
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ManagerStore

internal object ProfileSelector {
  /**
   * The bot or manager that wrote the message, from the stores; null for users and unknown authors.
   */
  fun getMessageAuthorProfile(message: Message): Profile? = when (message.personType) {
    "bot" -> BotStore.get().bots[message.personId]
    "manager" -> ManagerStore.get().managers[message.personId]
    else -> null
  }
}
