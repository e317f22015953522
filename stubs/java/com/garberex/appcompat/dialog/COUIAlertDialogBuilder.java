// Stand-in for the vendor UI library (com.garberex.appcompat): Material's alert dialog builder.
package com.garberex.appcompat.dialog;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class COUIAlertDialogBuilder extends MaterialAlertDialogBuilder {

    /** style is a theme overlay for the dialog, such as COUIAlertDialog_Center. */
    public COUIAlertDialogBuilder(Context context, int style) {
        super(context, style);
    }
}
