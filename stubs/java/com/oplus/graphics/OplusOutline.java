package com.oplus.graphics;

import android.graphics.Outline;

/**
 * Stand-in for the device maker's smooth-corner outline (a system API a plain Android device
 * lacks). A plain device has no smooth (squircle) corners, so the outline gets a plain round rect
 * of the given radius.
 */
public class OplusOutline {
    private final Outline outline;

    public OplusOutline(Outline outline) {
        this.outline = outline;
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius, float smooth) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }
}
