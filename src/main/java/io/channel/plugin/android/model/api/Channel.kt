package io.channel.plugin.android.model.api

/**
 * color is the channel's theme colour ("#RRGGBB"), used for the submit buttons.
 */
data class Channel(
  val id: String,
  override val name: String?,
  override val avatarUrl: String? = null,
  val color: String? = null,
) : Profile
