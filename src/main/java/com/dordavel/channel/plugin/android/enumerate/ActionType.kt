package com.dordavel.channel.plugin.android.enumerate

/**
 * What cancels a pending request: SHUTDOWN when the plugin shuts down.
 */
enum class ActionType { SHUTDOWN }
