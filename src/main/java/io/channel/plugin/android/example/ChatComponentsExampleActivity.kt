/*
 * Builds a scrolling column of chat-plugin components wired to fixed values, with the chat input
 * bar below it. Before any view is made, onCreate puts two managers into Api.managers and
 * ManagerStore. It also refills ApiService.frontApi.messages with a thread root and two progress
 * messages. Some components report through listeners to callback(); others open dialogs, bottom
 * sheets or another activity. CHAT_ID and ROOT_ID tie the messages, the thread bottom sheet and
 * the input bar to one chat.
 */
package io.channel.plugin.android.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dordavel.channel.plugin.android.activity.chat.listener.TypingListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButton
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.component.bezier.BezierButton
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Reaction
import io.channel.plugin.android.feature.chat.dialog.ReactionsDialog
import io.channel.plugin.android.feature.chat.view.AlfReferenceItemView
import io.channel.plugin.android.feature.chat.view.AlfReferenceView
import io.channel.plugin.android.feature.chat.view.bottomsheet.AlfReferencesBottomSheet
import io.channel.plugin.android.feature.chat.view.bottomsheet.PartialTextCopyBottomSheetDialog
import io.channel.plugin.android.feature.chat.view.footer.ChatTextInputView
import io.channel.plugin.android.feature.chat.viewholder.HandlingButtonHolder
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity
import io.channel.plugin.android.model.api.AlfReference
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.api.MessageAlfProgress
import io.channel.plugin.android.model.api.MessageAlfThread
import io.channel.plugin.android.network.ApiService
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.view.AnimatedGradientBorderLayout
import io.channel.plugin.android.view.alf.AlfThreadInfo
import io.channel.plugin.android.view.alf.ChAlfStreamingView
import io.channel.plugin.android.view.alf.ChAlfThinkingView
import io.channel.plugin.android.view.alf.bottomsheet.AlfThreadBottomSheetOpeningData
import io.channel.plugin.android.view.alf.bottomsheet.ChAlfThreadBottomSheet
import io.channel.plugin.android.view.error.ChannelErrorView

/**
 * Shows the chat-plugin components with sample data, as a host app would use them; the last
 * callback any of them handed back is written at the top.
 */
class ChatComponentsExampleActivity : Activity() {

  /**
   * Assigned early in onCreate, before any component that reports through callback() is created.
   */
  lateinit var callbackText: TextView
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs first so the stores and the message list are filled before any component is built.
    // rootThread and threadMessages are declared lower, but they are property initialisers that
    // ran at construction, so they are ready here.
    seedStandIns()
    val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    callbackText = TextView(this).also { column.addView(it) }

    // The second reference has only a published URL, so the views show both a complete reference
    // and one with null title, description and favicon.
    val references = listOf(
      AlfReference("Opening hours", "Stations are open all day.", "https://bike.example/hours", "https://bike.example/favicon.png"),
      AlfReference(null, null, "https://help.example/rent", null),
    )
    column.addView(AlfReferenceView(this).apply {
      setAlfReferences(references)
      // The sheet's callback receives the chosen reference, and its publishedUrl is what gets
      // reported.
      setOnClickListener { AlfReferencesBottomSheet(context, references) { callback("reference ${it.publishedUrl}") }.show() }
    })
    column.addView(AlfReferenceItemView(this).apply { setAlfReference(references[0]) })
    column.addView(ChannelErrorView(this).apply {
      setState(ChannelErrorView.State.CannotUseServiceTemporary)
      setOnRefreshClickListener { callback("refresh") }
    })
    column.addView(ChAlfStreamingView(this).apply {
      // associateBy keys the thread messages by id, mapping "p1" and "p2" to their messages.
      setAlfThreadInfo(AlfThreadInfo(threadMessages.associateBy { it.id }, emptyMap()))
      // The sheet gets the same chat and root ids that the messages carry.
      setupClickListener { ChAlfThreadBottomSheet(context, AlfThreadBottomSheetOpeningData(rootThread, "channel-1", CHAT_ID, ROOT_ID)).show() }
    })
    column.addView(ChAlfThinkingView(this).apply { setAlfThinking(61_000L) })
    // The holder is created with column as its parent and then bound. Its itemView is added by
    // hand, since no RecyclerView manages it here.
    val holder = HandlingButtonHolder.newInstance(column, object : OnHandlingButtonActionListener {
      override fun onHandlingButtonClick(buttonId: String, buttonName: String) = callback("button $buttonId $buttonName")
    })
    holder.bind(HandlingButtonItem(listOf(HandlingButton("rent", "Rent a bike"), HandlingButton("return", "Return it"))))
    column.addView(holder.itemView)
    column.addView(AnimatedGradientBorderLayout(this).apply {
      addView(TextView(context).apply { text = "ALF is answering"; setPadding(24, 24, 24, 24) })
      startAnimation()
    })
    column.addView(button("Reactions") { ReactionsDialog(this, listOf(Reaction("👍", listOf("manager-m1", "m2")), Reaction("🎉", listOf("m1")))).show() })
    // personType "manager" with personId "m1" matches a manager put into ManagerStore, so
    // ProfileSelector.getMessageAuthorProfile resolves this copy to that manager.
    column.addView(button("Copy a message") { PartialTextCopyBottomSheetDialog(this, threadMessages[0].copy(personType = "manager", personId = "m1")).show() })
    column.addView(button("Unsupported version") { startActivity(Intent(this, UnsupportedVersionActivity::class.java)) })

