// Stand-in for the vendor UI library (com.garberex.appcompat): drawable tinting.
package com.garberex.appcompat.tintimageview;

import android.graphics.drawable.Drawable;

public class COUITintUtil {

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setTint(color);
        }
        return drawable;
    }
}
