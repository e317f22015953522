package com.oplus.graphics;

import android.graphics.Outline;

/**
 * Stand-in for the device maker's smooth-corner outline adapter (a system API a plain Android
 * device lacks). A plain device has no smooth corner styles, so the outline gets a plain round
 * rect of the given radius whatever the style.
 */
public class OplusOutlineAdapter {
    private final Outline outline;

    public OplusOutlineAdapter(Outline outline, int style) {
        this.outline = outline;
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }
}
