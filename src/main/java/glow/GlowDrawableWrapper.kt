/*
 * Wraps one lazily created ShaderDrawable and drives its glow uniforms: the glow strength, the
 * padding alpha, the button size, the corner and the padding. Call setDark first, because the dark
 * flag is read only while getShaderDrawable builds the drawable. getShaderDrawable creates the
 * drawable once, and the other setters then push geometry into it. Each setter logs an error and
 * changes nothing while the drawable is null. The in and out animators both tween the paddingAlpha
 * field from its current value, and on every frame they write the uniform and invalidate the
 * drawable.
 */
package glow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.Log
import app.util.WindowUtils
import kotlin.jvm.Volatile
import shader.ShaderDrawable
import shader.ShaderOptions

class GlowDrawableWrapper {

    /**
     * Volatile so that the unlocked first read in getShaderDrawable sees a drawable that another
     * thread published inside the synchronized block.
     */
    @Volatile
    var shaderDrawable: ShaderDrawable? = null
    private var inAnimator: ValueAnimator? = null
    private var outAnimator: ValueAnimator? = null
    /**
     * Mirrors the last value sent to the "paddingAlpha" uniform, so a new animation resumes where
     * the previous one stopped.
     */
    private var paddingAlpha: Float = 0f
    /**
     * Read only in createShaderDrawable, so changing it after the drawable exists has no effect on
     * its uniforms.
     */
    private var dark = false
    private var lightColor = floatArrayOf(1f, 1f, 1f, 1f)

    data class DrawableConfig(
        val width: Float,
        val height: Float,
        val cornerRadius: Float,
        val glowPadding: Float
    )

    /**
     * The returned animator is not started. Each frame goes through setPaddingAlpha, which updates
     * both the uniform and the field.
     */
    private fun createAlphaAnimator(startAlpha: Float, endAlpha: Float, duration: Long): ValueAnimator {
        Log.d(TAG, "createAlphaAnimator: $startAlpha $endAlpha ")
        return ValueAnimator.ofFloat(startAlpha, endAlpha).setDuration(duration).apply {
            addUpdateListener { animation ->
                val alphaValue = animation.animatedValue as Float
                setPaddingAlpha(alphaValue)
                shaderDrawable?.invalidateSelf()
            }
        }
    }

    private fun createShaderDrawable(context: Context, assetsFile: String): ShaderDrawable {
        return ShaderDrawable(
            context,
            assetsFile,
            options = ShaderOptions(allowPauseRendering = false)
        ).apply {
            setOffset(-8, -8)
            setUniform("BaseA", arrayOf(0f))

            // The glow strength is chosen from night mode and the dark flag, for example night and
            // dark gives 0.08, and day and not dark gives 0.1.
            when {
                WindowUtils.isNightMode(context) -> {
                    if (dark) {
                        setUniform("glow", arrayOf(0.08f))
                    } else {
                        setUniform("glow", arrayOf(0.05f))
                    }
                }
                else -> {
                    if (dark) {
                        setUniform("glow", arrayOf(0.02f))
                    } else {
                        setUniform("glow", arrayOf(0.1f))
                    }
                }
            }
            setUniform("centerx", arrayOf(0.5f))
            setUniform("centery", arrayOf(0.5f))

            // The same four cases choose the starting padding alpha. It is also stored in the
            // field, so in day mode without dark the first animation starts from 0.90.
            when {
                WindowUtils.isNightMode(context) -> {
                    if (dark) {
                        paddingAlpha = 0.56f
                        setUniform("paddingAlpha", arrayOf(0.56f))
                    } else {
                        paddingAlpha = 0.65f
                        setUniform("paddingAlpha", arrayOf(0.65f))
                    }
                }
                else -> {
                    if (dark) {
                        paddingAlpha = 0.36f
                        setUniform("paddingAlpha", arrayOf(0.36f))
                    } else {
                        paddingAlpha = 0.90f
                        setUniform("paddingAlpha", arrayOf(0.90f))
                    }
                }
            }
            setUniform("lightColor", arrayOf(lightColor))
        }
    }

