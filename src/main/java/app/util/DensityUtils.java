package app.util;

import android.content.Context;

/**
 * Conversions between pixels and density-independent pixels, at the density of the context's
 * resources, rounded to the nearest whole unit.
 */
public abstract class DensityUtils {

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return pxToDp(context, (float) px);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Pixels to dp at a density the caller gives, unrounded.
     */
    public static double getDpValue(Context context, int px, float density) {
        return px / (double) density;
    }

    /**
     * A text size in pixels back to its size before the user's font scale, in dp; callers apply
     * their own capped font scale to it.
     */
    public static int scaleTextSize(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().scaledDensity);
    }
}
