// Stand-in for the vendor UI library (com.garberex.appcompat): the bottom-sheet dialog's outer
// container (see res/layout/design_bottom_sheet_dialog.xml), which can leave out the left or right
// system inset.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class IgnoreWindowInsetsFrameLayout extends FrameLayout {
    private boolean ignoreLeft;
    private boolean ignoreRight;

    public IgnoreWindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgnoreWindowInsetsLeft(boolean ignore) {
        if (ignoreLeft != ignore) {
            ignoreLeft = ignore;
            requestApplyInsets();
        }
    }

    public void setIgnoreWindowInsetsRight(boolean ignore) {
        if (ignoreRight != ignore) {
            ignoreRight = ignore;
            requestApplyInsets();
        }
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        if (ignoreLeft || ignoreRight) {
            insets = insets.replaceSystemWindowInsets(
                    ignoreLeft ? 0 : insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    ignoreRight ? 0 : insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
        }
        return super.dispatchApplyWindowInsets(insets);
    }
}
