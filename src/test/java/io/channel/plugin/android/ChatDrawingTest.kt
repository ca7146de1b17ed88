package io.channel.plugin.android

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.HandlingButtonView
import io.channel.plugin.android.view.base.ChInnerShadowLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatDrawingTest {
  private lateinit var activity: Activity

  /** Keeps the colour of each round rect and path drawn, in order. */
  private class RecordingCanvas : Canvas() {
    val colors = mutableListOf<Int>()

    override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) {
      colors += paint.color
    }

    override fun drawPath(path: Path, paint: Paint) {
      colors += paint.color
    }
  }

  @Before
  fun setUp() {
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  }

  private fun draw(view: View): List<Int> {
    view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 200, 80)
    return RecordingCanvas().also { view.draw(it) }.colors
  }

  private fun touch(view: View, action: Int) {
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5f, 5f, 0))
  }

  @Test
  fun choiceButtonDrawsItsFillAndBorderAndDarkensWhilePressed() {
    var taps = 0
    val button = HandlingButtonView(activity, "Rent") { taps++ }
    val border = activity.getColor(R.color.ch_bgtxt_purple_normal)
    assertEquals(listOf(activity.getColor(R.color.ch_bg_white_low), border), draw(button))
    touch(button, MotionEvent.ACTION_DOWN)
    assertEquals(listOf(activity.getColor(R.color.ch_bg_black_lighter), border), draw(button))
    touch(button, MotionEvent.ACTION_CANCEL)
    assertEquals(0, taps)
    touch(button, MotionEvent.ACTION_DOWN)
    touch(button, MotionEvent.ACTION_UP)
    assertEquals(listOf(activity.getColor(R.color.ch_bg_white_low), border), draw(button))
    assertEquals(1, taps)
  }

  @Test
  fun innerShadowDrawsTheBandAndEdgeInTheColourFromXml() {
    val attrs = Robolectric.buildAttributeSet()
      .addAttribute(R.attr.ch_innerShadowTranslateY, "6px")
      .addAttribute(R.attr.ch_innerShadowColor, "#ff102030")
      .build()
    assertEquals(listOf(Color.parseColor("#ff102030"), Color.parseColor("#ff102030")), draw(ChInnerShadowLayout(activity, attrs)))
  }
}
