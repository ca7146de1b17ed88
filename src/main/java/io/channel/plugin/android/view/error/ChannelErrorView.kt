/*
 * Shows one of five error states. Each State constant carries its title, an optional description
 * and whether the refresh button shows, and setState applies these to the bound views. setState
 * also lets resolveErrorImage choose between a static image and the channel avatar, swaps the
 * refresh button's icon and label for UnsupportedVersion, and hides the status button in that
 * state. The view starts in Default from init. Callers attach the refresh action once with
 * setOnRefreshClickListener; it lasts across later setState calls because setState never replaces
 * the refresh button's click listener.
 */
package io.channel.plugin.android.view.error

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewChannelErrorBinding
import com.dordavel.channel.plugin.android.util.IntentUtils

import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.model.text.TextSpec
import io.channel.plugin.android.store.ChannelStore

internal class ChannelErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewChannelErrorBinding>(context, attrs, defStyleAttr) {

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    override fun initBinding(): ChViewChannelErrorBinding {
        return ChViewChannelErrorBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        setState(State.Default)
    }

    /**
     * Passing null still installs a click listener, one that does nothing, so the button keeps
     * reacting to taps.
     */
    fun setOnRefreshClickListener(listener: (() -> Unit)?) {
        binding.chButtonChannelErrorRefresh.setOnClickListener {
            listener?.invoke()
        }
    }

    /**
     * Every visual element is reset on each call, so moving from any state to any other leaves
     * nothing behind from the previous one.
     */
    fun setState(state: State) {
        resolveErrorImage(state)

        binding.chTextChannelErrorTitle.also {
            it.text = state.titleTextSpec.getText(context)
        }
        binding.chTextChannelErrorDescription.also {
            // A null description uses GONE, so the text view takes no space and no earlier state's
            // text can show.
            if (state.descriptionTextSpec == null) {
                it.isGone = true
            } else {
                it.isVisible = true
                it.text = state.descriptionTextSpec.getText(context)
            }
        }
        binding.chButtonChannelErrorRefresh.also {
            if (state.showRefreshButton) {
                it.isVisible = true
            } else {
                it.isGone = true
            }
        }
        // For UnsupportedVersion the refresh button loses its icon (0 clears it) and gets a
        // different label. Every other state restores the open-in icon and the retry label, which
        // undoes this when moving back.
        if (state == State.UnsupportedVersion) {
            binding.chButtonChannelErrorRefresh.also {
                it.setLeftIcon(0)
                it.setTextSpec(TextSpec.Translate("ch.error.unsupported_version.button"))
            }
        } else {
            binding.chButtonChannelErrorRefresh.also {
                it.setLeftIcon(R.drawable.ch_shape_icon_open_in)
                it.setTextSpec(TextSpec.Translate("ch.error.server.retry"))
            }
        }
        binding.chButtonChannelErrorStatus.also {
            if (state != State.UnsupportedVersion) {
                it.isVisible = true
            } else {
                it.isGone = true
            }
        }
        // This listener is set again on each call and always opens the same fixed status page
        // through IntentUtils, whatever the state.
        binding.chButtonChannelErrorStatus.setOnClickListener {
            IntentUtils.setUrl(context, "https://status.example/")
                .startActivity()
        }
    }

    private fun resolveErrorImage(
        state: State
    ) {
        // The four listed states share the static image. Only InvalidAccess looks at the store.
        when (state) {
            State.CannotUseServiceTemporary,
            State.Default,
            State.UnsupportedVersion,
            State.UnAvailableChannel -> {
                binding.chImageChannelError.isVisible = true
                binding.chAvatarChannelError.isGone = true
            }

            State.InvalidAccess -> {
                // 설치된 채널이 있는 경우, 채널의 아이콘을 표시한다.
                val channel =
                    ChannelStore.get().channelState.get()
                // The image and the avatar are mutually exclusive: with a stored channel the
                // avatar shows; with null the image stays visible and the avatar is hidden.
                binding.chImageChannelError.isGone = channel != null
                binding.chAvatarChannelError.also {
                    if (channel != null) {
                        it.isVisible = true
                        it.set(entity = channel)
                    } else {
                        it.isGone = true
                    }
                }
            }
        }
    }

    /**
     * The constants hold only text specs and a flag. Icon, button label and status-button
     * visibility are derived in setState by comparing against UnsupportedVersion.
     */
    enum class State(
        val titleTextSpec: TextSpec,
        val descriptionTextSpec: TextSpec?,
        val showRefreshButton: Boolean
    ) {
        UnAvailableChannel(
            titleTextSpec = TextSpec.Translate("ch.error.channel_unavailable.title"),
            descriptionTextSpec = null,
            showRefreshButton = false
        ),
        InvalidAccess(
            titleTextSpec = TextSpec.Translate("ch.error.default.title"),
            descriptionTextSpec = TextSpec.Translate("ch.error.unavailable.description"),
            showRefreshButton = false
        ),
        CannotUseServiceTemporary(
            titleTextSpec = TextSpec.Translate("ch.error.server.title"),
            descriptionTextSpec = TextSpec.Translate("ch.error.server.description"),
            showRefreshButton = true
        ),
        Default(
            titleTextSpec = TextSpec.Translate("ch.error.default.title"),
            descriptionTextSpec = TextSpec.Translate("ch.error.description"),
            showRefreshButton = true
        ),
        UnsupportedVersion(
            titleTextSpec = TextSpec.Translate("ch.error.unsupported_version.title"),
            descriptionTextSpec = TextSpec.Translate("ch.error.unsupported_version.description"),
            showRefreshButton = true
        ),
    }
}
