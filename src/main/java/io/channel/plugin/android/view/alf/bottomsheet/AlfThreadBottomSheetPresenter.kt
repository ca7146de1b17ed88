/*
 * Drives the thread bottom sheet for one root message. initialize picks a path from the thread's
 * completed flag: either one fetch that shows the finished thread, or a fetch followed by live
 * socket updates. All state lives in currentAlfThreadInfo, which is swapped for a new
 * AlfThreadInfo on every change. initialize must run first, because the loaders return early while
 * openingData is null.
 */
package io.channel.plugin.android.view.alf.bottomsheet

import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.model.socket.MessageDelta
import io.channel.plugin.android.network.ApiService
import io.channel.plugin.android.view.alf.AlfThreadInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class AlfThreadBottomSheetPresenter(
    private val view: AlfThreadBottomSheetContract.View
) : BasePresenter(), AlfThreadBottomSheetContract.Presenter {

    private var openingData: AlfThreadBottomSheetOpeningData? = null
    /**
     * Starts empty so socket events that arrive before the first fetch finishes can still be
     * merged in.
     */
    private var currentAlfThreadInfo: AlfThreadInfo = AlfThreadInfo(messageMap = emptyMap(), deltaMap = emptyMap())
    /**
     * Chooses which view methods updateUI calls. A null completed flag counts as in progress, and
     * nothing here sets it back to false.
     */
    private var isCompleted = false

    override fun initialize(openingData: AlfThreadBottomSheetOpeningData) {
        this.openingData = openingData
        this.isCompleted = openingData.alfThread.completed == true

        // Bound before any loading starts, so events that arrive while the first fetch runs are
        // handled too.
        RxBus.bind({ data -> onSocketReceived(data, openingData) }, this)

        if (this.isCompleted) {
            view.showCompletedHeader(openingData.alfThread.duration ?: 0L)
            loadCompletedAlfThread()
        } else {
            view.showInProgressHeader()
            startStreamingAlfThread()
        }
    }

    private fun onSocketReceived(data: Any, openingData: AlfThreadBottomSheetOpeningData) {
        when (data) {
            is MessageDelta -> {
                // A delta counts only when it belongs to this root message in the same chat.
                if (data.rootMessageId == openingData.messageId &&
                    data.message.chatId == openingData.chatId) {
                    handleMessageDelta(data)
                }
            }
            is Message -> {
                // Accepts either a thread reply under the opened message or a change to the opened
                // message itself, both in the same chat.
                if (data.chatId == openingData.chatId &&
                    ((data.rootMessageId == openingData.messageId && data.alfThreadMsg) ||
                            data.id == openingData.messageId)) {
                    handleNewMessage(data)
                }
            }
            else -> {
                // ignore
            }
        }
    }

    private fun loadCompletedAlfThread() {
        val openingData = this.openingData ?: return
        val chatId = openingData.chatId
        val messageId = openingData.messageId
        view.showLoading()

        presenterScope.launch {
            runCatching {
                val result = ApiService.frontApi.getAlfThreadMessages(chatId, messageId).messages
                val newAlfThreadInfo = AlfThreadInfo(
                    messageMap = result.associateBy { it.id },
                    deltaMap = emptyMap()
                )
                // Replaces the state outright and drops any deltas collected so far.
                currentAlfThreadInfo = newAlfThreadInfo
                view.showCompletedContent(currentAlfThreadInfo)
            }.onFailure {
                // Other failures are dropped and the earlier state stays. Cancellation is rethrown
                // so presenterScope can still cancel the coroutine.
                if (it is CancellationException) throw it
            }
        }
    }

    private fun startStreamingAlfThread() {
        val openingData = this.openingData ?: return
        val chatId = openingData.chatId
        val messageId = openingData.messageId

        view.showLoading()

        presenterScope.launch {
            runCatching {
                val result = ApiService.frontApi.getAlfThreadMessages(chatId, messageId).messages
                val newAlfThreadInfo = AlfThreadInfo(
                    messageMap = result.associateBy { it.id },
                    deltaMap = currentAlfThreadInfo.deltaMap
                )
                // Merges the fetched messages with those that came by socket meanwhile. On a
                // shared id the fetched copy wins, so socket {a, b} plus fetch {b, c} gives a, b
                // (fetched), c.
                currentAlfThreadInfo = AlfThreadInfo(
                    messageMap = currentAlfThreadInfo.messageMap + newAlfThreadInfo.messageMap,
                    deltaMap = currentAlfThreadInfo.deltaMap
                )
                updateUI()
            }.onFailure {
                if (it is CancellationException) throw it
            }
        }
    }

    private fun handleMessageDelta(messageDelta: MessageDelta) {
        // Update or add message
        val currentMessageMap = currentAlfThreadInfo.messageMap.toMutableMap()
        // The delta carries the full message, which overwrites any stored copy.
        currentMessageMap[messageDelta.message.id] = messageDelta.message
        
        // Update delta map
        val currentDeltaMap = currentAlfThreadInfo.deltaMap.toMutableMap()
        // Deltas are grouped by the delta's own id, not the message id, and kept in arrival order:
        // two deltas for d1 give [first, second].
        val currentDeltas = currentDeltaMap[messageDelta.id]?.toMutableList() ?: mutableListOf()
        currentDeltas.add(messageDelta.delta)
        currentDeltaMap[messageDelta.id] = currentDeltas
        
        currentAlfThreadInfo = AlfThreadInfo(
            messageMap = currentMessageMap,
            deltaMap = currentDeltaMap
        )
        
        updateUI()
    }

    private fun handleNewMessage(message: Message) {
        val currentMessageMap = currentAlfThreadInfo.messageMap.toMutableMap()
        currentMessageMap[message.id] = message
        
        currentAlfThreadInfo = AlfThreadInfo(
            messageMap = currentMessageMap,
            deltaMap = currentAlfThreadInfo.deltaMap
        )

        // A closing message switches the sheet to completed. The header takes its duration from
        // this message, defaulting to 0.
        if (currentAlfThreadInfo.isAlfThreadCompleted) {
            isCompleted = true
            val duration = message.alfThread?.duration ?: 0L
            view.showCompletedHeader(duration)
            view.showCompletedContent(currentAlfThreadInfo)
        } else {
            updateUI()
        }
    }

    private fun updateUI() {
        if (isCompleted) {
            view.showCompletedContent(currentAlfThreadInfo)
        } else {
            view.showInProgressContent(currentAlfThreadInfo)

            val lastTitle = currentAlfThreadInfo.lastTitle
            val lastIconResId = currentAlfThreadInfo.lastIcon()

            // The header keeps its previous title when the newest one is null or empty.
            if (!lastTitle.isNullOrEmpty()) {
                view.updateHeader(lastTitle, lastIconResId)
            }

            // Auto-scroll to bottom
            view.scrollToBottom()
        }
    }
}
