package app.util

import android.content.Context
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import glow.LayoutGlowEffect

/**
 * Puts a glow around the keypad key under the finger: it fades in when a key is pressed, follows
 * the finger when it slides onto another key, and fades out when the finger lifts. The grid draws
 * the glow while isDrawing holds.
 */
class GestureHandler {
    private var touching = false
    private var spacing = 0
    private var effect: LayoutGlowEffect? = null

    val isDrawing: Boolean
        get() = touching || effect?.isAnimating() == true

    /** Every touch event of the grid; spacing is the gap between two keys, which the glow fills. */
    fun handleTouchEvent(event: MotionEvent, grid: ViewGroup, context: Context, effect: LayoutGlowEffect, spacing: Int) {
        this.effect = effect
        this.spacing = spacing
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> LayoutUtils.findTouchedClickableView(grid, event)?.let {
                glowAround(it, grid, context, effect, 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (touching) {
                touching = false
                effect.startOutAnimator(grid, OUT_MILLIS, effect.getMarginAlpha(), 0f, true)
                grid.invalidate()
            }
        }
    }

    /** The finger slid onto another key: move is in grid coordinates, down is the key's new press. */
    fun handleMoveEvent(move: MotionEvent, down: MotionEvent, grid: ViewGroup, context: Context, effect: LayoutGlowEffect) {
        this.effect = effect
        LayoutUtils.findTouchedClickableView(grid, move)?.let {
            glowAround(it, grid, context, effect, effect.getMarginAlpha())
        }
    }

    private fun glowAround(key: View, grid: ViewGroup, context: Context, effect: LayoutGlowEffect, fromAlpha: Float) {
        var centerX = key.width / 2f
        var centerY = key.height / 2f
        var view: View = key
        while (view !== grid) {
            centerX += view.left + view.translationX
            centerY += view.top + view.translationY
            view = view.parent as? View ?: break
        }
        val width = key.width * key.scaleX
        val height = key.height * key.scaleY
        effect.setCenter(centerX, centerY)
        effect.setButtonSize(width, height)
        effect.setButtonCorner(minOf(width, height) / 2f)
        effect.setMargin(spacing.toFloat())
        val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        if (night) effect.setLightColor(1f, 1f, 1f, 0.5f) else effect.setLightColor(0f, 0f, 0f, 0.2f)
        touching = true
        effect.startInAnimator(grid, IN_MILLIS, fromAlpha, 1f)
        grid.invalidate()
    }

    companion object {
        private const val IN_MILLIS = 150L
        private const val OUT_MILLIS = 300L
    }
}
