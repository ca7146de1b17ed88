/*
 * Draws a filled rounded background and a stroked border whose linear gradient spins around the
 * view centre while its alpha fades in and out. startAnimation runs three animators together:
 * rotation loops every 1.5 s, fade-in raises border alpha from 0 to 255 over 0.5 s, and fade-out
 * lowers it again after a 2.8 s delay, so the border is gone about 3.3 s after the start. When
 * fade-out ends, its listener calls stopAnimation, which cancels all three and resets the angle
 * and alpha. The shader is rebuilt when the size or colours change, and it is turned through a
 * shared matrix on each rotation frame.
 */
package io.channel.plugin.android.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.Utils

import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChFrameLayout

/**
 * 그라데이션 보더가 원형을 그리며 회전하고, 사라지는 애니메이션을 가진 레이아웃
 * - 보더는 기본적으로 보이지 않음
 * - startAnimation() 호출 시 보더 회전 시작, 그리고 2.8초 후 사라짐
 * - 회전 시작 시 fadein 하고 그다음 회전 사라짐
 */
internal class AnimatedGradientBorderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChFrameLayout(context, attrs, defStyleAttr) {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val gradientMatrix = Matrix()
    /**
     * Angle in degrees from 0 to 360, written by rotationAnimator and read by
     * updateGradientRotation.
     */
    private var rotationAngle = 0f
    /**
     * Kept so drawableStateChanged can pick the background colour again for the new state; it
     * stays null until a non-null list is set.
     */
    private var savedColorStateList: ColorStateList? = null

    /**
     * Repeats without end, so only cancel() stops it; at 1500 ms per 360 degrees the gradient
     * turns 0.24 degrees per millisecond.
     */
    private val rotationAnimator = ValueAnimator().apply {
        setFloatValues(0f, 360f)
        duration = 1500 // 1.5초에 한 바퀴 회전
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { animation ->
            rotationAngle = animation.animatedValue as Float
            updateGradientRotation()
            invalidate()
        }
    }

    private val fadeInAnimator = ValueAnimator().apply {
        setIntValues(0, 255)
        duration = 500 // 0.5초 동안 페이드인
        interpolator = LinearInterpolator()
        addUpdateListener { animation ->
            borderPaint.alpha = animation.animatedValue as Int
            invalidate()
        }
    }

    /**
     * Started together with fadeInAnimator; because of the delay, alpha reaches 255 by 0.5 s and
     * holds until fade-out runs from 2.8 s to 3.3 s.
     */
    private val fadeOutAnimator = ValueAnimator().apply {
        setIntValues(255, 0)
        startDelay = 2800 // 2.8초 후에 페이드아웃 시작
        duration = 500 // 0.5초 동안 페이드아웃
        interpolator = LinearInterpolator()
        addUpdateListener { animation ->
            borderPaint.alpha = animation.animatedValue as Int
            invalidate()
        }
    }

    private var isAnimating = false
    private var borderWidth = Utils.dpToPx(2f)
    private var cornerRadius = Utils.dpToPx(10f).toFloat()
    /**
     * Two alpha levels of the same purple; updateGradient adds a transparent stop after them.
     */
    private var gradientColors = intArrayOf(
        getThemedColor(ColorSpec.Semantic(R.color.ch_bgtxt_purple_normal).copy(alpha = 0.8)), // 진한 퍼플
        getThemedColor(ColorSpec.Semantic(R.color.ch_bgtxt_purple_normal).copy(alpha = 0.4)), // 연한 퍼플
    )
    private var backgroundColor = getThemedColor(ColorSpec.Semantic(R.color.ch_bg_white_normal))

    init {
        // A ViewGroup skips onDraw by default, so clearing this flag is what lets the background
        // and border be drawn at all.
        setWillNotDraw(false)
        // 보더는 기본적으로 보이지 않음
        borderPaint.alpha = 0
        borderPaint.strokeWidth = borderWidth
        // 배경 색상 설정
        backgroundPaint.color = backgroundColor
    }

    /**
     * 그라데이션 색상 설정
     */
    fun setGradientColors(colors: IntArray) {
        // Rejects fewer than two colours before changing any state, so the current gradient stays
        // in place when it throws.
        if (colors.size < 2) {
            throw IllegalArgumentException("At least 2 colors are required for gradient")
        }

        gradientColors = colors
        updateGradient()
        invalidate()
    }

    /**
     * 보더 두께 설정
     */
    fun setBorderWidth(width: Float) {
        borderWidth = width
        borderPaint.strokeWidth = width
        invalidate()
    }

    /**
     * 모서리 둥글기 설정
     */
    fun setCornerRadius(radius: Float) {
        // onDraw uses this value minus half the border width for the stroke, so a radius of 10 px
        // with a 2 px border draws the border at 9 px.
        cornerRadius = radius
        invalidate()
    }

