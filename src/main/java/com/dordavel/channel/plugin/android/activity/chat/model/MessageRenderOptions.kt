package com.dordavel.channel.plugin.android.activity.chat.model

import io.channel.plugin.android.feature.chat.enumerate.TimeVisibility

/**
 * How a message bubble is drawn. connectedTop and connectedBottom join it to the bubbles above and
 * below, which squares those corners.
 */
data class MessageRenderOptions(
  val connectedTop: Boolean,
  val connectedBottom: Boolean,
  val showAvatar: Boolean,
  val showName: Boolean,
  val timeVisibility: TimeVisibility,
  val highlighted: Boolean,
  val translated: Boolean,
)
