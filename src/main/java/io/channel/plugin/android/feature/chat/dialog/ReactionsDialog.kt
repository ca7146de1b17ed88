/*
 * Shows a bottom sheet listing each manager who left one of the given reactions. Construction lays
 * out the views and immediately requests managers for every id the reactions list, with a progress
 * indicator until the reply or an error arrives. The reply is joined back onto the reactions, one
 * row per reaction-manager pair found, and handed to the adapter. The pending request lives in one
 * subscription, cancelled before each new request and when the close button is pressed.
 */
package io.channel.plugin.android.feature.chat.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.dordavel.channel.plugin.android.activity.chat.dialog.ReactionsAdapter
import com.dordavel.channel.plugin.android.databinding.ChDialogReactionsBinding
import com.dordavel.channel.plugin.android.enumerate.ActionType
import com.dordavel.channel.plugin.android.extension.Views
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.repo.ManagersRepo
import com.dordavel.channel.plugin.android.model.rest.Reaction
import com.dordavel.channel.plugin.android.network.RestSubscriber
import com.dordavel.channel.plugin.android.network.RetrofitException
import com.dordavel.channel.plugin.android.util.Utils
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import rx.Subscription

import io.channel.plugin.android.extension.setItemDecoration
import io.channel.plugin.android.view.recyclerview.DividerItemDecoration

internal class ReactionsDialog(
    context: Context,
    private val reactions: List<Reaction>
): BaseBottomSheetDialog(context) {

    private val binding = ChDialogReactionsBinding.inflate(LayoutInflater.from(context))
    private val adapter = ReactionsAdapter()

    /**
     * Holds the single pending manager request; null when none is running.
     */
    private var subscription: Subscription? = null

    init {
        addContentView(binding.root)

        binding.chButtonReactionsClose.setOnClickListener {
            // Unsubscribing first keeps the request callbacks from touching views after dismissal.
            cancelApi()
            dismiss()
        }
        binding.chRecyclerViewReactions.adapter = adapter
        binding.chRecyclerViewReactions.setItemDecoration(
            DividerItemDecoration(Utils.dpToPx(6F).toInt())
        )
        // Placeholder count of reactions, replaced by the matched-pair count once managers load.
        binding.chTextReactionsCount.text = reactions.size.toString()

        init()
    }

    private fun init() {
        // Ensures at most one request is pending if this runs again.
        cancelApi()

        setProgress(true)

        // Ids are flattened across reactions without removing duplicates. A "manager-" prefix is
        // stripped from the request, and the reply is matched on the stripped ids too.
        val managerIds = reactions
            .flatMap { it.managerIds }
            .map { it.removePrefix("manager-") }
        subscription = Api.getManagers(managerIds)
            .cancelBy(ActionType.SHUTDOWN)
            .run(object : RestSubscriber<ManagersRepo>() {
                override fun onError(error: RetrofitException) {
                    // On failure only the progress is hidden; the adapter receives no rows.
                    setProgress(false)
                }

                override fun onSuccess(repo: ManagersRepo) {
                    setProgress(false)

                    val managerMap = repo.managers.associateBy { it.id }
                    // Example: reaction A lists manager-1 and manager-2, and B lists manager-1; if
                    // the reply holds only manager 1, the rows are (A, 1) and (B, 1) and the count
                    // reads " ・ 2". Ids missing from the reply produce no row.
                    val reactionManagers = reactions
                        .flatMap { reaction ->
                            reaction.managerIds.mapNotNull { id ->
                                managerMap[id.removePrefix("manager-")]?.let { manager ->
                                    ReactionManager(reaction, manager)
                                }
                            }
                        }
                    binding.chTextReactionsCount.text = " ・ ${reactionManagers.size}"
                    adapter.setManagers(reactionManagers)
                    binding.chRecyclerViewReactions.scrollToPosition(0)
                }
            })
    }

    private fun setProgress(show: Boolean) {
        Views.setVisibility(binding.chProgressReactions, show)
        Views.setVisibility(binding.chRecyclerViewReactions, !show, View.INVISIBLE)
    }

    private fun cancelApi() {
        subscription?.unsubscribe()
        subscription = null
    }
}
