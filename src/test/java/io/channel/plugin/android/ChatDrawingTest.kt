package io.channel.plugin.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatDrawingTest {
  private lateinit var activity: Activity

  @Before
  fun setUp() {
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  }

  private fun draw(view: View, width: Int = 200, height: Int = 80): Bitmap {
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, width, height)
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
  }

  private fun touch(view: View, action: Int) {
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5f, 5f, 0))
  }

  @Test
  fun choiceButtonDrawsItsBorderAndDarkensWhilePressed() {
    var taps = 0
    val button = HandlingButtonView(activity, "Rent") { taps++ }
    val border = draw(button).let { button.findViewById<View>(R.id.ch_borderActionButton)!! }
    val (x, y) = border.left + 6 to (border.top + border.bottom) / 2
    assertEquals(activity.getColor(R.color.ch_bgtxt_purple_normal), draw(button).getPixel((border.left + border.right) / 2, border.top))
    touch(button, MotionEvent.ACTION_DOWN)
    assertEquals(activity.getColor(R.color.ch_bg_black_lighter), draw(button).getPixel(x, y))
    touch(button, MotionEvent.ACTION_CANCEL)
    assertEquals(0, taps)
    touch(button, MotionEvent.ACTION_DOWN)
    touch(button, MotionEvent.ACTION_UP)
    assertEquals(activity.getColor(R.color.ch_bg_white_low), draw(button).getPixel(x, y))
    assertEquals(1, taps)
  }

  @Test
  fun innerShadowFillsTheBandThatTheOffsetUncovers() {
    val attrs = Robolectric.buildAttributeSet()
      .addAttribute(R.attr.ch_innerShadowTranslateY, "6px")
      .addAttribute(R.attr.ch_innerShadowColor, "#ff000000")
      .build()
    val bitmap = draw(ChInnerShadowLayout(activity, attrs))
    assertEquals(Color.BLACK, bitmap.getPixel(100, 2))
    assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 40))
  }
}
