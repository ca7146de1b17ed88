/*
 * Turns the current channel into submit-button colours and keeps them in step with ChannelStore
 * through a Binder. The Binder subscribes on bind and unsubscribes on unbind. A channel colour
 * that Color.parseColor cannot read makes it throw IllegalArgumentException.
 */
package io.channel.plugin.android.selector

import android.content.Context
import android.graphics.Color
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.bind.Binder
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.store.ChannelStore

internal object ColorSelector {
  /**
   * Hands (content, back) colours for submit buttons now and whenever the channel changes: the
   * channel's theme colour behind white, or purple when there is none.
   */
  fun bindFormSubmitButtonColorSet(context: Context, onChange: (Pair<ColorSpec, ColorSpec>) -> Unit): Binder {
    val state = ChannelStore.get().channelState
    val observer: (Channel?) -> Unit = { channel ->
      val back = channel?.color?.let { ColorSpec.Argb(Color.parseColor(it)) }
        ?: ColorSpec.Semantic(R.color.ch_bgtxt_purple_normal)
      onChange(Pair(ColorSpec.Semantic(R.color.ch_bg_white_normal), back))
    }
    // observe does not deliver the present value, so bind calls the observer once itself. Passing
    // the same observer instance to removeObserver is what lets unbind find it.
    return Binder({ state.observe(observer); observer(state.get()) }, { state.removeObserver(observer) })
  }
}
