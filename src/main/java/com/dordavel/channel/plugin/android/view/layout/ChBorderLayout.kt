package com.dordavel.channel.plugin.android.view.layout

import android.content.Context
import android.util.AttributeSet
import io.channel.plugin.android.view.base.ChFrameLayout

/**
 * A container with a rounded outline (the reference chip's root).
 */
open class ChBorderLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : ChFrameLayout(context, attrs, defStyleAttr)
