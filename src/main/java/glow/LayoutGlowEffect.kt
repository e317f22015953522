/*
 * Applies a RuntimeShader to a View as a RenderEffect and writes its uniforms: center, button
 * size, corner, margin, light color, resolution and margin alpha. setConfig pushes a GlowConfig,
 * and the size and corner setters enlarge their values by a margin that defaults to the shared
 * defaultRadius. The in and out animators tween marginAlpha, writing the uniform and invalidating
 * the view on each frame. The out animator can wait for a running in animator to end before it
 * starts.
 */
package glow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.RenderEffect
import android.graphics.RuntimeShader
import android.util.Log
import android.view.View

class LayoutGlowEffect {
    private var inAnimator: ValueAnimator?=null
    private var outAnimator: ValueAnimator?=null
    private var marginAlpha: Float = 0f
    private var shaderHolder: ShaderHolder?=null
    /**
     * Property initializers run in declaration order, so shaderHolder, declared above, gets its
     * null first and is then set by also. If it were declared below, its null initializer would
     * overwrite the holder.
     */
    private var shader: RuntimeShader = ShaderHolder().also { shaderHolder = it }.createShader()

    data class GlowConfig(
        val centerX: Float,
        val centerY: Float,
        val width: Float,
        val height: Float,
        val radius: Float,
        val glowLength: Float
    ){
        // Every field defaults to 0. The setters return Unit, so calls cannot be chained.
        class GlowConfigBuilder {
            private var centerX: Float = 0f
            private var centerY: Float =0f
            private var width: Float = 0f
            private var height: Float = 0f
            private var radius: Float = 0f
            private var glowLength: Float = 0f

            fun build() = GlowConfig(centerX, centerY, width, height, radius, glowLength)
            fun setSize(width: Float, height: Float){
                this.width = width
                this.height = height
            }
            fun setCenter(centerX: Float, centerY: Float){
                this.centerX = centerX
                this.centerY = centerY
            }
            fun setRadius(radius: Float){
                this.radius = radius
            }
            fun setGlowLength(glowLength: Float){
                this.glowLength = glowLength
            }
        }
    }

    private fun createAlphaAnimator(view: View, duration: Long, startAlpha: Float, endAlpha: Float): ValueAnimator {
        return ValueAnimator.ofFloat(startAlpha, endAlpha).apply {
            this.duration = duration
            addUpdateListener { animation ->
                val alpha = animation.animatedValue as Float
                setMarginAlpha(alpha)
                view.invalidate()
            }
        }
    }


    /**
     * "u_texture" names the shader uniform that receives the view's rendered content. Passing null
     * removes the effect.
     */
    fun applyRenderEffect(view: View, needEffect: Boolean) {
        if (needEffect) {
            val renderEffect = RenderEffect.createRuntimeShaderEffect(
                shader,
                "u_texture"
            )
            view.setRenderEffect(renderEffect)
        } else {
            view.setRenderEffect(null)
        }
    }

    /**
     * end() jumps each animator to its final value, so marginAlpha lands on the target, and end
     * listeners run.
     */
    fun finishAnimators(){
        outAnimator?.end()
        inAnimator?.end()
    }

    fun getMarginAlpha(): Float = marginAlpha

    fun setConfig(config: GlowConfig) {
        setCenter(config.centerX, config.centerY)
        setButtonSize(config.width, config.height)
        setButtonCorner(config.radius)
        setMargin(config.glowLength)
    }

    fun setResolution(width: Int, height: Int) {
        setResolutionUniform(width.toFloat(), height.toFloat())
        setTextureSize(width.toFloat(), height.toFloat())
    }

    fun isAnimating(): Boolean {
        return outAnimator?.isRunning == true || inAnimator?.isRunning == true
    }

    /**
     * The default argument is read at each call, so with defaultRadius 8 a radius of 20 becomes
     * 24. setConfig relies on this default.
     */
    fun setButtonCorner(cornerRadius: Float, includeMargin: Float = defaultRadius) {
        shader.setFloatUniform("buttonCorner", cornerRadius + includeMargin/2)
    }

    /**
     * With the default margin of 8, a size of 100x40 becomes 108x48.
     */
    fun setButtonSize(width: Float, height: Float, includeMargin: Float = defaultRadius) {
        shader.setFloatUniform("buttonSize", width + includeMargin, height + includeMargin)
    }

    fun setCenter(x: Float, y: Float) {
        shader.setFloatUniform("centerx", x)
        shader.setFloatUniform("centery", y)
    }

    fun setMargin(margin: Float) {
        shader.setFloatUniform("margin", margin)
    }

    fun setLightColor(r: Float, g: Float, b: Float, a: Float) {
        shader.setFloatUniform("lightColor", r, g, b, a)
    }

    /**
     * The field is set first, so getMarginAlpha already returns the new value when it is written
     * to the uniform.
     */
    fun setMarginAlpha(alpha: Float) {
        marginAlpha = alpha
        shader.setFloatUniform("marginAlpha", getMarginAlpha())
    }

    fun setResolutionUniform(width: Float, height: Float) {
        shader.setFloatUniform(
            "u_resolution",
            width,
            height
        )
    }

    fun setTextureSize(width: Float, height: Float) {
        shader.setFloatUniform("u_texture_size", width, height)
    }

    companion object {
        /**
         * Shared mutable defaults. Changing defaultRadius alters every later size or corner call
         * that omits includeMargin, on all instances.
         */
        var defaultRadius: Float = 8f
        var defaultMarginScale: Float = 0.15f
    }

    /**
     * Unlike startOutAnimator, it always restarts from the caller's startAlpha, even over a
     * running in-animation, and it returns the new animator.
     */
    fun startInAnimator(
        view: View,
        duration: Long,
        startAlpha: Float,
        endAlpha: Float,
    ): ValueAnimator {
        Log.d("LayoutGlowEffect", "startInAnimator startAlpha:$startAlpha endAlpha:$endAlpha")
        // Cancel both animators
        inAnimator?.cancel()
        outAnimator?.cancel()

        // Create new animator
        return createAlphaAnimator(view, duration, startAlpha, endAlpha).apply {
            start()
            inAnimator = this
        }
    }

    fun startOutAnimator(
        view: View,
        duration: Long,
        startAlpha: Float,
        endAlpha: Float,
        chainAfterIn: Boolean
    ): Boolean {
        // Declines when nothing is visible and no in-animation could raise the alpha, for example
        // marginAlpha 0 with no animator running.
        if(getMarginAlpha() == 0f && inAnimator?.isRunning != true) {
            return false
        }

        if(outAnimator?.isRunning == true) {
            return false
        }

        // inAnimator may be null here. A null value takes the else branch, and it?.cancel does
        // nothing.
        inAnimator.let {
            if (chainAfterIn && it?.isRunning == true) {
                // Chain after inAnimator finishes
                it?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The chained animator uses the caller's startAlpha, not the marginAlpha
                        // reached when the in-animation ends.
                        createAlphaAnimator(view, duration, startAlpha, endAlpha).apply {
                            start()
                            outAnimator = this
                        }
                    }
                })
            } else {
                // Start immediately
                it?.cancel()
                outAnimator?.cancel()
                createAlphaAnimator(view, duration, startAlpha, endAlpha).apply {
                    start()
                    outAnimator = this
                }
            }
        }
        return true
    }
}
