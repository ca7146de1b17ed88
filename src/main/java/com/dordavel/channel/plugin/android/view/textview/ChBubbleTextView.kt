/*
 * Styles a text view as a chat bubble with a new GradientDrawable on each call: purple fill, white
 * text, and 16 dp corners that shrink to 4 dp where the bubble joins a neighbour.
 */
package com.dordavel.channel.plugin.android.view.textview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions
import com.dordavel.channel.plugin.android.util.Utils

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
      // The pairs run top-left, top-right, bottom-right, bottom-left, so only the right-hand
      // corners follow the options. With connectedTop set and connectedBottom not, the top-right
      // corner is 4 dp and the other three are 16 dp.
      cornerRadii = floatArrayOf(round, round, top, top, bottom, bottom, round, round)
    }
    setTextColor(Color.WHITE)
  }
}
