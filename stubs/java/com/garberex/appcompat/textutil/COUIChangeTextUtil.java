// Stand-in for the vendor UI library (com.garberex.appcompat): caps how far the system font scale
// enlarges a text size.
package com.garberex.appcompat.textutil;

public class COUIChangeTextUtil {
    /** The largest font scale each level allows; level 1 keeps the unscaled size. */
    private static final float[] LEVEL_MAX_SCALE = {1.0f, 1.0f, 1.15f, 1.3f, 1.5f, 2.0f};

    /**
     * size is a text size already multiplied by fontScale (an sp dimension in pixels). The result is
     * the unscaled size times fontScale, with the scale held at the level's maximum.
     */
    public static float getSuitableFontSize(float size, float fontScale, int level) {
        if (fontScale <= 0f || level < 1) {
            return size;
        }
        float maxScale = LEVEL_MAX_SCALE[Math.min(level, LEVEL_MAX_SCALE.length - 1)];
        return size / fontScale * Math.min(fontScale, maxScale);
    }
}
