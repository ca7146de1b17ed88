package io.channel.plugin.android.model.socket

import com.dordavel.channel.plugin.android.model.rest.Message

/**
 * A socket event that streams text into a message: id is the id of the message it streams into,
 * rootMessageId the thread's root message.
 */
data class MessageDelta(
  val id: String,
  val rootMessageId: String?,
  val message: Message,
  val delta: Delta,
)
