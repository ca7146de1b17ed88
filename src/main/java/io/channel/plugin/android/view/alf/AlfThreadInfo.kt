/*
 * Derives what to show for an ALF thread from a message map and per-message delta lists. On
 * construction it keeps only messages flagged as thread messages, sorts them by creation time, and
 * takes the progress of the last one for the title, icon and text. Completion is read from the
 * thread of the first thread-root message found. Text prefers the progress's non-empty plain text
 * and otherwise joins that message's deltas.
 */
package io.channel.plugin.android.view.alf

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.socket.Delta

/**
 * MessageMap으로부터 직접 계산하는 ALF Thread 정보
 */
data class AlfThreadInfo(
    val messageMap: Map<String, Message>,
    val deltaMap: Map<String, List<Delta>>,
) {
    private val threadMessages: List<Message> =
        messageMap.values
            .filter { it.alfThreadMsg }
            .sortedBy { it.createdAt }

    private val lastMessage: Message? = threadMessages.lastOrNull()

    private val lastAlfProgress = lastMessage?.alfProgress

    /**
     * Only the first root in map iteration order counts; a missing root, thread or completed flag
     * all give false.
     */
    val isAlfThreadCompleted = messageMap.values.firstOrNull { it.alfThreadRoot }?.alfThread?.completed == true

    // 마지막 메시지의 progress info (없으면 fallback 값 사용)
    val lastTitle = lastAlfProgress?.title
    /**
     * This is null only when there is no thread message; otherwise it is a string, possibly empty.
     */
    val lastPlainText = lastMessage?.id?.let(::getPlainTextByMessageId)

    /**
     * A null progress and any unknown icon name give the same drawable as "alf-filled".
     */
    fun lastIcon(): Int = when {
        lastAlfProgress?.iconName == "chat-Progress" -> R.drawable.ch_icon_chat_progress
        lastAlfProgress?.iconName == "search" -> R.drawable.ch_icon_search
        lastAlfProgress?.iconName == "alf-filled" -> R.drawable.ch_icon_alf_filled
        else -> R.drawable.ch_icon_alf_filled
    }

    /**
     * True for every icon name except "chat-Progress" and "search", including when there is no
     * progress.
     */
    fun shouldSpin(): Boolean = lastIcon() == R.drawable.ch_icon_alf_filled

    fun getThreadMessages(): List<Message> = threadMessages

    fun getPlainTextByMessageId(messageId: String): String {
        val message = messageMap[messageId]
        return message?.alfProgress?.plainText?.takeIf { it.isNotEmpty() } ?: run {
            // index 순으로 이어지는 delta만 이어붙이고, 빠진 index가 나오면 중단
            val builder = StringBuilder()
            var expectedIndex = 0
            // Deltas with indexes 0, 1, 3 yield only 0 and 1 joined. A list starting at 1 yields
            // "". A duplicate such as 0, 0, 1 stops at the second 0.
            for (delta in deltaMap[messageId]?.sortedBy { it.index }.orEmpty()) {
                if (delta.index != expectedIndex) break
                builder.append(delta.value)
                expectedIndex++
            }
            builder.toString()
        }
    }
}
