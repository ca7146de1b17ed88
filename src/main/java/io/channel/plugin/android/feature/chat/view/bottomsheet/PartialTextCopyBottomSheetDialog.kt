/*
 * Shows one message alone in a bottom sheet so the user can copy part of its text. The init block
 * picks a host-style or user-style layout from the author type. Both layout setters take their
 * text from textMessage, which prefers the current-language translation when one is stored. Both
 * then call preSelectTextToCopy, which after a delay selects all the text and fakes touch input so
 * the selection handles appear.
 */
package io.channel.plugin.android.feature.chat.view.bottomsheet

import android.content.Context
import android.os.SystemClock
import android.text.Selection
import android.text.Spannable
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetCopyPartialTextBinding
import com.dordavel.channel.plugin.android.enumerate.TranslationState
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.extension.BlocksExtensions
import io.channel.plugin.android.model.api.plainText
import io.channel.plugin.android.selector.ProfileSelector
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.TranslationStore

internal class PartialTextCopyBottomSheetDialog(context: Context, private val message: Message) : BaseBottomSheetDialog(context) {
    private val binding = ChDialogBottomSheetCopyPartialTextBinding.inflate(
        LayoutInflater.from(context)
    )

    init {
        binding.root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        addContentView(binding.root)

        binding.chButtonCopyPartialTextClose.setOnClickListener { dismiss() }

        // "bot" and "manager" share the host layout. Any other type makes neither message layout
        // visible here, leaving only the close button wired.
        when (message.personType) {
            "bot",
            "manager" -> setHostText()
            "user" -> setUserText()
            else -> {}
        }
    }

    private fun setHostText() {
        binding.chLayoutHostMessage.visibility = View.VISIBLE
        binding.chLayoutMessageProfile.apply {
            visibility = View.VISIBLE
        }

        // A null profile leaves the name empty, and the avatar is set with null.
        val profile = ProfileSelector.getMessageAuthorProfile(message)
        binding.chAvatarMessageHolder.set(profile)
        binding.chTextMessageHolderName.text = profile?.name ?: ""
        // The text is wrapped as a Spannable because preSelectTextToCopy casts the view's text to
        // Spannable before selecting it.
        binding.chTextHostMessage.text = Spannable.Factory.getInstance().newSpannable(textMessage)

        preSelectTextToCopy(binding.chTextHostMessage)
    }

    private fun setUserText() {
        binding.chLayoutUserMessage.visibility = View.VISIBLE
        binding.chTextUserMessage.text = Spannable.Factory.getInstance().newSpannable(textMessage)

        preSelectTextToCopy(binding.chTextUserMessage)
    }

    // Selects the whole text, then simulates a touch so the selection handles show up.
    private fun preSelectTextToCopy(target: ChTextView) {
        // The work runs 500 ms later, not at once. The touch coordinates below come from the
        // view's width and height, which are zero until layout has happened.
        target.postDelayed({
            Selection.selectAll(target.text as Spannable)

            target.performLongClick()

            // The synthetic ACTION_UP is placed at the view's bottom-right corner, ends 1 ms after
            // its down time and has meta state 0. It is recycled once dispatched.
            val now = SystemClock.uptimeMillis()
            val stroke: MotionEvent = MotionEvent.obtain(
                now, now + 1,
                MotionEvent.ACTION_UP,
                target.width.toFloat(), target.height.toFloat(), 0
            )
            stroke.source = InputDevice.SOURCE_TOUCHSCREEN
            target.dispatchTouchEvent(stroke)
            stroke.recycle()
        }, 500)
    }

    private val textMessage: String
        get() {
            // Translations are looked up by chat id, message id and the current language setting,
            // so a translation into another language is not used.
            val translationInfo =
                TranslationStore.get()
                    .translation[
                        TranslationInfo.createKey(
                            message.chatId,
                            message.id,
                            SettingsStore.get().language.get().toString()
                        )
                    ]
            // If there is no entry, or the state is ORIGIN or null, the original plain text is
            // shown, or "" if that is null. Any other state shows the translated blocks flattened
            // to one string.
            return if (
                translationInfo == null
                || translationInfo.state == TranslationState.ORIGIN
                || translationInfo.state == null
            ) {
                message.plainText ?: ""
            } else {
                BlocksExtensions.toSinglePlainText(translationInfo.blocks)
            }
        }
}
