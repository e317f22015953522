/*
 * Pads a view by the left, right and bottom system-bar insets, always with zero top padding.
 */
package app.util

import android.view.View
import androidx.core.view.WindowInsetsCompat

open class HorizontalInsetsCallback : InsetsChangeListener() {
    override fun onInsetsChanged(view: View, insets: WindowInsetsCompat) {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
    }
}
