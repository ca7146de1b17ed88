/*
 * Shows a chat item's buttons and turns a tap into a chosen answer: the buttons fade and slide
 * away while a bubble with the chosen name fades and rises into place. newInstance inflates the
 * layout, bind fills the selector from a HandlingButtonItem, and each button's click runs
 * onButtonClicked. bind resets the selector's animation state first, because the holder and its
 * views may be reused for another item.
 */
package io.channel.plugin.android.feature.chat.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.HandlingButtonView
import com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder
import com.dordavel.channel.plugin.android.databinding.ChPluginItemMessageHandlingButtonBinding
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.feature.chat.enumerate.TimeVisibility
import io.channel.plugin.android.util.MessageParserUtils

internal class HandlingButtonHolder private constructor(
    private val binding: ChPluginItemMessageHandlingButtonBinding,
    private val listener: OnHandlingButtonActionListener?
) : BaseViewHolder(binding.root) {

    /**
     * Shared by the selector's fade-out and the bubble's fade-in, so both move along the same
     * curve.
     */
    private val interpolator: PathInterpolator = PathInterpolator(0.3f, 0f, 0f, 1f)

    init {
        // Set once at construction rather than in bind, since the style does not depend on the
        // item.
        binding.chTextHandlingButton.setBubbleStyle(
            MessageRenderOptions(
                false,
                false,
                false,
                false,
                TimeVisibility.HIDDEN,
                false,
                false
            )
        )
    }

    fun bind(item: HandlingButtonItem) {
        // A choice still fading out from an earlier item is stopped, so its end never clears this
        // item's buttons, and the selector is put back opaque and in place.
        binding.chLayoutHandlingButtonSelector.animate().cancel()
        binding.chLayoutHandlingButtonSelector.translationY = 0f
        binding.chLayoutHandlingButtonSelector.alpha = 1f
        // With no buttons, the bubble and the selector are both hidden, so the row shows nothing.
        if (item.buttons.isEmpty()) {
            binding.chTextHandlingButton.isVisible = false
            binding.chLayoutHandlingButtonSelector.removeAllViews()
            binding.chLayoutHandlingButtonSelector.isVisible = false
        } else {
            // The bubble starts hidden in both branches and appears only after a click.
            binding.chTextHandlingButton.isVisible = false
            // Reused holders still hold the previous item's buttons, so without this the new
            // buttons would be added after the old ones.
            binding.chLayoutHandlingButtonSelector.removeAllViews()
            binding.chLayoutHandlingButtonSelector.isVisible = true

            item.buttons.forEach { button ->
                binding.chLayoutHandlingButtonSelector.addView(
                    HandlingButtonView(binding.root.context, button.name) {
                        // Ignore clicks while the selector is still animating
                        if (binding.chLayoutHandlingButtonSelector.hasTransientState()) {
                            return@HandlingButtonView
                        }
                        onButtonClicked(button.id, button.name)
                    }
                )
            }
        }
    }

    private fun onButtonClicked(buttonId: String, buttonName: String) {
        // One distance in pixels is used for both views: the selector slides down by it and the
        // bubble rises from it.
        val translationY = Utils.dpToPx(10f)

        // Over 400 ms the selector fades to fully transparent while moving down by translationY.
        binding.chLayoutHandlingButtonSelector.animate()
            .alpha(0f)
            .setDuration(400)
            .setInterpolator(interpolator)
            .translationY(translationY)
            .withStartAction {
                // The listener hears of the choice when the animation starts, not after it ends;
                // with no listener only the animation runs.
                listener?.onHandlingButtonClick(buttonId, buttonName)
            }
            .withEndAction {
                // Undo the fade and slide so that the selector starts fully opaque and in place
                // again.
                binding.chLayoutHandlingButtonSelector.removeAllViews()
                binding.chLayoutHandlingButtonSelector.isVisible = false
                binding.chLayoutHandlingButtonSelector.translationY = 0f
                binding.chLayoutHandlingButtonSelector.alpha = 1f
            }
            .start()

        // The bubble shows the button's name after it passes through MessageParserUtils.parseText,
        // as a plain string.
        binding.chTextHandlingButton.text = MessageParserUtils.parseText(buttonName).toString()
        // The bubble starts lower and transparent, then animates to its resting place over the
        // same 400 ms, so it appears where the buttons were.
        binding.chTextHandlingButton.translationY = translationY
        binding.chTextHandlingButton.alpha = 0f
        binding.chTextHandlingButton.isVisible = true
        binding.chTextHandlingButton.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(400)
            .setInterpolator(interpolator)
            .start()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            parent: ViewGroup,
            listener: OnHandlingButtonActionListener?
        ): HandlingButtonHolder {
            // The parent supplies the layout parameters, and attachToRoot is false, so adding the
            // view to the parent is left to the caller.
            return HandlingButtonHolder(
                ChPluginItemMessageHandlingButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                listener,
            )
        }
    }
}
