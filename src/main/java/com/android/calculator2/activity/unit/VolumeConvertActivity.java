/*
 * Volume converter on top of UnitConvertBaseActivity. It supplies volume default units, a title
 * and the volume rate and translation preference keys, and convert uses the base class's shared
 * ratio calculation unchanged.
 */
package com.android.calculator2.activity.unit;

import android.content.res.Resources;
import android.os.Bundle;

import com.oneplus.calculator.R;

public class VolumeConvertActivity extends UnitConvertBaseActivity {

    @Override
    public String convert(String source, double rate, double translation) {
        return convertUnit(source, rate, translation);
    }

    @Override
    public String getTitleText() {
        return resources.getString(R.string.volume_convert);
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
        return "volume_rate";
    }

    @Override
    public String getTranslationKey() {
        return "volume_translation";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Resources resources = getResources();
        srcUnit = resources.getString(R.string.volume_src_default);
        destUnit = resources.getString(R.string.volume_dst_default);
        super.onCreate(savedInstanceState);
    }
}
