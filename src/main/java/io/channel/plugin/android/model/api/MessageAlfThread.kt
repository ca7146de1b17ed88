/*
 * Data for an alf thread; duration and completed may be null.
 */
package io.channel.plugin.android.model.api

data class MessageAlfThread(
  val id: String,
  val chatType: String,
  val chatId: String,
  val duration: Long?,
  val completed: Boolean?,
)
