package io.channel.plugin.android.model.api

/**
 * Anything shown with an avatar and a name: bots, managers and the channel.
 */
interface Profile {
  val name: String?
  val avatarUrl: String?
}

data class Manager(val id: String, override val name: String?, override val avatarUrl: String? = null) : Profile

data class Bot(val id: String, override val name: String?, override val avatarUrl: String? = null) : Profile

/**
 * color is the channel's theme colour ("#RRGGBB"), used for the submit buttons.
 */
data class Channel(
  val id: String,
  override val name: String?,
  override val avatarUrl: String? = null,
  val color: String? = null,
) : Profile
