/*
 * Value holding a handling button's id and name; equality compares both.
 */
package com.dordavel.channel.plugin.android.activity.chat.model

data class HandlingButton(val id: String, val name: String)
