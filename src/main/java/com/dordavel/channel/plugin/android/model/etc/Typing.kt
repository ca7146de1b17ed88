/*
 * A socket typing event. create is a static factory for Java that just calls the constructor.
 */
package com.dordavel.channel.plugin.android.model.etc

/**
 * A typing event sent on the socket; action is "start" or "stop".
 */
data class Typing(val action: String, val chatId: String) {
  companion object {
    @JvmStatic
    fun create(action: String, chatId: String): Typing = Typing(action, chatId)
  }
}
