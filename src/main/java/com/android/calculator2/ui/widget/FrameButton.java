package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A keypad cell that wraps its key; the key is the first child and receives the clicks.
 */
public class FrameButton extends FrameLayout {
    public FrameButton(Context context) {
        this(context, null);
    }

    public FrameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
