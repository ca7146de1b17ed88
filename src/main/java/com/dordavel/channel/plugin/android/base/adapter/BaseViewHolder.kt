/*
 * Open ViewHolder base; ReactionHolder extends it to hold its row views.
 */
package com.dordavel.channel.plugin.android.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
