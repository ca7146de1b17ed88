package com.dordavel.channel.plugin.android.model.rest

import io.channel.plugin.android.model.api.MessageAlfProgress
import io.channel.plugin.android.model.api.MessageAlfThread

/**
 * A chat message. personType is "user", "manager" or "bot"; createdAt is in milliseconds.
 */
data class Message(
  val id: String,
  val chatId: String? = null,
  val personType: String? = null,
  val personId: String? = null,
  val blocks: List<Block>? = null,
  val marketing: Marketing? = null,
  val webPage: WebPage? = null,
  val rootMessageId: String? = null,
  val alfThreadMsg: Boolean = false,
  val alfThreadRoot: Boolean = false,
  val alfThread: MessageAlfThread? = null,
  val alfProgress: MessageAlfProgress? = null,
  val createdAt: Long = 0L,
)
