// Stand-in for the vendor UI library (com.garberex.appcompat): a frame that lays a COUIHintRedDot
// over the top end corner of its content.
package com.garberex.appcompat.reddot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class COUIRedDotFrameLayout extends FrameLayout {
    private COUIHintRedDot redDot;

    public COUIRedDotFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The dot, or null until showReddot has made it. */
    public COUIHintRedDot getRedDotView() {
        return redDot;
    }

    /**
     * Shows a dot (mode 1) or a dot holding text (mode 2) at the top end corner, marginEnd and
     * marginTop pixels in from it, scaling it in.
     */
    public void showReddot(int mode, String text, int marginEnd, int marginTop) {
        if (redDot == null) {
            redDot = new COUIHintRedDot(getContext());
            addView(redDot);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        params.setMarginEnd(marginEnd);
        params.topMargin = marginTop;
        redDot.setLayoutParams(params);
        redDot.setPointMode(mode);
        redDot.setPointText(text);
        redDot.executeScaleAnim(true);
    }
}
