package app.config;

/**
 * Build-time switches of the calculator screen.
 */
public final class FeatureConfig {
    /**
     * Whether the transformation (converter) entry on the keypad is hidden. This build offers it.
     */
    public static final boolean TRANSFORMATION_HIDDEN = false;

    private FeatureConfig() {
    }

    public static boolean isTransformationHidden() {
        return TRANSFORMATION_HIDDEN;
    }
}
