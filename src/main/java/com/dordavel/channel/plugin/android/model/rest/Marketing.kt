package com.dordavel.channel.plugin.android.model.rest

/**
 * Marks a message sent by a marketing campaign.
 */
data class Marketing(val id: String)
