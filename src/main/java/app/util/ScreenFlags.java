package app.util;

/**
 * Display flags of the screen the calculator runs on.
 */
public final class ScreenFlags {
    private ScreenFlags() {
    }

    /**
     * Whether the screen is in sticking (always-on display) mode, which takes other text colours.
     */
    public static boolean hasScreenStickingFlag() {
        return FeatureFlags2.isStickingMode();
    }
}
