/*
 * Pads a view by its system-bar insets with zero top padding. When the bottom inset is zero, it
 * uses a fixed dimension resource instead for certain gesture-navigation window layouts.
 */
package app.util

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.android.calculator2.CalculatorApplication
import com.oneplus.calculator.R

open class BottomInsetsCallback : InsetsChangeListener() {
    override fun onInsetsChanged(view: View, insets: WindowInsetsCompat) {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        var paddingBottom = systemBars.bottom

        // The fallback runs only when a stored app context exists; otherwise the bottom padding
        // stays zero.
        if (paddingBottom == 0) {
            CalculatorApplication.getStoredAppContext()?.let { appContext ->
                val displayWidthDp = FeatureFlags.getWindowLayoutType(appContext)
                // True only with a gesture navigation bar and a layout type of 8 or 7; other types
                // keep zero bottom padding.
                val splitScreenWidgetWidthDp = FeatureFlags.hasGestureNavigationBar()
                        && (displayWidthDp == 8 || displayWidthDp == 7)

                if (splitScreenWidgetWidthDp) {
                    paddingBottom = appContext.resources
                        .getDimensionPixelOffset(R.dimen.dimens_14dp)
                }
            }
        }

        LogUtils.debug("DeDuplicateInsetsCallback", "paddingBottom = $paddingBottom")
        view.setPadding(systemBars.left, 0, systemBars.right, paddingBottom)
    }
}
