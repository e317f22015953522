/*
 * Horizontal scroller that measures each child's width in UNSPECIFIED mode while keeping the
 * parent's size as a hint, so a match_parent or wrap_content child can grow past the viewport and
 * scroll. Both measure methods rewrite the width spec this way and pass width and height through
 * getHorizontalChildMeasureSpec, which subtracts padding or margins before building the child
 * spec.
 */
package com.android.calculator2.ui.widget.google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class CalculatorScrollView extends HorizontalScrollView {

    public CalculatorScrollView(final Context context) {
        this(context, null);
    }

    public CalculatorScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalculatorScrollView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getHorizontalChildMeasureSpec(int parentWSpec, int widthUsed,
            int childWidth) {
        // Any other parent mode or an exact child dimension uses the standard ViewGroup rule.
        if (View.MeasureSpec.getMode(parentWSpec) != View.MeasureSpec.UNSPECIFIED
                || (childWidth != ViewGroup.LayoutParams.FILL_PARENT
                        && childWidth != ViewGroup.LayoutParams.WRAP_CONTENT)) {
            return getChildMeasureSpec(parentWSpec, widthUsed, childWidth);
        }
        // The size is kept but the mode stays UNSPECIFIED; e.g. a parent size of 1000 with 40 px
        // of margins gives an unspecified 960, and a negative remainder is clamped to 0.
        int size = Math.max(0, View.MeasureSpec.getSize(parentWSpec) - widthUsed);
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void measureChild(View child, int parentWidthMeasureSpec,
            int parentHeightMeasureSpec) {
        // Only the mode changes, so the child sees the parent's width as a size without being
        // bound to it.
        parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(parentWidthMeasureSpec), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // No horizontal space is subtracted here, so horizontal padding is not deducted from the
        // child's width hint.
        int childWidthMeasureSpec = getHorizontalChildMeasureSpec(parentWidthMeasureSpec,
                0, lp.width);
        int childHeightMeasureSpec = getHorizontalChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    public void measureChildWithMargins(View child, int parentWidthMeasureSpec,
            int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(parentWidthMeasureSpec), View.MeasureSpec.UNSPECIFIED);
        MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
        // Left and right margins come off the width hint; padding and vertical margins come off
        // the height.
        int childWidthMeasureSpec = getHorizontalChildMeasureSpec(parentWidthMeasureSpec,
                mlp.leftMargin + mlp.rightMargin, mlp.width);
        int childHeightMeasureSpec = getHorizontalChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + mlp.topMargin + mlp.bottomMargin,
                mlp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

    }
}
