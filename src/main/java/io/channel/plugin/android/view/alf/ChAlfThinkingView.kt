/*
 * Shows how long the ALF agentic search took, as a localized duration, and forwards clicks to a
 * callback. The companion function turns milliseconds into whole seconds, rounding up. It then
 * chooses a seconds-only, minutes-only or minutes-and-seconds format string. setAlfThinking just
 * puts that string in the text view.
 */
package io.channel.plugin.android.view.alf

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewAlfThinkingBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseView
import kotlin.math.ceil

internal class ChAlfThinkingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewAlfThinkingBinding>(context, attrs, defStyleAttr) {

    companion object {
        fun resolveAlfThinkingDurationString(context: Context, agenticSearchDuration: Long): String {
            // Float division and then ceil round up. 1 ms gives 1 s, 0 gives 0 s, and 61500 ms
            // gives 62 s, which is 1 minute and 2 seconds.
            val agenticSearchDurationInSeconds = ceil(agenticSearchDuration / 1000f).toInt()
            val agenticSearchDurationInMinutes = agenticSearchDurationInSeconds / 60
            val remainingSeconds = agenticSearchDurationInSeconds % 60

            return when {
                // Anything under 60 seconds, including 0, uses the seconds-only string.
                agenticSearchDurationInMinutes == 0 -> {
                    String.format(
                        ResUtils.getString(context, "front_alf.userchat.agentic_search.think_duration.s"),
                        remainingSeconds
                    )
                }
                // Whole minutes, such as 120000 ms giving 2, omit the seconds.
                remainingSeconds == 0 -> {
                    String.format(
                        ResUtils.getString(context, "front_alf.userchat.agentic_search.think_duration.m"),
                        agenticSearchDurationInMinutes
                    )
                }
                else -> {
                    // For example, 125000 ms fills in 2 minutes and 5 seconds.
                    String.format(
                        ResUtils.getString(context, "front_alf.userchat.agentic_search.think_duration.m_s"),
                        agenticSearchDurationInMinutes,
                        remainingSeconds
                    )
                }
            }
        }
    }

    override fun initBinding(): ChViewAlfThinkingBinding =
        ChViewAlfThinkingBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The duration is in milliseconds, as the companion function expects.
     */
    fun setAlfThinking(agenticSearchDuration: Long) {
        binding.chTextAlfThinkingDuration.text = resolveAlfThinkingDurationString(context, agenticSearchDuration)
    }

    /**
     * 클릭 리스너 설정
     */
    fun setupClickListener(onClickAlfThinking: () -> Unit) {
        binding.root.setOnClickListener {
            onClickAlfThinking()
        }
    }
}
