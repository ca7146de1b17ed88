package com.dordavel.channel.plugin.android.activity.chat.model

/**
 * A list row of choice buttons.
 */
data class HandlingButtonItem(val buttons: List<HandlingButton>)
