/*
 * A plain TextView base. JvmOverloads provides the one-, two- and three-argument constructors, so
 * it can be inflated from XML or built in code.
 */
package com.dordavel.channel.plugin.android.view.textview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

open class ChTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = android.R.attr.textViewStyle,
) : TextView(context, attrs, defStyleAttr)
