/*
 * Checks what custom chat views draw, without pixels. Each view is laid out at a fixed 200×80 and
 * drawn into a canvas that only records the paint colour, and for round rects the alpha, of each
 * shape in order. Touch events are dispatched straight to the view to see the pressed colour. The
 * paused main looper is stepped one task at a time to move the gradient border animation forward
 * in time. Each test starts from a fresh bare activity made in setUp.
 */
package io.channel.plugin.android

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.HandlingButtonView
import io.channel.plugin.android.view.AnimatedGradientBorderLayout
import io.channel.plugin.android.view.base.ChInnerShadowLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatDrawingTest {
  private lateinit var activity: Activity

  /** Keeps the colour of each round rect and path drawn, in order. */
  private class RecordingCanvas : Canvas() {
    /**
     * colors gets one entry per round rect or path. alphas gets entries only from round rects, so
     * an index into alphas counts round rects alone.
     */
    val colors = mutableListOf<Int>()
    val alphas = mutableListOf<Int>()

    override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) {
      colors += paint.color
      alphas += paint.alpha
    }

    override fun drawPath(path: Path, paint: Paint) {
      colors += paint.color
    }
  }

  @Before
  fun setUp() {
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  }

  private fun record(view: View): RecordingCanvas {
    // EXACTLY specs force 200×80 whatever the view asks for, so drawing always has non-zero
    // bounds.
    view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 200, 80)
    return RecordingCanvas().also { view.draw(it) }
  }

  private fun draw(view: View): List<Int> = record(view).colors

  /** Runs animation frames one by one until the clock has moved on by millis or none is left. */
  private fun runFrames(millis: Long) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = SystemClock.uptimeMillis() + millis
    // Running a task moves the paused clock on to that task's time, which is what lets the loop
    // reach end. The loop also stops when nextScheduledTaskTime is zero, which it treats as
    // nothing left to run.
    while (SystemClock.uptimeMillis() < end && looper.nextScheduledTaskTime != Duration.ZERO) looper.runOneTask()
  }

  private fun touch(view: View, action: Int) {
    val now = SystemClock.uptimeMillis()
    // Down and up events share one timestamp and the point (5, 5), which lies inside the 200×80
    // bounds that draw() gives the button first.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5f, 5f, 0))
  }

  @Test
  fun choiceButtonDrawsItsFillAndBorderAndDarkensWhilePressed() {
    var taps = 0
    val button = HandlingButtonView(activity, "Rent") { taps++ }
    val border = activity.getColor(R.color.ch_bgtxt_purple_normal)
    // Fill is drawn first, then the border. Pressing changes only the fill; the border colour
    // stays the same.
    assertEquals(listOf(activity.getColor(R.color.ch_bg_white_low), border), draw(button))
    touch(button, MotionEvent.ACTION_DOWN)
    assertEquals(listOf(activity.getColor(R.color.ch_bg_black_lighter), border), draw(button))
    // Cancel clears the press without counting a tap. The later down and up pair counts one tap
    // and restores the unpressed fill.
    touch(button, MotionEvent.ACTION_CANCEL)
    assertEquals(0, taps)
    touch(button, MotionEvent.ACTION_DOWN)
    touch(button, MotionEvent.ACTION_UP)
    assertEquals(listOf(activity.getColor(R.color.ch_bg_white_low), border), draw(button))
    assertEquals(1, taps)
  }

  @Test
  fun gradientBorderFadesInThenOutAfterThreeSecondsAndCanRunAgain() {
    val layout = AnimatedGradientBorderLayout(activity)
    // Index 1 is the second round rect drawn. Before startAnimation runs, it is fully transparent.
    assertEquals(0, record(layout).alphas[1])
    // Runs twice to show that an animation which has finished can be started again.
    repeat(2) {
      layout.startAnimation()
      runFrames(1000)
      assertEquals(255, record(layout).alphas[1])
      // 1000 ms in the border is fully opaque. After 2500 ms more (3500 ms in all) it is back to
      // 0.
      runFrames(2500)
      assertEquals(0, record(layout).alphas[1])
    }
  }

  @Test
  fun innerShadowDrawsTheBandAndEdgeInTheColourFromXml() {
    // Builds the attribute set in code: a 6px translate and an opaque colour.
    val attrs = Robolectric.buildAttributeSet()
      .addAttribute(R.attr.ch_innerShadowTranslateY, "6px")
      .addAttribute(R.attr.ch_innerShadowColor, "#ff102030")
      .build()
    // Both the band and the edge are painted in the attribute's colour.
    assertEquals(listOf(Color.parseColor("#ff102030"), Color.parseColor("#ff102030")), draw(ChInnerShadowLayout(activity, attrs)))
  }
}
