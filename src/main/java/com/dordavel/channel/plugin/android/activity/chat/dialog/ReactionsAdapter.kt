/*
 * Shows one row per ReactionManager. setManagers swaps in the list and triggers a full rebind.
 * onBindViewHolder splits each entry into its reaction and manager, then puts the emoji name,
 * avatar and manager name into the row.
 */
package com.dordavel.channel.plugin.android.activity.chat.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout
import io.channel.plugin.android.feature.chat.dialog.ReactionManager

/**
 * Rows of a reaction beside the manager who made it.
 */
internal class ReactionsAdapter : RecyclerView.Adapter<ReactionsAdapter.ReactionHolder>() {
  private var reactionManagers: List<ReactionManager> = emptyList()

  @Suppress("NotifyDataSetChanged")
  fun setManagers(reactionManagers: List<ReactionManager>) {
    // The list is kept by reference, so editing it in place without calling this again leaves the
    // item count and the rows out of step.
    this.reactionManagers = reactionManagers
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int = reactionManagers.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionHolder =
    ReactionHolder(LayoutInflater.from(parent.context).inflate(R.layout.ch_item_reaction_manager, parent, false))

  override fun onBindViewHolder(holder: ReactionHolder, position: Int) {
    val (reaction, manager) = reactionManagers[position]
    holder.emoji.text = reaction.emojiName
    holder.avatar.set(manager)
    holder.name.text = manager.name
  }

  class ReactionHolder(view: View) : BaseViewHolder(view) {
    /**
     * Each lookup is forced with !!, so an item layout without one of these ids fails with
     * NullPointerException when the holder is created, not when it is bound.
     */
    val emoji: TextView = view.findViewById(R.id.ch_textReactionEmoji)!!
    val avatar: AvatarLayout = view.findViewById(R.id.ch_avatarReactionManager)!!
    val name: TextView = view.findViewById(R.id.ch_textReactionManagerName)!!
  }
}
