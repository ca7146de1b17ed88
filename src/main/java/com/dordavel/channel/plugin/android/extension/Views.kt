/*
 * Shows a view or hides it. Hidden means GONE unless the caller passes another value, such as
 * INVISIBLE, to the three-argument form.
 */
package com.dordavel.channel.plugin.android.extension

import android.view.View

object Views {
  @JvmStatic
  fun setVisibility(view: View, visible: Boolean) = setVisibility(view, visible, View.GONE)

  @JvmStatic
  fun setVisibility(view: View, visible: Boolean, hiddenVisibility: Int) {
    view.visibility = if (visible) View.VISIBLE else hiddenVisibility
  }
}
