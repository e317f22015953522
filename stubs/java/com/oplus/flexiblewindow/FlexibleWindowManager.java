package com.oplus.flexiblewindow;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Stand-in for the device maker's flexible-window manager (a system API a plain Android device
 * lacks). It answers as a device without pocket studio, where no configuration suits a flexible
 * window, nothing toggles, and start options carry no flexible-window extras. An activity's
 * flexible-window state is read from the system property {@value #STATE_PROPERTY} at each call (1
 * is the state a device reports for a flexible window); unset, it cannot be read (-1, so the app
 * falls back to the platform's multi-window state).
 */
public final class FlexibleWindowManager {
    /** The system property holding the flexible-window state a device would report. */
    public static final String STATE_PROPERTY = "oplus.flexible.window.state";

    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    private FlexibleWindowManager() {
    }

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    public static boolean isFlexibleActivitySuitable(Configuration configuration) {
        return false;
    }

    public boolean isSupportPocketStudio(Activity activity) {
        return false;
    }

    public boolean isInPocketStudio(int displayId) {
        return false;
    }

    public int getFlexibleWindowState(Activity activity) {
        return Integer.getInteger(STATE_PROPERTY, -1);
    }

    public boolean toggleFlexibleWindow(Activity activity, int taskId, boolean enter, boolean animate) {
        return false;
    }

    public Bundle setExtraBundle(ActivityOptions options, Bundle extraBundle) {
        return options.toBundle();
    }
}
