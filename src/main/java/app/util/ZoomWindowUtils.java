/*
 * Reports whether zoom-window mode supports this app for the current user, asking the system
 * zoom-window manager once and caching the answer.
 */
package app.util;

import android.os.Bundle;
import android.system.Os;

import com.android.calculator2.CalculatorApplication;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ZoomWindowUtils {
    public static final ZoomWindowUtils INSTANCE = new ZoomWindowUtils();

    /**
     * LazyKt.lazy runs querySupport on the first getValue, synchronized by default, and returns
     * that same Boolean from then on.
     */
    public static final Lazy<Boolean> zoomSupported = LazyKt.lazy(() -> querySupport());

    public static final boolean isZoomSupported() {
        return zoomSupported.getValue();
    }

    // euid / 100000 即当前用户 id
    public static final boolean querySupport() {
        return OplusZoomWindowManager.getInstance().isSupportZoomMode(CalculatorApplication.getStoredAppContext().getPackageName(), Os.geteuid() / 100000, CalculatorApplication.getStoredAppContext().getPackageName(), new Bundle());
    }

}
