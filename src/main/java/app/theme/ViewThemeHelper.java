package app.theme;

import android.content.Context;
import android.view.View;

/**
 * Applies the app's theme to a view that lives outside an activity, such as the floating window.
 * The theme brings its own day and night colours, and the window is rebuilt when the night mode
 * changes, so the system's forced dark is kept off the view.
 */
public class ViewThemeHelper {
    public ViewThemeHelper(Context context) {
    }

    public void apply(View view) {
        view.setForceDarkAllowed(false);
    }
}
