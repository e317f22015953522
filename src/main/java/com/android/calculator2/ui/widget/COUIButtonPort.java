/*
 * Button whose constructor picks how to rescale K from the FeatureFlags window layout type, and
 * passes the result to J with 1 and true. Type 1 subtracts 5dp. Type 5 scales by the ratio of the
 * button width to 56dp, but only when the window is narrower than 360 dp. Types 6 to 8 scale by
 * CalculatorPortGrid.buttonScaleY capped at 1. Any other type leaves K alone.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.util.DensityUtils;
import app.util.FeatureFlags;

public class COUIButtonPort extends COUIButton {
    public COUIButtonPort(Context context) {
        this(context, null);
    }
    public COUIButtonPort(Context context, AttributeSet attrs) {
        this(context, attrs, com.oneplus.calculator.R.attr.buttonStyle);
    }
    public COUIButtonPort(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int width = FeatureFlags.getWindowLayoutType(context);
        switch (width) {
        case 1:
            J(1,
                    this.K - getResources().getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_5dp), true);
            break;
        case 5:
            // Element 0 of the window size, in dp, gates the scaling; at 360 dp or more, nothing
            // changes.
            int padding = DensityUtils.pxToDp(context,
                    FeatureFlags.getWindowSize(getContext())[0]);
            if (padding < 360) {
                int height = FeatureFlags.getButtonWidth(getContext());
                int defHeight = getResources()
                        .getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_56dp);
                // Guards the division. A zero default would give an infinite or NaN ratio.
                if (defHeight != 0) {
                    // For example, a width of 48 against a default of 56 gives about 0.857, and K
                    // shrinks by that factor. Ratios of 1 or more, or of 0 or less, leave K
                    // unchanged.
                    float scaleY = (height * 1f) / defHeight;
                    if (scaleY > 0 && scaleY < 1) {
                        J(1, this.K * scaleY, true);
                    }
                }
            }
            break;
        case 6:
        case 7:
        case 8:
            // Only values above 1 are capped. A value of 0 or less is passed through, unlike case
            // 5, which requires a ratio strictly between 0 and 1.
            float scaleY = CalculatorPortGrid.buttonScaleY;
            if (scaleY > 1) {
                scaleY = 1;
            }
            J(1, this.K * scaleY, true);
            break;
        default:
            break;
        }
    }
}
