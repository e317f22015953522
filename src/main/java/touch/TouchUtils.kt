/*
 * Tells whether a touch lands on any shown view by testing the event's raw coordinates against
 * each view's global visible rectangle; a null, hidden or fully clipped view never matches.
 */
package touch

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

object TouchUtils {
    /** Whether the touch is on one of the shown [views]. */
    fun isTouchInViews(views: Array<out View?>, event: MotionEvent): Boolean = views.any { view ->
        val rect = Rect()
        view != null && view.isShown && view.getGlobalVisibleRect(rect) &&
                rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    fun isTouchOn(view: View?, event: MotionEvent): Boolean = isTouchInViews(arrayOf(view), event)
}
