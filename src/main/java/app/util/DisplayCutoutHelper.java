/*
 * Static helpers that let a window draw into the display cutout on its short edges and, only on
 * API level 35 and above, install or remove a window-insets listener on a view through ViewCompat.
 * On older releases the three insets methods return without touching the view, and every method
 * that takes an argument ignores null.
 */
package app.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class DisplayCutoutHelper {
    public static final DisplayCutoutHelper INSTANCE = new DisplayCutoutHelper();

    /**
     * True when SDK_INT exceeds 34, that is API level 35 or later; each insets method below
     * returns early when this is false.
     */
    public static final boolean isAndroid15Plus() {
        return Build.VERSION.SDK_INT > 34;
    }

    public static final void enableShortEdgeCutout(Window window) {
        if (window != null) {
            window.getAttributes().layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

    }

    public static final void applyDefaultInsets(View view) {
        if (!isAndroid15Plus()) {
            return;
        }
        if (view != null) {
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(view, new HorizontalInsetsCallback());
        }
    }

    public static final void applyAltInsets(View view) {
        if (!isAndroid15Plus()) {
            return;
        }
        if (view != null) {
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(view, new BottomInsetsCallback());
        }
    }

    public static final void clearInsetsListener(View view) {
        if (!isAndroid15Plus()) {
            return;
        }
        if (view != null) {
            // Passing null drops whichever listener applyDefaultInsets or applyAltInsets
            // installed, since a view keeps one such listener at a time.
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(view, null);
        }
    }
}
