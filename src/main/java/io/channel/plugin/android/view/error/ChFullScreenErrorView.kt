/*
 * Wraps a ChannelErrorView and a close button in one full-screen layout. A single State drives
 * both of them. Listeners are forwarded: refresh goes to the inner error view, close to the
 * button.
 */
package io.channel.plugin.android.view.error

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.view.base.ChFrameLayout

/**
 * A screen-filling error panel with an optional close button.
 */
internal class ChFullScreenErrorView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : ChFrameLayout(context, attrs, defStyleAttr) {

  data class State(val errorState: ChannelErrorView.State, val showCloseButton: Boolean)

  private val errorView: ChannelErrorView
  private val closeButton: View

  init {
    // Inflating with this as root attaches the layout's views here, so the lookups below find
    // them. A layout missing either id fails at construction.
    LayoutInflater.from(context).inflate(R.layout.ch_view_full_screen_error, this)
    errorView = findViewById(R.id.ch_channelErrorViewFullScreen)!!
    closeButton = findViewById(R.id.ch_buttonFullScreenErrorClose)!!
  }

  fun setState(state: State) {
    errorView.setState(state.errorState)
    // Setting isVisible to false hides the button with GONE, so it takes no space.
    closeButton.isVisible = state.showCloseButton
  }

  fun setOnRefreshClickListener(listener: () -> Unit) = errorView.setOnRefreshClickListener(listener)

  /**
   * Each call replaces the listener set before.
   */
  fun setOnCloseButtonClickListener(listener: () -> Unit) = closeButton.setOnClickListener { listener() }
}
