package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The history panel of the drawer. Its top margin keeps it over the normal keypad; while the
 * science panel is open it reaches the top of the grid instead.
 */
public class HistoryRelativeLayout extends RelativeLayout {
    public boolean mOpenScience = false;
    public int closedTopMargin = 0;

    public HistoryRelativeLayout(Context context) {
        this(context, null);
    }

    public HistoryRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmOpenScience(boolean openScience) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            if (openScience && !mOpenScience) {
                closedTopMargin = params.topMargin;
                params.topMargin = 0;
            } else if (!openScience && mOpenScience) {
                params.topMargin = closedTopMargin;
            }
            setLayoutParams(params);
        }
        mOpenScience = openScience;
    }
}
