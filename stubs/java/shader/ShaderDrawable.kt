package shader

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RuntimeShader
import android.graphics.drawable.Drawable

/**
 * Stand-in for an outside shader-drawable library (none is served): a drawable that
 * fills its bounds, moved by the offset, with Android's runtime shader built from the AGSL source
 * in the given asset file. Uniforms are set by name.
 */
class ShaderDrawable(
    context: Context,
    assetsFile: String,
    val options: ShaderOptions,
) : Drawable() {
    private val shader = RuntimeShader(context.assets.open(assetsFile).bufferedReader().use { it.readText() })
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.shader = shader }
    private var offsetX = 0
    private var offsetY = 0

    fun setOffset(x: Int, y: Int) {
        offsetX = x
        offsetY = y
        invalidateSelf()
    }

    fun setUniform(name: String, values: Array<Float>) {
        shader.setFloatUniform(name, values.toFloatArray())
        invalidateSelf()
    }

    fun setUniform(name: String, values: Array<FloatArray>) {
        shader.setFloatUniform(name, values.flatMap { it.asList() }.toFloatArray())
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        canvas.save()
        canvas.translate((bounds.left + offsetX).toFloat(), (bounds.top + offsetY).toFloat())
        canvas.drawRect(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat(), paint)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
