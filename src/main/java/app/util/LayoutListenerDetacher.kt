package app.util

import android.view.View

/**
 * Removes a layout-change listener from its view when the view leaves the window, and then
 * itself, so neither outlives the screen.
 */
class LayoutListenerDetacher(
    private val view: View,
    private val listener: View.OnLayoutChangeListener
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        view.removeOnLayoutChangeListener(listener)
        view.removeOnAttachStateChangeListener(this)
    }
}
