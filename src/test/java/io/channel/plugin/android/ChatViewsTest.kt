/*
 * Exercises chat widgets one at a time inside a bare Robolectric activity. These are the reference
 * chip and row, the text input bar with its typing events and draft, choice buttons, error
 * screens, and the ALF streaming and thinking rows. setUp resets ChannelStore, TypingTextSaveStore
 * and the typing events SocketManager has recorded, so no channel colour, draft or earlier typing
 * carries over. show() attaches a view by making it the content view, and idle() drains the paused
 * main looper. Tests that replace Rx schedulers put them back in finally.
 */
package io.channel.plugin.android

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.listener.TypingListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputStateChangedListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButton
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.HandlingButtonView
import com.dordavel.channel.plugin.android.component.bezier.BezierButton
import com.dordavel.channel.plugin.android.model.etc.Typing
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout
import io.channel.plugin.android.example.ChatComponentsExampleActivity
import io.channel.plugin.android.feature.chat.view.AlfReferenceItemView
import io.channel.plugin.android.feature.chat.view.AlfReferenceView
import io.channel.plugin.android.feature.chat.view.footer.ChatTextInputView
import io.channel.plugin.android.feature.chat.viewholder.HandlingButtonHolder
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity
import io.channel.plugin.android.model.api.AlfReference
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.MessageAlfProgress
import io.channel.plugin.android.model.socket.Delta
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.TypingTextSaveStore
import io.channel.plugin.android.view.AnimatedGradientBorderLayout
import io.channel.plugin.android.view.alf.AlfThreadInfo
import io.channel.plugin.android.view.alf.ChAlfStreamingView
import io.channel.plugin.android.view.alf.ChAlfThinkingView
import io.channel.plugin.android.view.error.ChannelErrorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler

@RunWith(RobolectricTestRunner::class)
class ChatViewsTest {
  private lateinit var activity: Activity

  @Before
  fun setUp() {
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    ChannelStore.get().reset()
    TypingTextSaveStore.get().reset()
    SocketManager.get().sentTypings.clear()
  }

  /**
   * Returns the same view so it can be configured in one expression.
   */
  private fun <T : View> show(view: T): T = view.also { activity.setContentView(it) }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun referenceChipShowsTwoFaviconsOrTheFallbackIcon() {
    val chip = AlfReferenceView(activity)
    // The null favicon is skipped; the first two non-null URLs fill the avatars and "c" is
    // ignored.
    chip.setAlfReferences(listOf(AlfReference(faviconUrl = null), AlfReference(faviconUrl = "a"), AlfReference(faviconUrl = "b"), AlfReference(faviconUrl = "c")))
    assertEquals("a", chip.binding.chAvatarAlfReferenceFirst.url)
    assertEquals("b", chip.binding.chAvatarAlfReferenceSecond.url)
    assertEquals(View.GONE, chip.binding.chIconAlfReferenceFallback.visibility)

    // One favicon hides the second avatar. An empty list hides the whole chip.
    chip.setAlfReferences(listOf(AlfReference(faviconUrl = "d")))
    assertEquals(View.GONE, chip.binding.chAvatarAlfReferenceSecond.visibility)
    chip.setAlfReferences(emptyList())
    assertEquals(View.GONE, chip.visibility)
    // A reference with no favicon shows the fallback icon instead of an avatar.
    val noFavicon = AlfReferenceView(activity).apply { setAlfReferences(listOf(AlfReference(title = "t"))) }
    assertEquals(View.VISIBLE, noFavicon.binding.chIconAlfReferenceFallback.visibility)
    assertEquals(View.GONE, noFavicon.binding.chAvatarAlfReferenceFirst.visibility)
  }