    val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    // Height 0 with weight 1 gives the scroll view whatever height is left by the input bar added
    // below it.
    root.addView(ScrollView(this).apply { addView(column) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    setContentView(root)
    // The input bar samples the activity's content for its blur, so it joins once the content is set.
    root.addView(ChatTextInputView(this).apply {
      chatInteractionActionListener = object : ChatTextInputActionListener {
        override fun onAttachmentButtonClick() = callback("attach")
        override fun onCancelFrontAlf() = callback("stop")
        override fun onSendClick(message: String) = callback("send $message")
      }
      typingListener = object : TypingListener {
        override fun onTypingStateChange(isTyping: Boolean) = callback("typing $isTyping")
      }
      // The same CHAT_ID that the messages and rootThread carry.
      initUserChat(CHAT_ID)
      setCommandButtonAvailable(true)
    })
  }

  private fun callback(text: String) {
    callbackText.text = text
  }

  private fun button(label: String, onClick: () -> Unit) = BezierButton(this).apply {
    addView(TextView(context).apply { text = label })
    setOnClickListener { onClick() }
  }

  private fun seedStandIns() {
    listOf(Manager("m1", "Mina"), Manager("m2", "Jun")).forEach { Api.managers[it.id] = it }
    // MapState.add stores them by id and notifies ManagerStore's observers once for the whole
    // batch.
    ManagerStore.get().managers.add(Api.managers.values)
    ApiService.frontApi.messages.apply {
      // Clearing first means a recreated activity that runs onCreate again still ends with these
      // three messages instead of duplicates.
      clear()
      // The root carries rootThread, and each progress message points back to it through
      // rootMessageId = ROOT_ID.
      add(Message(ROOT_ID, CHAT_ID, "bot", "FRONTALF-1", alfThreadRoot = true, alfThread = rootThread))
      addAll(threadMessages)
    }
  }

  private val rootThread = MessageAlfThread("thread-1", "userChat", CHAT_ID, 61_000L, true)

  /**
   * createdAt 1 and 2 give the two progress messages a fixed order.
   */
  private val threadMessages = listOf(
    progressMessage("p1", "Reading your question", "Where can I return a bike?", 1L),
    progressMessage("p2", "Searching the help pages", "Found 2 pages", 2L),
  )

  private fun progressMessage(id: String, title: String, text: String, createdAt: Long) = Message(
    id, CHAT_ID, "bot", "FRONTALF-1", listOf(Block("text", text)), rootMessageId = ROOT_ID, alfThreadMsg = true,
    alfProgress = MessageAlfProgress(text, "search", title, null, true, "search"), createdAt = createdAt,
  )

  /**
   * CHAT_ID is shared by the messages, rootThread, the thread bottom sheet and the input bar.
   * ROOT_ID is shared by the root and its progress messages. Each must stay one value.
   */
  private companion object {
    const val CHAT_ID = "chat-1"
    const val ROOT_ID = "root-1"
  }
}
