// Stand-in for the vendor UI library (com.garberex.appcompat): a Material snackbar with a text and
// one action.
package com.garberex.appcompat.snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class COUISnackBar {
    private final Snackbar snackbar;

    private COUISnackBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /** Shows in the window's content view when view holds one; duration is in milliseconds. */
    public static COUISnackBar make(View view, String text, int duration) {
        View content = view.findViewById(android.R.id.content);
        return new COUISnackBar(Snackbar.make(content != null ? content : view, text, duration));
    }

    /** The action button runs listener, and the bar closes. */
    public void setOnAction(String text, View.OnClickListener listener) {
        snackbar.setAction(text, listener);
    }

    public void show() {
        snackbar.show();
    }
}
