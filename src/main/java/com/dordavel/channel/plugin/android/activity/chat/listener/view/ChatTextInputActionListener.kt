/*
 * Callbacks for the chat input's attach, cancel and send actions.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.view

interface ChatTextInputActionListener {
  fun onAttachmentButtonClick()

  fun onCancelFrontAlf()

  fun onSendClick(message: String)
}
