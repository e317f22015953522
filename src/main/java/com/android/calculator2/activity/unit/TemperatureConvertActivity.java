/*
 * Temperature converter screen for the shared unit-converter base class, supplying the title,
 * preference keys and default units like the other unit screens. Unlike them it ignores the rate
 * factors and converts through WindowUtils.convertTemperature, choosing direction by which edit
 * field has focus, since temperature scales differ by an offset as well as a factor.
 */
package com.android.calculator2.activity.unit;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.oneplus.calculator.R;

import app.util.WindowUtils;

public class TemperatureConvertActivity extends UnitConvertBaseActivity {
    /**
     * Returns the input unchanged when the fragment or its destination field is missing, or when
     * both units have the same name; e.g. with source Celsius and destination Fahrenheit, typing
     * "100" in the source field converts Celsius to Fahrenheit, while typing in the focused
     * destination field converts the other way.
     */
    @Override
    public String convert(String content, double high, double low) {
        if (converterFragment == null) {
            return content;
        }
        if (converterFragment.getDstEditText() == null) {
            return content;
        } else if (TextUtils.equals(converterFragment.getDstUnitName(), converterFragment.getSrcUnitName())) {
            return content;
        } else {
            if (converterFragment.isDstEditFocused()) {
                return WindowUtils.convertTemperature(content, converterFragment.getDstUnitName(), converterFragment.getSrcUnitName());
            }
            return WindowUtils.convertTemperature(content, converterFragment.getSrcUnitName(), converterFragment.getDstUnitName());
        }
    }

    @Override
    public String getTitleText() {
        return resources.getString(R.string.temperature_convert);
    }

    @Override
    public String getDestUnit() {
        return destUnit;
    }

    @Override
    public String getSrcUnit() {
        return srcUnit;
    }

    @Override
    public String getSrcUnitCount() {
        return srcUnitCount;
    }

    @Override
    public String getRateKey() {
        return "temperature_rate";
    }

    @Override
    public String getTranslationKey() {
        return "temperature_translation";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Resources resources = getResources();
        srcUnit = resources.getString(R.string.temperature_src_default);
        destUnit = resources.getString(R.string.temperature_dst_default);
        super.onCreate(savedInstanceState);
        inputMode = 3;
    }
}
