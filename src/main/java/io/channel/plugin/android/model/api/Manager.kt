/*
 * A manager as a Profile, kept in ManagerStore under its id.
 */
package io.channel.plugin.android.model.api

data class Manager(val id: String, override val name: String?, override val avatarUrl: String? = null) : Profile
