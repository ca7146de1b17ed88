/*
 * Spaces RecyclerView rows by giving every row but the first a top offset.
 */
package io.channel.plugin.android.view.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts space pixels between rows.
 */
class DividerItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    // With space 8 and three rows the top offsets are 0, 8 and 8. A view no longer in the adapter
    // has position -1 and gets no gap.
    if (parent.getChildAdapterPosition(view) > 0) outRect.top = space
  }
}
