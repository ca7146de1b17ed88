package com.dordavel.channel.plugin.android.model.rest

/**
 * A reaction on a message and the managers who made it.
 */
data class Reaction(val emojiName: String, val managerIds: List<String>)
