/*
 * Extension properties on the rest Message derive display text, flag FRONTALF bot senders, and
 * gate root-message rendering on its alf thread.
 */
package io.channel.plugin.android.model.api

import io.channel.plugin.android.util.MessageParserUtils

internal val com.dordavel.channel.plugin.android.model.rest.Message.plainText: String?
  get() {
    // Without a chat id there is no text, even if blocks or a web page exist.
    val chatId = this.chatId ?: return null
    
    val plainText = this.blocks?.let {
      if (it.isNotEmpty()) {
        MessageParserUtils.parseBlocks(it, marketing, chatId)?.plainText
      } else null
    }

    if (plainText != null) return plainText

    return this.webPage?.url
  }

internal val com.dordavel.channel.plugin.android.model.rest.Message.isSentFromFrontAlf: Boolean
  get() {
    // For example, a personId of FRONTALF-x gives prefix FRONTALF.
    val prefix = this.personId?.split("-")?.firstOrNull()

    return this.personType == "bot" && prefix == "FRONTALF"
  }

internal val com.dordavel.channel.plugin.android.model.rest.Message.canRenderRootMessage: Boolean
  get() = this.alfThread == null || this.alfThread?.completed == true
