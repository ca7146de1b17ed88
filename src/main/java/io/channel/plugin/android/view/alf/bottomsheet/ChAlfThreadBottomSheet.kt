/*
 * Shows the steps of an ALF thread as a bottom sheet dialog, acting as the view for a presenter
 * that decides what is shown. The presenter is created with this dialog and fed the opening data
 * at construction, and it calls back the header, content and scroll methods. Content has three
 * states: loading, in progress and completed. Each content update rebuilds one inflated item per
 * thread message. The presenter is released when the dialog leaves the window.
 */
package io.channel.plugin.android.view.alf.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChDialogAlfThreadBottomSheetBinding
import com.dordavel.channel.plugin.android.databinding.ChViewAlfThreadBottomsheetProgressItemBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import io.channel.plugin.android.view.alf.AlfThreadInfo
import io.channel.plugin.android.view.alf.ChAlfThinkingView
import kotlin.math.roundToInt

/**
 * ALF 진행 단계 목록 바텀시트
 */
internal class ChAlfThreadBottomSheet(
    context: Context,
    openingData: AlfThreadBottomSheetOpeningData
) : BaseBottomSheetDialog(context), AlfThreadBottomSheetContract.View {

    /**
     * Kotlin initializes properties in declaration order, so the binding exists before the init
     * block adds it to the dialog.
     */
    private val binding: ChDialogAlfThreadBottomSheetBinding
        = ChDialogAlfThreadBottomSheetBinding.inflate(LayoutInflater.from(context))

    private val presenter: AlfThreadBottomSheetContract.Presenter
        = AlfThreadBottomSheetPresenter(this)

    /**
     * The content view is added before presenter.initialize, so any show or update callback the
     * presenter fires during initialization acts on views already in the dialog.
     */
    init {
        addContentView(binding.root)
        presenter.initialize(openingData)

        val windowHeight = Utils.getWindowSize(context).y
        // The sheet is capped at half the window height, for example 1920 px gives 960, and 1921
        // gives 960.5, which rounds to 961.
        behavior.maxHeight = (windowHeight * 0.5).roundToInt()
    }

    /**
     * The completed header hides the icon and title row and shows only the elapsed time, formatted
     * the same way as ChAlfThinkingView.
     */
    override fun showCompletedHeader(duration: Long) {
        binding.chLayoutAlfThreadHeader.visibility = View.GONE
        binding.chTextAlfThreadDuration.visibility = View.VISIBLE
        binding.chTextAlfThreadDuration.text = ChAlfThinkingView.resolveAlfThinkingDurationString(context, duration)
    }

    /**
     * The icon and fallback title are reset here, and updateHeader can later replace both while
     * the thread is still running.
     */
    override fun showInProgressHeader() {
        binding.chLayoutAlfThreadHeader.visibility = View.VISIBLE
        binding.chTextAlfThreadDuration.visibility = View.GONE

        binding.chIconAlfThreadStatus.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.ch_icon_alf_filled)
        )
        binding.chTextAlfThreadTitle.text = ResUtils.getString(context, "front_alf.userchat.agentic_search.step.fallback_title")
    }

    override fun showLoading() {
        binding.chLayoutAlfThreadLoading.visibility = View.VISIBLE
        binding.chLayoutAlfThreadContent.visibility = View.GONE
        binding.chLayoutAlfThreadCompleted.visibility = View.GONE
    }

    /**
     * Completed differs from in progress only in that the completed section is also visible, and
     * both rebuild the step list.
     */
    override fun showCompletedContent(alfThreadInfo: AlfThreadInfo) {
        binding.chLayoutAlfThreadLoading.visibility = View.GONE
        binding.chLayoutAlfThreadContent.visibility = View.VISIBLE
        binding.chLayoutAlfThreadCompleted.visibility = View.VISIBLE

        setProgressItemViews(alfThreadInfo)
    }

    override fun showInProgressContent(alfThreadInfo: AlfThreadInfo) {
        binding.chLayoutAlfThreadLoading.visibility = View.GONE
        binding.chLayoutAlfThreadContent.visibility = View.VISIBLE
        binding.chLayoutAlfThreadCompleted.visibility = View.GONE

        setProgressItemViews(alfThreadInfo)
    }

    override fun updateHeader(title: String, iconResId: Int) {
        binding.chTextAlfThreadTitle.text = title
        binding.chIconAlfThreadStatus.setImageDrawable(ContextCompat.getDrawable(context, iconResId))
    }

    /**
     * The scroll is posted so it runs after newly added items have been laid out. Scrolling at
     * once would use the old content height.
     */
    override fun scrollToBottom() {
        binding.root.post {
            binding.root.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun setProgressItemViews(
        alfThreadInfo: AlfThreadInfo
    ) {
        // Existing items are removed first, so repeated presenter updates do not stack duplicate
        // steps. An empty message list leaves the container empty.
        binding.chLayoutAlfThreadContent.removeAllViews()

        val messages = alfThreadInfo.getThreadMessages()
        if (messages.isEmpty()) {
            return
        }

        messages.forEachIndexed { index, message ->
            val isLastItem = index == messages.size - 1

            // A message without alfProgress still gets a row, with an empty title and description.
            createProgressItemView(
                title = message.alfProgress?.title ?: "",
                description = message.alfProgress?.plainText ?: "",
                isLastItem = isLastItem
            )
        }
    }

    private fun createProgressItemView(
        title: String,
        description: String,
        isLastItem: Boolean
    ) : View {
        // Passing true attaches each item to the content container as it is inflated, so rows
        // appear in message order.
        val itemBinding = ChViewAlfThreadBottomsheetProgressItemBinding.inflate(
            LayoutInflater.from(context),
            binding.chLayoutAlfThreadContent,
            true
        )
        itemBinding.chTextAlfThreadBottomSheetProgressTitle.text = title
        itemBinding.chTextAlfThreadBottomSheetProgressDescription.text = description

        // The last row hides its connector with INVISIBLE, which keeps the space it takes in the
        // layout, unlike GONE. It also gets 10 dp of bottom padding in place of the missing
        // connector.
        if (isLastItem) {
            itemBinding.chViewAlfThreadBottomSheetProgressConnector.visibility = View.INVISIBLE

            itemBinding.chTextAlfThreadBottomSheetProgressDescription.setPadding(
                itemBinding.chTextAlfThreadBottomSheetProgressDescription.paddingLeft,
                itemBinding.chTextAlfThreadBottomSheetProgressDescription.paddingTop,
                itemBinding.chTextAlfThreadBottomSheetProgressDescription.paddingRight,
                Utils.dpToPx(context, 10f).toInt()
            )
        }

        return itemBinding.root
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The presenter is released once the dialog leaves the window.
        presenter.release()
    }
}
