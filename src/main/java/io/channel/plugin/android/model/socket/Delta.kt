package io.channel.plugin.android.model.socket

/**
 * One streamed piece of a message's text; index orders the pieces from 0.
 */
data class Delta(val index: Int, val value: String)
