/*
 * Callback that receives a clicked handling button's id and name.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder

interface OnHandlingButtonActionListener {
  fun onHandlingButtonClick(buttonId: String, buttonName: String)
}
