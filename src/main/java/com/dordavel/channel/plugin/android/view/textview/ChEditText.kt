/*
 * An EditText with shortcuts for its text as a String and for emptiness, plus a listener hook that
 * reports only finished changes.
 */
package com.dordavel.channel.plugin.android.view.textview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/**
 * The chat input field: it reports every change of its text as a String.
 */
class ChEditText @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = android.R.attr.editTextStyle,
) : EditText(context, attrs, defStyleAttr) {

  val string: String?
    get() = text?.toString()

  val isEmpty: Boolean
    get() = text.isNullOrEmpty()

  /**
   * Each call adds another watcher, and earlier ones stay attached.
   */
  fun setWatchedTextChangedListener(listener: (String?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

      // Only afterTextChanged reports: once per edit, with the whole current text. A null Editable
      // reports null.
      override fun afterTextChanged(s: Editable?) = listener(s?.toString())
    })
  }
}
