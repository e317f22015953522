package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.COUISwitchPreference;

/**
 * A switch row of the settings page (voice readout, window transparency) whose subtitle tells
 * whether it is on.
 */
public class SettingTalkbackPreference extends COUISwitchPreference {

    public SettingTalkbackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSubtitle(CharSequence subtitle) {
        setSummary(subtitle);
    }
}
