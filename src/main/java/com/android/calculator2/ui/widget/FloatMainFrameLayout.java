package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The floating calculator's outer frame. FloatLayout gives it the window's size, the card and
 * its margins included.
 */
public class FloatMainFrameLayout extends FrameLayout {
    public FloatMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
