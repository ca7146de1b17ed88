/*
 * Holds a process-wide store, reached through get(), whose only state is an observable set of chat
 * id strings that reset() empties.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.SetStore

internal class AlfInformationStore : Store() {

    companion object {
        @JvmStatic
        fun get(): AlfInformationStore {
            return getInstance(AlfInformationStore::class.java)
        }
    }

    val hiddenAlfInformationChatIds = SetStore<String>()

    override fun reset() {
        hiddenAlfInformationChatIds.reset()
    }
}
