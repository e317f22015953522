package com.oplus.flexiblewindow;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Stand-in for the device maker's flexible-window manager (a system API a plain Android device
 * lacks). It answers as a device without flexible windows or pocket studio: no window is flexible,
 * the state cannot be read (-1, so the app falls back to the platform's multi-window state),
 * nothing toggles, and start options carry no flexible-window extras.
 */
public final class FlexibleWindowManager {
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
        return -1;
    }

    public boolean toggleFlexibleWindow(Activity activity, int taskId, boolean enter, boolean animate) {
        return false;
    }

    public Bundle setExtraBundle(ActivityOptions options, Bundle extraBundle) {
        return options.toBundle();
    }
}
