/*
 * A ScrollView whose height is capped by a pixel size read from the PrivacyPolicyContentScrollView
 * styleable. The constructor reads the cap once, and onMeasure clamps the offered height to it
 * while keeping the parent's measure mode.
 */
package com.android.calculator2.ui.widget.privacy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.oneplus.calculator.R;

public class PrivacyPolicyContentScrollView extends ScrollView {

    public int maxHeight;

    public PrivacyPolicyContentScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyPolicyContentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PrivacyPolicyContentScrollView);
        // Reads index 0 of the styleable; if the attribute is absent the cap is 0, which clamps
        // every offered height size to 0.
        maxHeight = typedArray.getDimensionPixelOffset(0, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with maxHeight 800, an AT_MOST 1200 spec becomes AT_MOST 800, and an AT_MOST
        // 500 spec stays 500.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight),
                MeasureSpec.getMode(heightMeasureSpec)));
    }
}
