// Stand-in for the vendor UI library (com.garberex.appcompat): press feedback for clickable rows.
package com.garberex.appcompat.textviewcompatutil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

public class COUITextViewCompatUtil {
    private static final float ROUND_CORNER_DP = 8f;

    /**
     * Puts a press ripple over the view (as its foreground, so its background stays). With
     * roundCorner the ripple is clipped to rounded corners, else to the view's rectangle.
     */
    public static void setPressRippleDrawable(View view, boolean roundCorner) {
        GradientDrawable mask = new GradientDrawable();
        mask.setColor(Color.WHITE);
        if (roundCorner) {
            mask.setCornerRadius(ROUND_CORNER_DP * view.getResources().getDisplayMetrics().density);
        }
        ColorStateList pressed = ColorStateList.valueOf(Color.argb(0x1f, 0, 0, 0));
        view.setForeground(new RippleDrawable(pressed, null, mask));
        view.setClickable(true);
    }
}
