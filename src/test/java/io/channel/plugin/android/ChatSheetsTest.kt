/*
 * Drives the reactions dialog and the chat bottom sheets. Data comes from Api.managers,
 * ApiService.frontApi.messages and SocketManager, which the tests fill or push into directly.
 * setUp makes RxJava's IO scheduler immediate so each fetch runs on the calling thread. Results
 * still reach the views through the paused main looper, so a sheet shows its loading state until
 * idle() drains the looper. Tests follow the order build, show, check loading, idle, check loaded.
 * Stores are reset before each test and the Rx hooks after it, so state does not leak into other
 * tests.
 */
package io.channel.plugin.android

import android.app.Application
import android.os.Looper
import android.text.Selection
import android.text.Spannable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.enumerate.TranslationState
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo
import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Reaction
import io.channel.plugin.android.feature.chat.dialog.ReactionsDialog
import io.channel.plugin.android.feature.chat.view.bottomsheet.AlfReferencesBottomSheet
import io.channel.plugin.android.feature.chat.view.bottomsheet.PartialTextCopyBottomSheetDialog
import io.channel.plugin.android.model.api.AlfReference
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.api.MessageAlfProgress
import io.channel.plugin.android.model.api.MessageAlfThread
import io.channel.plugin.android.network.ApiService
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.TranslationStore
import io.channel.plugin.android.view.alf.bottomsheet.AlfThreadBottomSheetOpeningData
import io.channel.plugin.android.view.alf.bottomsheet.ChAlfThreadBottomSheet
import io.channel.plugin.android.view.base.ChLinearLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatSheetsTest {
  private val context: Application = RuntimeEnvironment.getApplication()

  @Before
  fun setUp() {
    // Without this, the fetch would run on a real IO thread and idle() could not wait for it.
    RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
    listOf(ManagerStore.get(), TranslationStore.get(), SettingsStore.get()).forEach { it.reset() }
  }

  @After
  fun tearDown() = RxJavaHooks.reset()

  /**
   * Runs every task queued on the paused main looper, including tasks those tasks post.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun reactionsSheetPairsEachReactionWithTheFetchedManagers() {
    // Cleared first because Api.managers is shared across tests.
    Api.managers.clear()
    listOf(Manager("m1", "Mina"), Manager("m2", "Jun")).forEach { Api.managers[it.id] = it }
    // The first member id carries a manager- prefix; the first row below shows it still resolves
    // to Mina.
    val dialog = ReactionsDialog(context, listOf(Reaction("+1", listOf("manager-m1", "m2", "m3")), Reaction("tada", listOf("m1"))))
    val count = dialog.findViewById<TextView>(R.id.ch_textReactionsCount)!!
    // Before show the count is the number of reactions, here 2; loading starts only on show.
    assertEquals("2", count.text.toString())
    dialog.show()
    assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ch_progressReactions)!!.visibility)
    idle()
    val list = dialog.findViewById<RecyclerView>(R.id.ch_recyclerViewReactions)!!
    // Once loaded, the count becomes " ・ " plus the number of rows, and the spinner is hidden.
    assertEquals(" ・ 3", count.text.toString())
    assertEquals(3, list.adapter!!.itemCount)
    assertEquals(View.GONE, dialog.findViewById<View>(R.id.ch_progressReactions)!!.visibility)
    // RecyclerView only creates row views after measure and layout; 600×600 leaves room for every
    // row.
    list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 600, 600)
    val firstRow = list.getChildAt(0)
    assertEquals("+1", firstRow.findViewById<TextView>(R.id.ch_textReactionEmoji)!!.text.toString())
    assertEquals("Mina", firstRow.findViewById<TextView>(R.id.ch_textReactionManagerName)!!.text.toString())

    val closed = ReactionsDialog(context, listOf(Reaction("+1", listOf("m1"))))
    closed.show()
    // Closed before idle. After idle the count still shows the pre-load "1", so a result that
    // arrives after close is not applied.
    closed.findViewById<View>(R.id.ch_buttonReactionsClose)!!.performClick()
    idle()
    assertEquals("1", closed.findViewById<TextView>(R.id.ch_textReactionsCount)!!.text.toString())
    assertFalse(closed.isShowing)
  }

  @Test
  fun referencesSheetListsRowsAndHandsBackTheTappedReference() {
    val withTitle = AlfReference("Hours", "All day", "https://a.example", null)
    val urlOnly = AlfReference(publishedUrl = "https://b.example")
    var tapped: AlfReference? = null
    // The middle reference has only a description and gets no row. That leaves two children, and
    // child 1 is urlOnly.
    val sheet = AlfReferencesBottomSheet(context, listOf(withTitle, AlfReference(description = "blank"), urlOnly)) { tapped = it }
    sheet.show()
    val contents = sheet.findViewById<ChLinearLayout>(R.id.ch_layoutAlfReferencesBottomSheetContents)!!
    assertEquals(2, contents.childCount)
    contents.getChildAt(1).performClick()
    assertEquals(urlOnly, tapped)
    // Tapping a row hands the reference back but leaves the sheet open; only the close button
    // dismisses it.
    assertTrue(sheet.isShowing)
    sheet.findViewById<View>(R.id.ch_buttonAlfReferencesBottomSheetClose)!!.performClick()
    assertFalse(sheet.isShowing)
  }

  @Test
  fun copySheetShowsTheAuthorAndTheTranslatedTextAndSelectsItAll() {
    // With m1 in ManagerStore, the author line can resolve the name.
    ManagerStore.get().managers.add(listOf(Manager("m1", "Mina")))
    val message = Message("msg1", "chat1", "manager", "m1", listOf(Block("text", "Return it at <b>any</b> station")))
    val original = PartialTextCopyBottomSheetDialog(context, message)
    assertEquals("Mina", original.findViewById<TextView>(R.id.ch_textMessageHolderName)!!.text.toString())
    // A manager's message goes in the host text view, with markup stripped.
    assertEquals("Return it at any station", original.findViewById<TextView>(R.id.ch_textHostMessage)!!.text.toString())

    // The translation is keyed by chat, message and language. Setting fr as the current language
    // first makes the dialog use the translated blocks.
    SettingsStore.get().language.set("fr")
    TranslationStore.get().translation.upsert(TranslationInfo("chat1", "msg1", "fr", TranslationState.TRANSLATED, listOf(Block("text", "Rendez-le"))))
    // A user author switches to the user text view and hides the host layout.
    val translated = PartialTextCopyBottomSheetDialog(context, message.copy(personType = "user"))
    translated.show()
    val userText = translated.findViewById<TextView>(R.id.ch_textUserMessage)!!
    assertEquals("Rendez-le", userText.text.toString())
    assertEquals(View.GONE, translated.findViewById<View>(R.id.ch_layoutHostMessage)!!.visibility)
    // The whole text is selected only after a delay. After 600 ms the selection runs from 0 to the
    // text's length.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    assertEquals(0, Selection.getSelectionStart(userText.text as Spannable))
    assertEquals("Rendez-le".length, Selection.getSelectionEnd(userText.text as Spannable))
  }

  /**
   * Every step belongs to chat1 under root "root" and is completed. Its title also forms the plain
   * text.
   */
  private fun step(id: String, title: String, createdAt: Long) = Message(
    id, "chat1", "bot", "FRONTALF-1", rootMessageId = "root", alfThreadMsg = true, createdAt = createdAt,
    alfProgress = MessageAlfProgress("$title text", "step", title, null, true, "search"),
  )

  @Test
  fun threadSheetLoadsTheStepsThenFollowsTheSocketUntilCompleted() {
    // The 61_000 ms value later shows as "Thought for 1m 1s".
    val thread = MessageAlfThread("t1", "userChat", "chat1", 61_000L, false)
    val root = Message("root", "chat1", "bot", "FRONTALF-1", alfThreadRoot = true, alfThread = thread)
    // The list holds the root, step s1 in chat1, and "other" under the same root but in chat2.
    // Only s1 becomes a row, so steps from other chats are left out.
    ApiService.frontApi.messages.apply { clear(); addAll(listOf(root, step("s1", "Reading", 1L), step("other", "Elsewhere", 2L).copy(chatId = "chat2"))) }
    val sheet = ChAlfThreadBottomSheet(context, AlfThreadBottomSheetOpeningData(thread, "ch1", "chat1", "root"))
    sheet.show()
    val title = sheet.findViewById<TextView>(R.id.ch_textAlfThreadTitle)!!
    // Until the steps load, the title shows the "Searching" placeholder.
    assertEquals("Searching", title.text.toString())
    idle()
    val content = sheet.findViewById<ChLinearLayout>(R.id.ch_layoutAlfThreadContent)!!
    // After loading, the title is the newest step's title.
    assertEquals("Reading", title.text.toString())
    assertEquals(1, content.childCount)
    assertEquals(View.GONE, sheet.findViewById<View>(R.id.ch_layoutAlfThreadLoading)!!.visibility)

    // A step arriving by socket is appended as a row and becomes the title.
    SocketManager.get().receive(step("s2", "Comparing", 3L))
    idle()
    assertEquals("Comparing", title.text.toString())
    assertEquals(2, content.childCount)
    // The connector shows on every row but the last, which keeps its space as INVISIBLE.
    assertEquals(View.VISIBLE, content.getChildAt(0).findViewById<View>(R.id.ch_viewAlfThreadBottomSheetProgressConnector)!!.visibility)
    assertEquals(View.INVISIBLE, content.getChildAt(1).findViewById<View>(R.id.ch_viewAlfThreadBottomSheetProgressConnector)!!.visibility)

    // Receiving the root with its thread completed swaps the header for the completed layout and
    // shows the duration.
    SocketManager.get().receive(root.copy(alfThread = thread.copy(completed = true)))
    idle()
    assertEquals("Thought for 1m 1s", sheet.findViewById<TextView>(R.id.ch_textAlfThreadDuration)!!.text.toString())
    assertEquals(View.GONE, sheet.findViewById<View>(R.id.ch_layoutAlfThreadHeader)!!.visibility)
    assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.ch_layoutAlfThreadCompleted)!!.visibility)

    sheet.dismiss()
    idle()
    // After dismiss, socket messages no longer reach the sheet: s3 adds no row.
    SocketManager.get().receive(step("s3", "Late", 4L))
    idle()
    assertEquals(2, content.childCount)
  }
}
