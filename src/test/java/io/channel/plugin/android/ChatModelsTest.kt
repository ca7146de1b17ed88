/*
 * Checks pure model helpers and the singleton stores without building views. Messages are built
 * with named arguments and varied through copy(); the tests then read derived properties such as
 * plain text, icon and author kind. Stores are process-wide objects from get(). Tests that depend
 * on a store's content reset it first, because earlier tests may have changed it.
 */
package io.channel.plugin.android

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.WebPage
import com.dordavel.channel.plugin.android.util.lang.StringUtils
import com.google.gson.Gson
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.api.MessageAlfProgress
import io.channel.plugin.android.model.api.MessageAlfThread
import io.channel.plugin.android.model.api.canRenderRootMessage
import io.channel.plugin.android.model.api.isSentFromFrontAlf
import io.channel.plugin.android.model.api.plainText
import io.channel.plugin.android.model.response.AlfThreadMessagesResponse
import io.channel.plugin.android.model.socket.Delta
import io.channel.plugin.android.store.AlfInformationStore
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.GlobalStore
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.util.MessageParserUtils
import io.channel.plugin.android.view.alf.AlfThreadInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatModelsTest {
  /**
   * Step "s", title "Step" and completed false are fixed; only the icon name and plain text vary.
   */
  private fun progress(iconName: String?, plainText: String? = null) = MessageAlfProgress(plainText, "s", "Step", null, false, iconName)

  @Test
  fun threadInfoJoinsDeltasUntilAGapAndPicksTheIcon() {
    // The root's thread is given true as its last argument, which is what isAlfThreadCompleted
    // reports below.
    val root = Message("root", alfThreadRoot = true, alfThread = MessageAlfThread("t", "userChat", "c", null, true))
    val older = Message("a", alfThreadMsg = true, createdAt = 1, alfProgress = progress("search", "kept"))
    val newer = Message("b", alfThreadMsg = true, createdAt = 2, alfProgress = progress("chat-Progress"))
    // Keys are out of order; getThreadMessages leaves out the root and orders by createdAt (a=1,
    // b=2). b's deltas are given as indexes 3, 1, 0. Joined by index, they stop at the missing 2,
    // giving "01". The delta under c has no message.
    val info = AlfThreadInfo(mapOf("b" to newer, "root" to root, "a" to older), mapOf("b" to listOf(Delta(3, "x"), Delta(1, "1"), Delta(0, "0")), "c" to listOf(Delta(2, "y"))))
    assertEquals(listOf(older, newer), info.getThreadMessages())
    assertTrue(info.isAlfThreadCompleted)
    assertEquals("01", info.lastPlainText)
    // a has no deltas, so its progress plain text is used. c has deltas but no message, so it
    // gives an empty string.
    assertEquals("kept", info.getPlainTextByMessageId("a"))
    assertEquals("", info.getPlainTextByMessageId("c"))
    // Icon names are matched by case. "chat-Progress" maps to the chat progress drawable and stops
    // the spinner. "chat-progress" falls back to the filled icon and keeps spinning.
    assertEquals(R.drawable.ch_icon_chat_progress, info.lastIcon())
    assertFalse(info.shouldSpin())
    val unknownIcon = AlfThreadInfo(mapOf("a" to older.copy(alfProgress = progress("chat-progress"))), emptyMap())
    assertEquals(R.drawable.ch_icon_alf_filled, unknownIcon.lastIcon())
    assertTrue(unknownIcon.shouldSpin())
    // With no root message in the map, the thread is not completed.
    assertFalse(unknownIcon.isAlfThreadCompleted)
  }

  @Test
  fun setStorePostsOnlyWhenMembershipChanges() {
    val ids = AlfInformationStore.get().hiddenAlfInformationChatIds
    AlfInformationStore.get().reset()
    val posted = mutableListOf<Set<String>>()
    // The expected list starts with {c1}, not an empty set, so observing does not post the current
    // value.
    ids.observe { posted += it }
    assertTrue(ids.add("c1"))
    // A duplicate add returns false and posts nothing; removing an absent id does the same.
    assertFalse(ids.add("c1"))
    // get() gives a snapshot: it still holds c1 after the remove below.
    val copy = ids.get()
    assertTrue(ids.remove("c1"))
    assertFalse(ids.remove("c1"))
    assertEquals(listOf(setOf("c1"), emptySet<String>()), posted)
    assertEquals(setOf("c1"), copy)
  }

  @Test
  fun globalStoreResetKeepsBootAndVersionState() {
    val store = GlobalStore.get()
    store.bootState.set(true)
    store.isUnsupportedVersion.set(true)
    store.messengerState.set(true)
    store.veilId.set("veil")
    // reset clears messenger state and veil id but leaves the boot and unsupported-version flags
    // as they were set.
    store.reset()
    assertTrue(store.bootState.get())
    assertTrue(store.isUnsupportedVersion.get())
    assertFalse(store.messengerState.get())
    assertNull(store.veilId.get())
  }

  @Test
  fun messageExtensionsReadBlocksWebPageAndFrontAlfAuthor() {
    // The positional arguments are id, chat id, person type, person id and blocks. plainText
    // decodes entities, drops tags and puts a nested bullet's text on a new line. So "a &amp;
    // <i>b</i>" followed by bullet "c" gives "a & b\nc".
    val message = Message("m", "c", "bot", "FRONTALF-7", listOf(Block("text", "a &amp; <i>b</i>"), Block("bullets", blocks = listOf(Block("text", "c")))))
    assertEquals("a & b\nc", message.plainText)
    // With no blocks, plainText falls back to the web page URL. With no chat id it is null.
    assertEquals("https://w.example", message.copy(blocks = emptyList(), webPage = WebPage("https://w.example")).plainText)
    assertNull(message.copy(chatId = null).plainText)
    // Both the bot person type and the dash after FRONTALF are needed. FRONTALF-7 passes;
    // FRONTALFX and a manager author do not.
    assertTrue(message.isSentFromFrontAlf)
    assertFalse(message.copy(personType = "manager").isSentFromFrontAlf)
    assertFalse(message.copy(personId = "FRONTALFX").isSentFromFrontAlf)
    assertTrue(message.canRenderRootMessage)
    // A message with no thread can render as a root. One whose thread has null as its last
    // argument cannot.
    assertFalse(message.copy(alfThread = MessageAlfThread("t", "userChat", "c", null, null)).canRenderRootMessage)
  }

  @Test
  fun alfProgressTitleFollowsTheLanguageAndFallsBackToTheJsonTitle() {
    val json = """{"plainText":"p","step":"s","title":"Searching","titleI18nMap":{"ko":"검색 중"},"completed":false,"iconName":"search"}"""
    val alfProgress = Gson().fromJson(json, MessageAlfProgress::class.java)
    SettingsStore.get().language.set("ko")
    // title reads the language from SettingsStore each time it is read, so the same parsed object
    // answers differently after the language changes. "en" has no map entry and falls back to the
    // JSON title.
    assertEquals("검색 중", alfProgress.title)
    SettingsStore.get().language.set("en")
    assertEquals("Searching", alfProgress.title)
  }

  @Test
  fun threadMessagesResponseFillsTheBotAndManagerStores() {
    BotStore.get().reset()
    ManagerStore.get().reset()
    // update() copies the response's bots and managers into their stores, keyed by id.
    AlfThreadMessagesResponse(bots = listOf(Bot("b1", "ALF")), managers = listOf(Manager("m1", "Mina"))).update()
    assertEquals("ALF", BotStore.get().bots["b1"]?.name)
    assertEquals("Mina", ManagerStore.get().managers["m1"]?.name)
  }

  @Test
  fun stripEndAndMarkupParsing() {
    // With null characters, trailing whitespace is stripped. With "x", only trailing x's go, so
    // the space before them stays.
    assertEquals("hi", StringUtils.stripEnd("hi \n\t", null))
    assertEquals("hi ", StringUtils.stripEnd("hi xx", "x"))
    assertNull(StringUtils.stripEnd(null, null))
    // Tags are read before entities are decoded. Escaped &lt;b&gt; therefore stays as literal
    // text, while the real <b> tag is dropped down to its content.
    assertEquals("<b> & x", MessageParserUtils.parseText("&lt;b&gt; &amp; <b>x</b>").toString())
    // A block list whose only text is empty parses to null, not to empty text.
    assertNull(MessageParserUtils.parseBlocks(listOf(Block("text", "")), null, "c"))
  }
}
