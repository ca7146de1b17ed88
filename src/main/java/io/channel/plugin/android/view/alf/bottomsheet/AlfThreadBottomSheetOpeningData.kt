/*
 * Carries the thread message plus the channel, chat and message ids a sheet opens with.
 */
package io.channel.plugin.android.view.alf.bottomsheet

import io.channel.plugin.android.model.api.MessageAlfThread

data class AlfThreadBottomSheetOpeningData(
    val alfThread: MessageAlfThread,
    val channelId: String,
    val chatId: String,
    val messageId: String
)
