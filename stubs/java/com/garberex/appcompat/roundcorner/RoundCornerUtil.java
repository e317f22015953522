// Stand-in for the vendor UI library (com.garberex.appcompat): which smooth (squircle) corner
// outline the device draws. 0 and 1 are the vendor's two smooth styles; this stand-in runs on plain
// Android, which draws neither, so callers fall back to an ordinary rounded rectangle.
package com.garberex.appcompat.roundcorner;

public class RoundCornerUtil {
    public static final int SMOOTH_STYLE_NONE = -1;

    public static int getSmoothStyleType() {
        return SMOOTH_STYLE_NONE;
    }
}
