package ui

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

object EdgeToEdgeUtils {
    /** Lays the activity's content out under the system bars, which become transparent; the screen pads itself by the insets. */
    fun setupEdgeToEdge(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}
