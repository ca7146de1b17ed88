package io.channel.plugin.android.feature.chat.enumerate

/**
 * Whether a message bubble shows its time.
 */
enum class TimeVisibility { HIDDEN }
