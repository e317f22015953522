// Stand-in for the vendor UI library (com.garberex.appcompat): a preference that leads to another
// screen.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUIJumpPreference extends COUIPreference {

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
