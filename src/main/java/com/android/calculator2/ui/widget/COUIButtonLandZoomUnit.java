/*
 * Button whose constructor sets K from a step table keyed by the window size in dp, then calls J
 * with 1, K minus 5dp in pixels, and true. The table is checked from the largest threshold down.
 * An exchange-rate screen between 301 and 319 dp then overrides the table with a smaller value.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.calculator2.activity.ExchangeRateActivity;

import app.util.DensityUtils;
import app.util.LayoutUtils;

public class COUIButtonLandZoomUnit extends COUIButton {
    public COUIButtonLandZoomUnit(Context context) {
        this(context, null);
    }
    public COUIButtonLandZoomUnit(Context context, AttributeSet attrs) {
        this(context, attrs, com.oneplus.calculator.R.attr.buttonStyle);
    }
    public COUIButtonLandZoomUnit(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] size = LayoutUtils.getWindowSize(context, false);
        // Element 1 of the window size array is converted to dp, and that value drives every
        // threshold below.
        int width = DensityUtils.pxToDp(context, size[1]);
        // Thresholds are exclusive. For example, 441 dp selects 32dp, while exactly 440 falls to
        // the 30dp branch because 440 is above 400.
        if (width > 570) {
            this.K = context.getResources()
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_34dp);
        } else if (width > 440) {
            this.K = context.getResources()
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_32dp);
        } else if (width > 400) {
            this.K = context.getResources()
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_30dp);
        } else if (width > 360) {
            this.K = context.getResources()
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_24dp);
        } else {
            this.K = context.getResources()
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_22dp);
        }
        // Runs after the table, so it overrides it. A 310 dp window first gets 22dp, since 310 is
        // not above 360, and then gets 18dp when the context is ExchangeRateActivity.
        if (width > 300 && width < 320 && context instanceof ExchangeRateActivity) {
            this.K = context.getResources()
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_18dp);
        }
        J(1,
                this.K - getResources().getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_5dp), true);
    }
}
