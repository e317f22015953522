/*
 * Turns on the vertical fading edge in its constructor and then cancels the top half.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * History list whose items fade out at its bottom edge only.
 */
public class BottomFadingRecyclerView extends RecyclerView {
    public BottomFadingRecyclerView(Context context) {
        this(context, null);
    }

    public BottomFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalFadingEdgeEnabled(true);
    }

    @Override
    public float getTopFadingEdgeStrength() {
        // With a strength of 0 no top fade is drawn; the bottom keeps RecyclerView's own strength.
        return 0.0F;
    }
}
