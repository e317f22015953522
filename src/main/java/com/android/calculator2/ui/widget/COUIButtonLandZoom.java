/*
 * Button whose constructor changes the inherited setup only when FeatureFlags reports aspect type
 * 1. In that case it calls J with 1, K reduced by 5dp in pixels, and true.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.util.FeatureFlags;
import app.util.LogUtils;

public class COUIButtonLandZoom extends COUIButton {
    public COUIButtonLandZoom(Context context) {
        this(context, null);
    }
    public COUIButtonLandZoom(Context context, AttributeSet attrs) {
        this(context, attrs, com.oneplus.calculator.R.attr.buttonStyle);
    }
    public COUIButtonLandZoom(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FeatureFlags.getWindowLayoutType(context);
        int zoomMode = FeatureFlags.getAspectType(getContext());
        // Type 2 leaves the inherited setup unchanged and is not logged. Every other type except 1
        // is written to the debug log.
        switch (zoomMode) {
        case 1:
            J(1,
                    this.K - getResources().getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_5dp), true);
            break;
        case 2:
            break;
        default:
            LogUtils.debug("COUIButtonLandZoom", "zoomMode = " + zoomMode);
            break;
        }
    }
}
