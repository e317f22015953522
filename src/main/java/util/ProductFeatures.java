package util;

import app.util.FeatureFlags2;

/**
 * The product flags the exchange-rate screen asks for, read from the build's FeatureFlags2.
 */
public final class ProductFeatures {
    private ProductFeatures() {
    }

    /**
     * The keypad is laid out as soon as the converter's views are bound, rather than on the
     * first resume.
     */
    public static boolean isEarlyKeyboardLayout() {
        return true;
    }

    public static boolean isDomesticVersion() {
        return FeatureFlags2.isDomesticFlag();
    }

    public static String getAppPackageName() {
        return FeatureFlags2.getPackageName();
    }

    /**
     * The system sets the window transparency itself, so the screen shows no transparency menu.
     */
    public static boolean isZoomMenuHidden() {
        return FeatureFlags2.isSystemAlphaAdjust();
    }
}
