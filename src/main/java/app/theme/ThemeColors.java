/*
 * Resolves theme attributes to color ints or color state lists, and mixes colors by alpha. Lookups
 * go through MaterialAttributes.resolve and then getThemeColorFromAttribute, which loads a
 * referenced color resource when there is one and otherwise uses the inline value. findColor
 * returns null when the attribute is missing, and getColorOrDefault turns that null into a
 * fallback. Blending scales the overlay's alpha first and then composites the overlay over the
 * base with ColorUtils.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public abstract class ThemeColors {
    /**
     * Scales the existing alpha instead of replacing it, and integer division truncates: a color
     * alpha of 200 with an alpha of 128 gives 25600 / 255 = 100.
     */
    public static int withAlpha(int color, int alpha) {
        int baseAlpha = Color.alpha(color);
        int newAlpha = baseAlpha * alpha / 255;
        return ColorUtils.setAlphaComponent(color, newAlpha);
    }

    public static int getViewThemeColor(View view, int attr) {
        return getThemeColorFromAttribute(view.getContext(), MaterialAttributes.resolve(view.getContext(), attr));
    }

    public static int getViewColorOrDefault(View view, int attr, int defaultColor) {
        return getColorOrDefault(view.getContext(), attr, defaultColor);
    }

    /**
     * Both attributes are resolved in the view's context, then the overlay attribute's color is
     * weighted by alpha and drawn over the base attribute's color.
     */
    public static int blendViewColors(View view, int baseAttr, int overlayAttr, float alpha) {
        int baseColor = getViewThemeColor(view, baseAttr);
        int overlayColor = getViewThemeColor(view, overlayAttr);
        return blendWithAlpha(baseColor, overlayColor, alpha);
    }

    public static int getColorOrDefault(Context context, int attr, int defaultColor) {
        Integer color = findColor(context, attr);
        return color != null ? color.intValue() : defaultColor;
    }

    public static int resolveColorFromName(Context context, int resourcePrefix, String colorName) {
        TypedValue typedValue = MaterialAttributes.resolve(context, resourcePrefix);
        return getThemeColorFromAttribute(context, typedValue);
    }

    /**
     * Returns null only when the attribute does not resolve in the context's theme, which lets
     * getColorOrDefault substitute its default.
     */
    public static Integer findColor(Context context, int attr) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        if (typedValue != null) {
            return Integer.valueOf(getThemeColorFromAttribute(context, typedValue));
        }
        return null;
    }

    /**
     * A non-zero resourceId means the attribute points at a color resource, which ContextCompat
     * loads for the context's theme; otherwise data already holds the color value.
     */
    public static int getThemeColorFromAttribute(Context context, TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    /**
     * Returns null both for an unresolved attribute and for an inline value of 0, so a fully
     * transparent black literal gives the same result as a missing attribute.
     */
    public static ColorStateList getColorStateList(Context context, int attributeResId) {
        TypedValue value = MaterialAttributes.resolve(context, attributeResId);
        if (value == null) {
            return null;
        }
        int resourceId = value.resourceId;
        if (resourceId != 0) {
            return ContextCompat.getColorStateList(context, resourceId);
        }
        int data = value.data;
        if (data != 0) {
            return ColorStateList.valueOf(data);
        }
        return null;
    }

    public static boolean isLightColor(int color) {
        // Color 0 is never treated as light. Other colors count as light only when the luminance is
        // more than 0.5.
        return (color == 0 || ColorUtils.calculateLuminance(color) <= 0.5d) ? false : true;
    }

    /**
     * The overlay's own alpha is multiplied by alpha and rounded: an opaque overlay with an alpha
     * of 0.5 gets round(127.5) = 128 before compositing.
     */
    public static int blendWithAlpha(int baseColor, int overlayColor, float alpha) {
        int overlayAlpha = Math.round(((float) Color.alpha(overlayColor)) * alpha);
        return overlayColor(baseColor, ColorUtils.setAlphaComponent(overlayColor, overlayAlpha));
    }

    public static int overlayColor(int baseColor, int overlayColor) {
        // compositeColors receives the overlay first and the base second.
        return ColorUtils.compositeColors(overlayColor, baseColor);
    }
}
