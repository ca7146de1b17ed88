/*
 * Defines the two sides of the thread bottom sheet: the view shows a header and content for either
 * an in-progress or a completed thread, and the presenter is started once with opening data.
 */
package io.channel.plugin.android.view.alf.bottomsheet

import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.view.alf.AlfThreadInfo

interface AlfThreadBottomSheetContract {

    interface View {
        fun showInProgressHeader()
        fun showCompletedHeader(duration: Long)
        fun updateHeader(title: String, iconResId: Int)
        fun showInProgressContent(alfThreadInfo: AlfThreadInfo)
        fun showCompletedContent(alfThreadInfo: AlfThreadInfo)
        fun showLoading()
        fun scrollToBottom()
    }

    interface Presenter : BasePresenterContract {
        fun initialize(openingData: AlfThreadBottomSheetOpeningData)
    }
}
