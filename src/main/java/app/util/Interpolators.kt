package app.util

import android.animation.TimeInterpolator
import android.view.animation.PathInterpolator

/**
 * Interpolators shared by the calculator's animations.
 */
object Interpolators {
    val standardInterpolator: TimeInterpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)
}