  @Test
  fun referenceRowShowsTitleDescriptionAndUrlByWhatTheReferenceHolds() {
    val row = AlfReferenceItemView(activity)
    // The positional arguments are title, description, published URL and favicon URL. With a
    // title, the open icon sits by the title rather than by the URL.
    row.setAlfReference(AlfReference("Hours", "All day", "https://a.example", "https://a.example/f.png"))
    with(row.binding) {
      assertEquals("Hours", chTextAlfReferenceItemTitle.text.toString())
      assertEquals(View.VISIBLE, chIconAlfReferenceItemOpenInText.visibility)
      assertEquals("All day", chTextAlfReferenceItemDescription.text.toString())
      assertEquals("https://a.example", chTextAlfReferenceItemUrl.text.toString())
      assertEquals(View.VISIBLE, chIconAlfReferenceItemFavicon.visibility)
      assertEquals(View.GONE, chIconAlfReferenceItemFallback.visibility)
      assertEquals(View.GONE, chIconAlfReferenceItemOpenInUrl.visibility)
    }
    // Without a title, the title layout and the description are both hidden. The open icon moves
    // to the URL line, and the missing favicon brings up the fallback icon.
    row.setAlfReference(AlfReference(description = "hidden", publishedUrl = "https://b.example"))
    with(row.binding) {
      assertEquals(View.GONE, chLayoutAlfReferenceItemTitle.visibility)
      assertEquals(View.GONE, chTextAlfReferenceItemDescription.visibility)
      assertEquals(View.VISIBLE, chIconAlfReferenceItemFallback.visibility)
      assertEquals(View.VISIBLE, chIconAlfReferenceItemOpenInUrl.visibility)
    }
  }

  @Test
  fun inputBarSendsTrimmedTextTypingEventsAndKeepsTheDraft() {
    val events = mutableListOf<String>()
    val input = show(ChatTextInputView(activity))
    // Every callback appends to events so their order can be checked at the end.
    input.chatInteractionActionListener = object : ChatTextInputActionListener {
      override fun onAttachmentButtonClick() { events += "attach" }
      override fun onCancelFrontAlf() { events += "cancel" }
      override fun onSendClick(message: String) { events += "send:$message" }
    }
    input.typingListener = object : TypingListener {
      override fun onTypingStateChange(isTyping: Boolean) { events += "typing:$isTyping" }
    }
    var inputState: String? = null
    input.chatInputStateChangedListener = object : ChatInputStateChangedListener {
      override fun onChatInputStateChanged(text: String?) { inputState = text }
    }
    // The chat id keys the saved draft and goes into every typing event sent.
    input.initUserChat("c1")
    input.setCommandButtonAvailable(true)
    with(input.binding) {
      assertEquals(View.VISIBLE, chButtonChatInputCommand.visibility)
      chButtonChatInputAttach.performClick()
      // Trailing spaces are kept in the draft and the state callback; only the sent text is
      // trimmed.
      input.setText("Hi there  ")
      assertEquals(View.VISIBLE, chButtonChatInputSend.visibility)
      // With text present, send takes the place of both the attach and command buttons.
      assertEquals(View.GONE, chButtonChatInputAttach.visibility)
      assertEquals(View.GONE, chButtonChatInputCommand.visibility)
      assertEquals("Hi there  ", TypingTextSaveStore.get().savedTexts["c1"]?.second)
      assertEquals("Hi there  ", inputState)
      // Sending passes "Hi there", clears the field and ends typing, which is recorded as
      // typing:false.
      chButtonChatInputSend.performClick()
      assertEquals("", chEditChatInput.string)

      // The stop button replaces attach while active. Tapping it calls onCancelFrontAlf and brings
      // attach back.
      input.setFrontAlfButtonStatus(true)
      assertEquals(View.VISIBLE, chButtonChatInputFrontAlfStop.visibility)
      assertEquals(View.GONE, chButtonChatInputAttach.visibility)
      chButtonChatInputFrontAlfStop.performClick()
      assertEquals(View.GONE, chButtonChatInputFrontAlfStop.visibility)
      assertEquals(View.VISIBLE, chButtonChatInputAttach.visibility)
      // The command button inserts "/", which counts as typing again (the last typing:true).
      chButtonChatInputCommand.performClick()
      assertEquals("/", chEditChatInput.string)

      input.setAiInformation(false)
      // Hiding the AI notice takes effect only after 400 ms of looper time. Showing it takes
      // effect at once.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
      assertEquals(View.GONE, chTextChatAiInformation.visibility)
      input.setAiInformation(true)
      assertEquals(View.VISIBLE, chTextChatAiInformation.visibility)
    }
    assertEquals(listOf("attach", "typing:true", "send:Hi there", "typing:false", "cancel", "typing:true"), events)
    // Socket typings follow the listener: start, stop, start.
    assertEquals(listOf(Typing("start", "c1"), Typing("stop", "c1"), Typing("start", "c1")), SocketManager.get().sentTypings)

    // A new view for the same chat restores the last typed text, "/", not the text that was sent.
    val restored = ChatTextInputView(activity).apply { initUserChat("c1") }
    assertEquals("/", restored.binding.chEditChatInput.string)

    // The input is detached and attached again before the channel changes. Its send button still
    // picks up the channel colour (#00ff00 is Color.GREEN).
    show(restored)
    show(input)
    ChannelStore.get().channelState.set(Channel("ch1", "Bikes", color = "#00ff00"))
    assertEquals(Color.GREEN, (input.binding.chButtonChatInputSend.background as GradientDrawable).color!!.defaultColor)
  }

