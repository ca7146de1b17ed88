/*
 * A bottom sheet dialog whose content sits in a FrameLayout that measures under an optional height
 * cap. Callers set the cap through behavior (getSheetBehavior from Java). Setting it stores the
 * value on the container and requests a new layout, so the next measure uses it.
 */
package com.dordavel.channel.plugin.android.view.dialog.bottom_sheet

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom sheet whose content is one view, held in a container that can cap its height.
 */
open class BaseBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

  private val container = SheetContainer(context)

  /**
   * Material 1.4.0 (the newest that the build's aapt takes) has no BottomSheetBehavior.maxHeight;
   * this behavior caps the sheet's content instead.
   */
  @get:JvmName("getSheetBehavior")
  val behavior = SheetBehavior()

  /**
   * Each call adds one more child to the same container and sets the container as content again.
   */
  fun addContentView(view: View) {
    container.addView(view)
    setContentView(container)
  }

  inner class SheetBehavior {
    var maxHeight: Int
      get() = container.maxHeight
      set(value) {
        container.maxHeight = value
        container.requestLayout()
      }
  }

  private class SheetContainer(context: Context) : FrameLayout(context) {
    var maxHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
      val size = MeasureSpec.getSize(heightMeasureSpec)
      super.onMeasure(
        widthMeasureSpec,
        if (maxHeight > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight)) {
          MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } else heightMeasureSpec
      )
    }
  }
}
