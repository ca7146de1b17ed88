package com.dordavel.channel.plugin.android.model.rest

/**
 * A piece of message content: "text" or "code" with a value in message markup, or "bullets" with
 * nested blocks.
 */
data class Block(val type: String, val value: String? = null, val blocks: List<Block>? = null)
