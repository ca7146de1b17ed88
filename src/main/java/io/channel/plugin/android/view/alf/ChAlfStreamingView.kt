/*
 * Renders the latest step of an ALF thread as a title, body text and icon, plus a chevron shown
 * when the view can be clicked. setAlfThreadInfo stores the info and rebuilds the whole view; null
 * is treated as an empty thread, so the fallback strings show. Each rebuild restarts the icon
 * rotation when shouldSpin is true and starts the shimmer animator. The animator's update callback
 * repaints the title with a moving gradient shader. Both animations stop when the view is
 * detached.
 */
package io.channel.plugin.android.view.alf

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.core.content.ContextCompat
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewAlfStreamingBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseView

internal class ChAlfStreamingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewAlfStreamingBinding>(context, attrs, defStyleAttr) {

    override fun initBinding(): ChViewAlfStreamingBinding =
        ChViewAlfStreamingBinding.inflate(LayoutInflater.from(context), this, true)

    private var alfThreadInfo: AlfThreadInfo? = null

    /**
     * Turns the icon about its own centre once every 1.2 seconds, repeating without end.
     */
    private val rotateAnimation = RotateAnimation(
        0f, 360f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 1200L
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    }

    /**
     * Sweeps from -1 to 1 each second; each frame's value drives updateTextShimmer.
     */
    private val shimmerAnimator = ValueAnimator.ofFloat(-1f, 1f).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { animator ->
            updateTextShimmer(animator.animatedValue as Float)
        }
    }

    /**
     * 클릭 리스너 설정
     */
    fun setupClickListener(onClickAlfStreaming: () -> Unit) {
        binding.root.setOnClickListener {
            onClickAlfStreaming()
        }
    }

    /**
     * Every call re-renders all views and restarts both animations.
     */
    fun setAlfThreadInfo(alfThreadInfo: AlfThreadInfo?) {
        this.alfThreadInfo = alfThreadInfo
        updateUI()
    }

    private fun updateUI() {
        val alfThreadInfo = alfThreadInfo ?: AlfThreadInfo(
            messageMap = emptyMap(),
            deltaMap = emptyMap()
        )

        // Counts every message in the map, not only thread messages, so at least two messages are
        // needed.
        val isClickable = alfThreadInfo.messageMap.size >= 2
        // A disabled root does not deliver clicks to the listener set in setupClickListener.
        binding.root.isEnabled = isClickable
        binding.root.isClickable = isClickable

        // 화살표 아이콘 visibility 설정
        binding.chIconAlfStreamingChevron.visibility = if (isClickable) View.VISIBLE else View.GONE

        // 현재 작업 제목 - fallback 적용
        binding.chTextAlfStreamingTitle.text = alfThreadInfo.lastTitle ?: getDefaultTitle()

        // 세부 설명 - fallback 적용
        val description =
            alfThreadInfo.lastPlainText ?: getDefaultBodyText()
        // The default body shows only when there are no thread messages. An existing message with
        // no text or deltas shows an empty body.
        binding.chTextAlfStreamingBody.text = description

        // 아이콘 설정 - 마지막 progress의 iconName에 따른 아이콘 사용
        binding.chIconAlfStreaming.setImageDrawable(
            ContextCompat.getDrawable(context, alfThreadInfo.lastIcon())
        )
        // updateIconAnimation clears first, so a non-spinning icon stops and a spinning one
        // restarts from zero.
        updateIconAnimation(alfThreadInfo.shouldSpin())
        // Calling start on a running ValueAnimator restarts it from -1.
        startShimmerAnimation()
    }

    // spin 애니메이션
    private fun updateIconAnimation(shouldSpin: Boolean) {
        binding.chIconAlfStreaming.clearAnimation()
        if (shouldSpin) {
            binding.chIconAlfStreaming.startAnimation(rotateAnimation)
        }
    }

    // shimmer 애니메이션
    private fun startShimmerAnimation() {
        shimmerAnimator.start()
    }

    /**
     * For a width of 200 the band is 60. At progress -1 the gradient spans -260 to -140, at 0 it
     * spans -60 to 60, and at 1 it spans 140 to 260. CLAMP keeps the darkest colour outside the
     * band, so a lighter stripe crosses the text. Before layout the width is 0, so nothing is
     * drawn.
     */
    private fun updateTextShimmer(progress: Float) {
        val textWidth = binding.chTextAlfStreamingTitle.width.toFloat()
        if (textWidth <= 0) return

        val shimmerWidth = textWidth * 0.3f
        val shimmerStart = progress * textWidth - shimmerWidth
        val shimmerEnd = progress * textWidth + shimmerWidth

        val shader = LinearGradient(
            shimmerStart, 0f, shimmerEnd, 0f,
            intArrayOf(
                ResUtils.getThemedColor(context, R.color.ch_txt_black_darkest),
                ResUtils.getThemedColor(context, R.color.ch_txt_black_dark),
                ResUtils.getThemedColor(context, R.color.ch_txt_black_darkest)
            ),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
        // The shader stays on the paint after the animator is cancelled.
        binding.chTextAlfStreamingTitle.paint.shader = shader
        binding.chTextAlfStreamingTitle.invalidate()
    }

    private fun getDefaultTitle(): String {
        return ResUtils.getString(context, "front_alf.userchat.agentic_search.step.fallback_title")
    }

    private fun getDefaultBodyText(): String {
        return ResUtils.getString(context, "front_alf.userchat.agentic_search.step.fallback_text")
    }

    /**
     * After this, only another updateUI call starts the animations again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.chIconAlfStreaming.clearAnimation()
        shimmerAnimator.cancel()
    }
}
