// Stand-in for the vendor UI library (com.garberex.appcompat): lays the library's colour
// attributes (couiColorPrimary and the others) over a context's theme.
package com.garberex.appcompat.theme;

import android.content.Context;
import android.content.res.Configuration;

import com.garberex.appcompat.R;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the library's colour attributes to the theme. Values the app's theme already sets win,
     * so the overlay only fills in what is missing.
     */
    public void applyThemeOverlays(Context context) {
        context.getTheme().applyStyle(R.style.COUIThemeOverlay_Default, false);
    }

    /**
     * The vendor system keeps the user's chosen theme colour in the configuration. A plain Android
     * configuration holds none, so every configuration reports the same value, 0.
     */
    public long getCOUITheme(Configuration configuration) {
        return 0L;
    }
}
