package viewcompat;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Stand-in for the device maker's display-property access on older releases (a system API a plain
 * Android device lacks). The initial density of the default display is the device's stable
 * density; other displays are unknown (-1).
 */
public final class LegacyDisplayProps {
    private LegacyDisplayProps() {
    }

    public static int getDensity(int displayId) {
        return displayId == Display.DEFAULT_DISPLAY ? DisplayMetrics.DENSITY_DEVICE_STABLE : -1;
    }
}
