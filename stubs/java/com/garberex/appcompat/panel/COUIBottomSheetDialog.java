// Stand-in for the vendor UI library (com.garberex.appcompat): Material's bottom-sheet dialog,
// which can also be closed with its slide-down animation.
package com.garberex.appcompat.panel;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /** With animate the sheet slides down and is dismissed once hidden; else it goes at once. */
    public void dismiss(boolean animate) {
        BottomSheetBehavior<?> behavior = getBehavior();
        if (animate && isShowing() && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            dismiss();
        }
    }
}
