/*
 * Callback handed the chat input's current text, which may be null.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.view

interface ChatInputStateChangedListener {
  fun onChatInputStateChanged(text: String?)
}
