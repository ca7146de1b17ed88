/*
 * Always removes index 0 until none remain, because each removal shifts the later decorations
 * down.
 */
package io.channel.plugin.android.extension

import androidx.recyclerview.widget.RecyclerView

/**
 * Replaces the decorations already set with this one.
 */
fun RecyclerView.setItemDecoration(itemDecoration: RecyclerView.ItemDecoration) {
  while (itemDecorationCount > 0) removeItemDecorationAt(0)
  addItemDecoration(itemDecoration)
}