    fun getShaderDrawable(context: Context, assetsFile: String): ShaderDrawable {
        // Double-checked locking: the fast path skips the lock, and the second check inside the
        // lock keeps two threads from both creating a drawable. Once a drawable exists, the
        // context and assetsFile arguments are ignored.
        return shaderDrawable ?: synchronized(this) {
            shaderDrawable ?: createShaderDrawable(context, assetsFile).also {
                shaderDrawable = it
            }
        }
    }


    fun setConfig(config: DrawableConfig) {
        setButtonSize(config.width, config.height)
        setButtonCorner(config.cornerRadius)
        setPadding(config.glowPadding)
    }

    /**
     * Unlike setConfig, this leaves the padding uniform unchanged.
     */
    fun setSize(width: Float, height: Float, cornerRadius: Float) {
        if (shaderDrawable == null) {
            Log.e(TAG, "setSize error, mShaderDrawable is null")
        }
        setButtonSize(width, height)
        setButtonCorner(cornerRadius)
    }

    fun setButtonCorner(cornerRadius: Float) {
        if (shaderDrawable == null) {
            Log.e(TAG, "setButtonCorner error, mShaderDrawable is null")
        }
        shaderDrawable?.setUniform(
            "buttonCorner",
            arrayOf(cornerRadius)
        )
    }

    fun setButtonSize(width: Float, height: Float) {
        if (shaderDrawable == null) {
            Log.e(TAG, "setButtonSize error, mShaderDrawable is null")
        }
        shaderDrawable?.setUniform(
            "buttonSize",
            arrayOf(width, height)
        )
    }

    fun setPadding(padding: Float) {
        if (shaderDrawable == null) {
            Log.e(TAG, "setPadding error, mShaderDrawable is null")
        }
        shaderDrawable?.setUniform(
            "padding",
            arrayOf(padding)
        )
    }

    fun setDark(dark: Boolean) {
        this.dark = dark
    }

    fun setPaddingAlpha(alpha: Float) {
        if (shaderDrawable == null) {
            Log.e(TAG, "setPaddingAlpha error, mShaderDrawable is null")
        }
        shaderDrawable?.setUniform("paddingAlpha", arrayOf(alpha))
        // The field is updated even when no drawable exists, so later animations still start from
        // this value.
        paddingAlpha = alpha
    }

    companion object {
        private const val TAG = "GlowDrawableWrapper"
        var defaultAlpha: Float = 0.6f
        var defaultScale: Float = 0.7f
    }

    /**
     * Refuses when there is no drawable or an in-animation is already running. A cancelled
     * out-animation leaves paddingAlpha at its last frame, and the new animator starts from there.
     */
    fun startInAnimation(endAlpha: Float, duration: Long): Boolean {
        if (shaderDrawable == null || inAnimator?.isRunning == true) {
            return false
        }
        val startAlpha = paddingAlpha
        outAnimator?.cancel()
        return createAlphaAnimator(startAlpha, endAlpha, duration).apply {
            start()
            inAnimator = this
        } != null
    }

    /**
     * Returns false only when there is no drawable or an out-animation is running. Otherwise it
     * returns true, including when the out-animation is only deferred behind the in-animation.
     */
    fun startOutAnimation(endAlpha: Float, duration: Long, chainAfterIn: Boolean): Boolean {
        if (shaderDrawable == null || outAnimator?.isRunning == true) {
            return false
        }

        inAnimator?.let {
            if (chainAfterIn && it.isRunning) {
                // Chain after inAnimator finishes
                it.addListener(object : AnimatorListenerAdapter() {
                    // Animator.cancel also dispatches onAnimationEnd, so the chained out-animation
                    // starts whether the in-animation finishes or is cancelled. It starts from
                    // paddingAlpha as it is at that moment.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        createAlphaAnimator(paddingAlpha, endAlpha, duration)
                            .also {
                                it.start()
                                outAnimator = it
                            }
                    }
                })
            } else {
                // Start immediately
                inAnimator?.cancel() // Cancel ongoing in-animation
                createAlphaAnimator(paddingAlpha, endAlpha, duration)
                    .also {
                        it.start()
                        outAnimator = it
                    }
            }
        } ?: createAlphaAnimator(paddingAlpha, endAlpha, duration).also {
            it.start()
            outAnimator = it
        }
        return true
    }
}
