/*
 * ProfileSelector returns this type for both bot and manager authors.
 */
package io.channel.plugin.android.model.api

/**
 * Anything shown with an avatar and a name: bots, managers and the channel.
 */
interface Profile {
  val name: String?
  val avatarUrl: String?
}
