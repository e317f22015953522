/*
 * A NestedScrollView that allows its own drag interception only when the hosting Activity is in
 * multi-window mode or its first child is taller than the view's height minus its padding.
 * Otherwise onInterceptTouchEvent returns false, so touches pass through to the children.
 */
package com.android.calculator2.ui.widget.google;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.util.LogUtils;

public class RootNestedScrollView extends NestedScrollView {

    /**
     * Returns false when the context is not an Activity, so a view inflated with a wrapped context
     * never counts as multi-window.
     */
    public final boolean isInMultiWindow() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            return activity.isInMultiWindowMode();
        }
        return false;
    }

    public final boolean canScroll() {
        View child = getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            // Example: a view 1000 px tall with 20 px top and bottom padding scrolls only when its
            // child is taller than 960 px.
            return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The base method is called on every event, so it sees the full gesture even when its
        // result is then discarded.
        boolean intercepted = super.onInterceptTouchEvent(event);
        LogUtils.debug("RootNestedScrollView", " canScroll = " + (canScroll()) + "" +
                " isMutiScreen = " + (isInMultiWindow()));
        return (canScroll() || isInMultiWindow()) && intercepted;
    }

    public RootNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