    /**
     * 배경 색상 설정
     */
    fun setBackgroundFillColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
        backgroundPaint.color = backgroundColor
        invalidate()
    }

    /**
     * ColorStateList를 기반으로 배경 색상 설정
     */
    fun setBackgroundColorStateList(colorStateList: ColorStateList?) {
        // A null list is ignored and keeps any list and colour saved earlier.
        colorStateList?.let {
            // 현재 ColorStateList 저장
            savedColorStateList = it
            // 현재 상태에 맞는 색상 가져오기
            backgroundColor = it.getColorForState(drawableState, it.defaultColor)
            backgroundPaint.color = backgroundColor
            invalidate()
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // 상태가 변경될 때마다 ColorStateList에서 새로운 색상 가져오기
        savedColorStateList?.let {
            // Runs the setter again with the saved list so the fill follows pressed or other
            // drawable states.
            setBackgroundColorStateList(it)
        }
    }

    /**
     * 회전과 Fade 애니메이션 시작
     */
    fun startAnimation() {
        // Blocks a restart in the middle of a run, which would also attach a second end listener
        // to fadeOutAnimator.
        if (isAnimating) return
        isAnimating = true

        // Added on every start and removed in stopAnimation, so listeners do not pile up across
        // runs.
        fadeOutAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                stopAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        // All three start at once; the 2.8 s hold comes from the start delay of fadeOutAnimator.
        rotationAnimator.start()
        fadeInAnimator.start()
        fadeOutAnimator.start()
    }

    /**
     * 애니메이션 중지
     */
    fun stopAnimation() {
        isAnimating = false
        fadeInAnimator.cancel()
        rotationAnimator.cancel()
        fadeOutAnimator.cancel()
        // Drops the end listener added by startAnimation so the next start attaches a fresh one;
        // the update listeners set in the initialisers stay.
        fadeInAnimator.removeAllListeners()
        fadeOutAnimator.removeAllListeners()
        // With alpha at 0 the border is invisible; the shader matrix keeps its last rotation until
        // the next rotation frame.
        rotationAngle = 0f
        borderPaint.alpha = 0
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGradient()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Skips drawing until layout has given the view a size. The border rectangle is inset by
        // half the stroke width because a stroke is centred on its path: on a 100x40 view with a 2
        // px stroke it spans 1 to 99 by 1 to 39, which keeps the whole stroke inside the bounds.
        if (width == 0 || height == 0) return

        // 먼저 배경 그리기
        if (backgroundColor != 0) {
            // A colour of 0 is fully transparent, so the fill is skipped.
            canvas.drawRoundRect(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                cornerRadius,
                cornerRadius,
                backgroundPaint
            )
        }

        // 보더 두께의 절반만큼 안쪽으로 둥근 사각형 보더 그리기
        canvas.drawRoundRect(
            borderWidth / 2,
            borderWidth / 2,
            width - borderWidth / 2,
            height - borderWidth / 2,
            cornerRadius - borderWidth / 2,
            cornerRadius - borderWidth / 2,
            borderPaint
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 애니메이션 정리
        fadeInAnimator.cancel()
        // Cancelling stops the endless rotation from invalidating a view that is no longer
        // attached; the listeners are removed after the cancels.
        rotationAnimator.cancel()
        fadeOutAnimator.cancel()
        fadeInAnimator.removeAllListeners()
        fadeOutAnimator.removeAllListeners()
    }

    /**
     * LinearGradient를 레이아웃 크기에 맞춰 업데이트
     */
    private fun updateGradient() {
        if (width == 0 || height == 0) return

        val centerX = width / 2f
        val centerY = height / 2f

        // The gradient line runs horizontally across the longer side, centred on the view, so
        // turning it about the centre still reaches the border; on a 200x100 view it goes from x=0
        // to x=200 at y=50.
        val maxDimension = maxOf(width, height).toFloat()

        // 그라데이션 색상 배열 생성
        val colors = IntArray(gradientColors.size + 1)
        // Has one slot more than the colours, for the closing transparent stop.
        val positions = FloatArray(gradientColors.size + 1)

        // 첫 번째 색상 추가
        colors[0] = gradientColors[0] // 첫 번째 색상
        positions[0] = 0f

        // 중간 색상들 추가
        for (i in 1 until gradientColors.size) {
            colors[i] = gradientColors[i]
            // Spreads the stops evenly before the final one: with two colours the stops are 0, 0.5
            // and 1, and with three they are 0, 1/3, 2/3 and 1.
            positions[i] = i.toFloat() / gradientColors.size
        }

        // 투명 색상 추가 (마지막 위치)
        colors[gradientColors.size] = Color.TRANSPARENT
        positions[gradientColors.size] = 1f

        // CLAMP extends the end colours past the ends of the line, so parts beyond it show the
        // first colour on one side and transparency on the other.
        val gradient = LinearGradient(
            centerX - (maxDimension / 2), centerY,
            centerX + (maxDimension / 2), centerY,
            colors,
            positions,
            Shader.TileMode.CLAMP
        )

        borderPaint.shader = gradient
        // Applies the current angle to the new shader, since a fresh LinearGradient starts
        // unrotated.
        updateGradientRotation()
    }

    /**
     * 그라데이션 회전 업데이트
     */
    private fun updateGradientRotation() {
        if (width == 0 || height == 0) return

        val centerX = width / 2f
        val centerY = height / 2f

        // The reset before rotating stops angles from adding up across frames; the matrix goes to
        // the shader and not the canvas, so only the gradient turns.
        gradientMatrix.reset()
        gradientMatrix.postRotate(rotationAngle, centerX, centerY)
        borderPaint.shader?.setLocalMatrix(gradientMatrix)
    }
}
