/*
 * A chat footer text field that blurs the activity content behind it and switches among attach,
 * send, slash-command and Front Alf stop buttons depending on whether the field is blank. Every
 * text change goes through one watcher, which updates button visibility, sends "start" or "stop"
 * typing events over the socket for the current chat, and saves the draft per chat in
 * TypingTextSaveStore. Typing events and saved drafts only happen after initUserChat has set a
 * chat id. A 15-second timer sends "stop" if no further edits arrive, and it is cancelled when the
 * view detaches, which also sends a final "stop".
 */
package io.channel.plugin.android.feature.chat.view.footer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.PathInterpolator

import com.dordavel.channel.plugin.android.activity.chat.listener.TypingListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputStateChangedListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.dordavel.channel.plugin.android.databinding.ChPluginChatTextInputBinding
import com.dordavel.channel.plugin.android.model.etc.Typing
import com.dordavel.channel.plugin.android.util.io.Keyboard
import com.dordavel.channel.plugin.android.util.lang.StringUtils
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import io.channel.libs.blurview.RenderScriptBlur
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.selector.ColorSelector
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.TypingTextSaveStore

import java.util.concurrent.TimeUnit

/**
 * The view must be built with an Activity context, because the blur setup in init casts the
 * context to Activity.
 */
class ChatTextInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView<ChPluginChatTextInputBinding>(
    context,
    attrs
) {

    var chatInteractionActionListener: ChatTextInputActionListener? = null
    var typingListener: TypingListener? = null
    var chatInputStateChangedListener: ChatInputStateChangedListener? = null

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    /**
     * Pending timer that sends a "stop" typing event; each text change cancels it and may start a
     * new one.
     */
    private var typingSubscription: Subscription? = null
    /**
     * Stays null until initUserChat gets a non-null id; while it is null, text changes send no
     * socket events and save no drafts.
     */
    private var userChatId: String? = null
    /**
     * Remembered so the watcher and setFrontAlfButtonStatus can restore the command button after
     * setCommandButtonAvailable was called.
     */
    private var commandButtonAvailable: Boolean = false

    init {
        // Blurs the activity's root content view behind the input background and keeps
        // re-rendering the blur as that content changes.
        binding.chLayoutChatInputBackground
            .setupWith(
                (this.context as Activity).findViewById<ViewGroup>(android.R.id.content)
            )
            .setBlurAlgorithm(RenderScriptBlur(this.context))
            .setBlurRadius(15f)
            .setBlurAutoUpdate(true)
            .setHasFixedTransformationMatrix(false)

        binding.chButtonChatInputAttach.setOnClickListener {
            chatInteractionActionListener?.onAttachmentButtonClick()
        }

        binding.chButtonChatInputFrontAlfStop.setOnClickListener {
            chatInteractionActionListener?.onCancelFrontAlf()
            // Hides the stop button and restores the other buttons from the current text.
            setFrontAlfButtonStatus(false)
        }
        binding.chButtonChatInputSend.setOnClickListener {
            // Trailing characters are stripped before sending, and the field is cleared even when
            // nothing was sent.
            val message = StringUtils.stripEnd(binding.chEditChatInput.string, null)
            if (!message.isNullOrEmpty()) {
                chatInteractionActionListener?.onSendClick(message)
            }
            binding.chEditChatInput.setText("")
        }

        ColorSelector.bindFormSubmitButtonColorSet(context) { (contentColorSpec, backColorSpec) ->
            binding.chButtonChatInputSend.apply {
                setBackColor(backColorSpec)
                setContentColor(contentColorSpec)
            }
            binding.chButtonChatInputFrontAlfStop.apply {
                setBackColor(backColorSpec)
                setContentColor(contentColorSpec)
            }

        }.bind(this)
        // Runs on every edit, including programmatic setText calls and the "/" insertion, so all
        // of these also send typing events.
        binding.chEditChatInput.setWatchedTextChangedListener { text ->
            val isInputEmpty = StringUtils.stripEnd(text, null).isNullOrEmpty()
            binding.chButtonChatInputAttach.apply {
                // Attach shows only while the text is blank and Front Alf is not running; send,
                // below, is its mirror. For "hi" with no stop button, attach is GONE and send is
                // VISIBLE.
                visibility = if (isInputEmpty && binding.chButtonChatInputFrontAlfStop.visibility == GONE) {
                    VISIBLE
                } else {
                    GONE
                }
            }

            binding.chButtonChatInputSend.apply {
                visibility = if (!isInputEmpty && binding.chButtonChatInputFrontAlfStop.visibility == GONE) {
                    VISIBLE
                } else {
                    GONE
                }
            }
            // 커맨드 버튼 노출
            binding.chButtonChatInputCommand.apply {
                // This checks the field's raw emptiness rather than the stripped text, so the
                // command button can hide while attach is still shown.
                visibility = if (binding.chEditChatInput.isEmpty && commandButtonAvailable && binding.chButtonChatInputFrontAlfStop.visibility == GONE)
                    VISIBLE
                else
                    GONE
            }

            // Typing socket event 전송
            typingListener?.onTypingStateChange(!TextUtils.isEmpty(text))
            userChatId?.let { chatId ->
                removeTypingSubscription()
                if (!text.isNullOrEmpty()) {
                    // Non-empty text sends "start" and schedules a "stop" after TYPING_TIMEOUT
                    // seconds, delivered on the main thread; empty text sends "stop" at once.
                    SocketManager.get().typing(
                        Typing.create(
                            "start",
                            chatId
                        )
                    )
                    // 입력 시작 이후 15초 동안 조작 값이 없는 경우 강제로 입력 멈춤 이벤트 전송
                    typingSubscription = Observable.timer(TYPING_TIMEOUT, TimeUnit.SECONDS)
                        .onBackpressureBuffer()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            SocketManager.get().typing(
                                Typing.create(
                                    "stop",
                                    chatId
                                )
                            )
                        }
                } else {
                    SocketManager.get().typing(
                        Typing.create(
                            "stop",
                            chatId
                        )
                    )
                }

                // Drafts are saved only while the view is shown, so text set while it is hidden
                // does not overwrite the stored draft.
                if (isShown) {
                    TypingTextSaveStore.get().savedInputModes.upsert(Pair(chatId, InputMode.Text))
                    TypingTextSaveStore.get().savedTexts.upsert(Pair(chatId, text))
                }
            }

            chatInputStateChangedListener?.onChatInputStateChanged(text)
        }

        binding.chButtonChatInputCommand.setOnClickListener {
            // Inserts "/" at the start of the field, which fires the watcher and hides the command
            // button.
            binding.chEditChatInput.text?.replace(0,0,"/")
        }
    }

    override fun initBinding(): ChPluginChatTextInputBinding {
        return ChPluginChatTextInputBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * typing-off 스케쥴러 종료 (subscription 종료)
     */
    private fun removeTypingSubscription() {
        typingSubscription?.run {
            // The reference is cleared only when the timer was still active, so a fired timer
            // stays referenced until the next call.
            if (!isUnsubscribed) {
                unsubscribe()
                typingSubscription = null
            }
        }
    }

    /**
     * Moves the cursor to the end of the new text; this also fires the watcher.
     */
    fun setText(text: String) {
        binding.chEditChatInput.setText(text)
        binding.chEditChatInput.setSelection(text.length)
    }

    fun setHintText(hintText: String) {
        binding.chEditChatInput.hint = hintText
    }

    fun closeKeyboard() {
        Keyboard.close(context, binding.chEditChatInput)
    }

    /**
     * 채팅방 id 를 처음 한 번 설정하고, 입력창이 비어 있으면 저장된 입력 텍스트를 복원
     * */
    fun initUserChat(userChatId: String?) {
        // After a non-null id is set, later calls are ignored, while a null argument leaves the id
        // unset so a later call can still set one.
        if (this.userChatId != null) return

        this.userChatId = userChatId
        if (binding.chEditChatInput.isEmpty) {
            // Restores the stored draft only into an empty field; setText fires the watcher, which
            // sends "start" for the restored text.
            val savedTextByUserChatId = TypingTextSaveStore.get().savedTexts.get(userChatId)
            if (savedTextByUserChatId?.second != null) {
                binding.chEditChatInput.setText(savedTextByUserChatId.second)
            }
        }
    }

    /**
     * 커맨드 입력 버튼 사용 가능 여부 설정
     * */
    fun setCommandButtonAvailable(isAvailable: Boolean) {
        // 커맨드 입력 버튼(/) 노출
        commandButtonAvailable = isAvailable
        binding.chButtonChatInputCommand.apply {
            visibility = if (binding.chEditChatInput.isEmpty && isAvailable) {
                VISIBLE
            } else {
                GONE
            }
        }
    }

    /**
     * Showing is immediate; hiding slides both the content and the info text down by the info's
     * height, then resets their offsets and sets the info to GONE.
     */
    fun setAiInformation(visible: Boolean) {
        if (visible) {
            binding.chTextChatAiInformation.visibility = VISIBLE
        } else {
            val inputAreaHeight = binding.chTextChatAiInformation.height.toFloat()
            // Skips when the info is already hidden or still animating, so repeated hide calls do
            // not stack animations.
            if (!binding.chTextChatAiInformation.hasTransientState() && binding.chTextChatAiInformation.visibility == VISIBLE) {
                binding.chLayoutChatInputContent.animate().apply {
                    setAiInformationHidingAnimation(inputAreaHeight)
                    setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            binding.chLayoutChatInputContent.translationY = 0f
                        }
                    })
                    start()
                }
                binding.chTextChatAiInformation.animate().apply {
                    setAiInformationHidingAnimation(inputAreaHeight)
                    setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            binding.chTextChatAiInformation.visibility = GONE
                            binding.chTextChatAiInformation.translationY = 0f
                        }
                    })
                    start()
                }
            }
        }
    }

    /**
     * 300 ms slide to the given Y offset with an ease-out curve.
     */
    private fun ViewPropertyAnimator.setAiInformationHidingAnimation(translationYValue: Float): ViewPropertyAnimator {
        return setDuration(300)
            .translationY(translationYValue)
            .setInterpolator(PathInterpolator(.3f, 0f, 0f, 1f))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending timer and sends "stop" right away so the chat does not keep a stale
        // typing state after the view leaves the window.
        removeTypingSubscription()
        userChatId?.let {
            SocketManager.get().typing(
                Typing.create(
                    "stop",
                    it
                )
            )
        }
    }

    fun requestTextInputFocus() {
        binding.chEditChatInput.requestFocus()
        // Posted so the keyboard opens after the focus request has taken effect.
        binding.chEditChatInput.post {
            Keyboard.open(context, binding.chEditChatInput)
        }
    }

    fun setFrontAlfButtonStatus(isStart: Boolean) {
        // A stop request when the stop button is already hidden does nothing, which leaves the
        // current button layout untouched.
        if (binding.chButtonChatInputFrontAlfStop.visibility == GONE && !isStart) {
            // 종료 버튼이 이미 숨겨져 있으면 종료 처리를 하지 않음
            return
        }
        if (isStart) {
            // Front Alf 시작 시 Front Alf 종료 버튼 노출
            binding.chButtonChatInputFrontAlfStop.visibility = VISIBLE

            // While Front Alf runs, only the stop button is offered; the watcher also keeps the
            // other buttons hidden as long as it is visible.
            binding.chButtonChatInputAttach.visibility = GONE
            binding.chButtonChatInputSend.visibility = GONE
            binding.chButtonChatInputCommand.visibility = GONE

        } else {
            // Front Alf 종료 시 Front Alf 종료 버튼 숨김
            binding.chButtonChatInputFrontAlfStop.visibility = GONE

            val isInputEmpty = binding.chEditChatInput.isEmpty

            // Attach 버튼, Send 버튼 상태 재설정
            binding.chButtonChatInputAttach.visibility = if (isInputEmpty) VISIBLE else GONE
            binding.chButtonChatInputSend.visibility = if (isInputEmpty) GONE else VISIBLE
            binding.chButtonChatInputCommand.visibility = if (isInputEmpty && commandButtonAvailable) VISIBLE else GONE
        }
    }

    companion object {
        /**
         * Seconds of inactivity before the automatic "stop" typing event.
         */
        private const val TYPING_TIMEOUT = 15L
    }
}
