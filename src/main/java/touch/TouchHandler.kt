package touch

import android.view.MotionEvent
import androidx.core.graphics.Insets

/**
 * Hands the mortgage screen's touches, keyboard changes and page moves to the loan pages that
 * listen: a touch outside a page's fields ends their input, a touch on the disabled calculate
 * button lets the shown page say what is missing.
 */
class TouchHandler private constructor() {
    /** The screen the pages register with. */
    interface Host {
        fun addTouchListener(listener: TouchListener)
        fun addActionListener(listener: ActionListener)
        fun addDismissListener(listener: DismissListener)
        fun addFocusListener(listener: FocusListener)
    }

    fun interface TouchListener {
        fun onTouch(event: MotionEvent)
    }

    /** Answers a touch on the disabled calculate button; true when it told the user something. */
    fun interface ActionListener {
        fun onDisabledAction(): Boolean
    }

    fun interface DismissListener {
        fun onDismiss()
    }

    fun interface FocusListener {
        fun onImeVisibilityChanged(visible: Boolean)
    }

    class TouchException(message: String) : Exception(message)

    private val touchListeners = ArrayList<TouchListener>()
    private val actionListeners = ArrayList<ActionListener>()
    private val dismissListeners = ArrayList<DismissListener>()
    private val focusListeners = ArrayList<FocusListener>()
    private var dismissed = false
    private var imeVisible = false

    fun addTouchListener(listener: TouchListener) {
        touchListeners.add(listener)
    }

    fun addActionListener(listener: ActionListener) {
        actionListeners.add(listener)
    }

    fun addDismissListener(listener: DismissListener) {
        dismissListeners.add(listener)
    }

    fun addFocusListener(listener: FocusListener) {
        focusListeners.add(listener)
    }

    fun onInsetsChanged(imeVisible: Boolean, insets: Insets, imeBottom: Int) {
        if (imeVisible != this.imeVisible) {
            this.imeVisible = imeVisible
            focusListeners.toList().forEach { it.onImeVisibilityChanged(imeVisible) }
        }
    }

    /** Ends the pages' input, and ignores touches until [restore] (a page is being moved to). */
    fun dismiss() {
        dismissed = true
        dismissListeners.toList().forEach { it.onDismiss() }
    }

    fun restore() {
        dismissed = false
    }

    fun release() {
        touchListeners.clear()
        actionListeners.clear()
        dismissListeners.clear()
        focusListeners.clear()
        dismissed = false
    }

    /** A press that nothing has consumed yet goes to the pages. */
    fun handleTouch(consumed: Boolean, event: MotionEvent) {
        if (consumed || dismissed || event.actionMasked != MotionEvent.ACTION_DOWN) return
        touchListeners.toList().forEach { it.onTouch(event) }
    }

    fun onDisabledButtonTouched(): Boolean = actionListeners.toList().any { it.onDisabledAction() }

    companion object {
        private val instance = TouchHandler()

        @JvmStatic
        fun getInstance(): TouchHandler = instance
    }
}