  @Test
  fun inputBarSendsStopOnlyAfterFifteenQuietSeconds() {
    // With a TestScheduler as the computation scheduler, the quiet timer runs only when the test
    // advances the clock.
    val clock = TestScheduler()
    RxJavaHooks.setOnComputationScheduler { clock }
    RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
    try {
      val input = show(ChatTextInputView(activity)).apply { initUserChat("c2") }
      // Each text change sends start and restarts the timer. 14 s, a change, then 14 s more (28 s
      // in all) send no stop. One more second makes 15 quiet seconds, which gives stop and three
      // events.
      input.setText("a")
      clock.advanceTimeBy(14, TimeUnit.SECONDS)
      input.setText("ab")
      clock.advanceTimeBy(14, TimeUnit.SECONDS)
      // Drains main-thread deliveries so a stop, had the timer fired, would already be recorded.
      idle()
      assertEquals(listOf(Typing("start", "c2"), Typing("start", "c2")), SocketManager.get().sentTypings)
      clock.advanceTimeBy(1, TimeUnit.SECONDS)
      idle()
      assertEquals(Typing("stop", "c2"), SocketManager.get().sentTypings.last())
      assertEquals(3, SocketManager.get().sentTypings.size)
    } finally {
      RxJavaHooks.reset()
    }
  }

