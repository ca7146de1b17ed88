/*
 * Callback told whether typing has started or stopped.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener

interface TypingListener {
  fun onTypingStateChange(isTyping: Boolean)
}
