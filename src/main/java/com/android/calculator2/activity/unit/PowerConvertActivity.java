/*
 * Power converter screen for the shared unit-converter base class: it supplies the title, the
 * preference keys for power rates and translations, and default source and destination units.
 * Conversion passes the input and both factors straight to the base class's convertUnit.
 */
package com.android.calculator2.activity.unit;

import android.content.res.Resources;
import android.os.Bundle;

import com.oneplus.calculator.R;

public class PowerConvertActivity extends UnitConvertBaseActivity {
    @Override
    public String convert(String content, double high, double low) {
        return convertUnit(content, high, low);
    }

    @Override
    public String getTitleText() {
        return resources.getString(R.string.power_convert);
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
        return "power_rate";
    }

    @Override
    public String getTranslationKey() {
        return "power_translation";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Resources resources = getResources();
        srcUnit = resources.getString(R.string.power_src_default);
        destUnit = resources.getString(R.string.power_dst_default);
        super.onCreate(savedInstanceState);
    }
}