  @Test
  fun choiceButtonsHandBackTheTappedButtonAndShowItAsABubble() {
    val chosen = mutableListOf<String>()
    val parent = show(android.widget.FrameLayout(activity))
    val holder = HandlingButtonHolder.newInstance(parent, object : OnHandlingButtonActionListener {
      override fun onHandlingButtonClick(buttonId: String, buttonName: String) { chosen += "$buttonId:$buttonName" }
    })
    parent.addView(holder.itemView)
    // Names may hold markup. The button shows "Rent", but the callback gets the raw "<b>Rent</b>".
    holder.bind(HandlingButtonItem(listOf(HandlingButton("rent", "<b>Rent</b>"), HandlingButton("return", "Return"))))
    idle()
    val selector = holder.itemView.findViewById<android.view.ViewGroup>(R.id.ch_layoutHandlingButtonSelector)!!
    assertEquals(2, selector.childCount)
    val rent = selector.getChildAt(0) as HandlingButtonView
    assertEquals("Rent", rent.findViewById<TextView>(R.id.ch_textHandlingButton)!!.text.toString())
    val now = SystemClock.uptimeMillis()
    rent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    // The up lands at x=-40, outside the button, so no choice is made.
    rent.dispatchTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_UP, -40f, 1f, 0))
    assertEquals(emptyList<String>(), chosen)
    rent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    rent.dispatchTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_UP, 1f, 1f, 0))
    // The choice is handed back only after 500 ms of looper time. It is then shown as a bubble
    // while the selector is hidden.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    assertEquals(listOf("rent:<b>Rent</b>"), chosen)
    val bubble = holder.itemView.findViewById<TextView>(R.id.ch_textHandlingButton)!!
    assertEquals("Rent", bubble.text.toString())
    assertEquals(View.VISIBLE, bubble.visibility)
    assertEquals(View.GONE, selector.visibility)
    // Rebinding hides the bubble and replaces the buttons with the new list.
    holder.bind(HandlingButtonItem(listOf(HandlingButton("more", "More"))))
    assertEquals(View.GONE, bubble.visibility)
    assertEquals(1, selector.childCount)
    idle()
    selector.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    selector.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_UP, 1f, 1f, 0))
    // Bound again while the tapped choice is still fading out: the new buttons stay.
    holder.bind(HandlingButtonItem(listOf(HandlingButton("less", "Less"))))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    assertEquals(1, selector.childCount)
    assertEquals(View.VISIBLE, selector.visibility)
    assertEquals(1f, selector.alpha)
  }

  @Test
  fun unsupportedVersionScreenOpensTheStoreOrCloses() {
    // The title and button text come from the activity's own layout.
    val activity = Robolectric.buildActivity(UnsupportedVersionActivity::class.java).setup().get()
    assertEquals("Update required", activity.findViewById<TextView>(R.id.ch_textChannelErrorTitle)!!.text.toString())
    val update = activity.findViewById<BezierButton>(R.id.ch_buttonChannelErrorRefresh)!!
    assertEquals("Update", update.text.toString())
    // Update opens a VIEW intent for the store URL and finishes the activity.
    update.performClick()
    val opened = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, opened.action)
    assertEquals("https://play.google.com/store", opened.dataString)
    assertTrue(activity.isFinishing)
    // A second instance is needed because the first is already finishing. Close finishes it
    // without starting anything.
    val closing = Robolectric.buildActivity(UnsupportedVersionActivity::class.java).setup().get()
    closing.findViewById<View>(R.id.ch_buttonFullScreenErrorClose)!!.performClick()
    assertTrue(closing.isFinishing)
  }

  @Test
  fun errorPanelShowsEachStateAndHandsBackRefresh() {
    var refreshed = 0
    // A new panel starts in the general error state with a Retry button.
    val panel = ChannelErrorView(activity).apply { setOnRefreshClickListener { refreshed++ } }
    with(panel.binding) {
      assertEquals("Something went wrong", chTextChannelErrorTitle.text.toString())
      assertEquals("Retry", chButtonChannelErrorRefresh.text.toString())
      chButtonChannelErrorRefresh.performClick()
      assertEquals(1, refreshed)
      chButtonChannelErrorStatus.performClick()
      assertEquals("https://status.example/", shadowOf(activity).nextStartedActivity.dataString)

      // UnAvailableChannel hides both the description and the refresh button.
      panel.setState(ChannelErrorView.State.UnAvailableChannel)
      assertEquals(View.GONE, chTextChannelErrorDescription.visibility)
      assertEquals(View.GONE, chButtonChannelErrorRefresh.visibility)

      // The positional arguments are id, name and logo URL. InvalidAccess shows this logo from
      // ChannelStore in place of the image.
      ChannelStore.get().channelState.set(Channel("ch1", "Bikes", "https://bike.example/logo.png"))
      panel.setState(ChannelErrorView.State.InvalidAccess)
      assertEquals(View.VISIBLE, chAvatarChannelError.visibility)
      assertEquals("https://bike.example/logo.png", (chAvatarChannelError as AvatarLayout).url)
      assertEquals(View.GONE, chImageChannelError.visibility)

      // UnsupportedVersion hides the status button.
      panel.setState(ChannelErrorView.State.UnsupportedVersion)
      assertEquals(View.GONE, chButtonChannelErrorStatus.visibility)
    }
  }

  @Test
  fun streamingViewShowsTheLastStepWithItsDeltasAndTapsOnlyWithTwoMessages() {
    val view = ChAlfStreamingView(activity)
    var taps = 0
    view.setupClickListener { taps++ }
    // With no thread info, placeholder title and body are shown, with no chevron and no click.
    view.setAlfThreadInfo(null)
    with(view.binding) {
      assertEquals("Searching", chTextAlfStreamingTitle.text.toString())
      assertEquals("Looking for the best answer", chTextAlfStreamingBody.text.toString())
      assertEquals(View.GONE, chIconAlfStreamingChevron.visibility)
      assertEquals(false, root.isClickable)
    }
    val first = Message("a", "c", alfThreadMsg = true, createdAt = 1, alfProgress = MessageAlfProgress("done", "s", "Reading", null, true, "search"))
    val last = first.copy(id = "b", createdAt = 2, alfProgress = MessageAlfProgress("", "s", "Writing", null, false, "chat-Progress"))
    // The last step by createdAt is b. Its deltas joined by index (0 "A", 1 " bike") make "A bike"
    // in place of its empty text. Two messages bring the chevron and make the row tappable.
    view.setAlfThreadInfo(AlfThreadInfo(mapOf("a" to first, "b" to last), mapOf("b" to listOf(Delta(1, " bike"), Delta(0, "A")))))
    with(view.binding) {
      assertEquals("Writing", chTextAlfStreamingTitle.text.toString())
      assertEquals("A bike", chTextAlfStreamingBody.text.toString())
      assertEquals(View.VISIBLE, chIconAlfStreamingChevron.visibility)
      root.performClick()
    }
    assertEquals(1, taps)
  }

  @Test
  fun thinkingRowRoundsUpToSecondsAndPicksTheFormat() {
    val view = ChAlfThinkingView(activity)
    var taps = 0
    view.setupClickListener { taps++ }
    // 1 ms rounds up to a whole second.
    view.setAlfThinking(1L)
    assertEquals("Thought for 1s", view.binding.chTextAlfThinkingDuration.text.toString())
    view.binding.root.performClick()
    assertEquals(1, taps)
    // A whole number of minutes leaves out seconds. 60_001 ms rounds up to 61 s, shown as "1m 1s".
    assertEquals("Thought for 2m", ChAlfThinkingView.resolveAlfThinkingDurationString(activity, 120_000L))
    assertEquals("Thought for 1m 1s", ChAlfThinkingView.resolveAlfThinkingDurationString(activity, 60_001L))
  }

  @Test(expected = IllegalArgumentException::class)
  fun gradientBorderRefusesFewerThanTwoColours() {
    // Fewer than two colours throws IllegalArgumentException.
    AnimatedGradientBorderLayout(activity).setGradientColors(intArrayOf(1))
  }

  @Test
  fun exampleShowsTheComponentsAndTheirCallbacks() {
    // The example wires the components together: attach writes its name to callbackText, the
    // thinking row shows a 1m 1s duration, and the activity is not exported.
    val example = Robolectric.buildActivity(ChatComponentsExampleActivity::class.java).setup().get()
    idle()
    example.findViewById<View>(R.id.ch_buttonChatInputAttach)!!.performClick()
    assertEquals("attach", example.callbackText.text.toString())
    assertEquals("Thought for 1m 1s", example.findViewById<TextView>(R.id.ch_textAlfThinkingDuration)!!.text.toString())
    assertFalse(example.packageManager.getActivityInfo(example.componentName, 0).exported)
  }
}
