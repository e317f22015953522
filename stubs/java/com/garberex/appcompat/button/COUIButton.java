// Stand-in for the vendor UI library (com.garberex.appcompat): its button.
package com.garberex.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

public class COUIButton extends MaterialButton {

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
