/*
 * A bot as a Profile, kept in BotStore under its id.
 */
package io.channel.plugin.android.model.api

data class Bot(val id: String, override val name: String?, override val avatarUrl: String? = null) : Profile
