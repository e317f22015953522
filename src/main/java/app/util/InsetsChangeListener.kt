package app.util

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Hands a view's window insets to onInsetsChanged, once per change: insets equal to the last ones
 * are not handed on again. The insets are returned unconsumed.
 */
open class InsetsChangeListener : OnApplyWindowInsetsListener {
    private var lastInsets: WindowInsetsCompat? = null

    open fun onInsetsChanged(view: View, insets: WindowInsetsCompat) {
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (insets != lastInsets) {
            lastInsets = insets
            onInsetsChanged(view, insets)
        }
        return insets
    }
}
