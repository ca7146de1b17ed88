package com.dordavel.channel.plugin.android.view.textview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions
import com.dordavel.channel.plugin.android.util.Utils

open class ChTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = android.R.attr.textViewStyle,
) : TextView(context, attrs, defStyleAttr)

/**
 * A message bubble: white text on the user's purple, rounded except where it joins the bubbles
 * above and below.
 */
class ChBubbleTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : ChTextView(context, attrs) {

  fun setBubbleStyle(options: MessageRenderOptions) {
    val round = Utils.dpToPx(context, 16f)
    val joined = Utils.dpToPx(context, 4f)
    val top = if (options.connectedTop) joined else round
    val bottom = if (options.connectedBottom) joined else round
    background = GradientDrawable().apply {
      setColor(context.getColor(R.color.ch_bgtxt_purple_normal))
      cornerRadii = floatArrayOf(round, round, top, top, bottom, bottom, round, round)
    }
    setTextColor(Color.WHITE)
  }
}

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

  fun setWatchedTextChangedListener(listener: (String?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

      override fun afterTextChanged(s: Editable?) = listener(s?.toString())
    })
  }
}
