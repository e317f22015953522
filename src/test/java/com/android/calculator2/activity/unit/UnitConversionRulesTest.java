/*
 * Checks the helpers behind the converters without any screen: ratio conversion and display
 * formatting, temperature conversion, and the results for empty, zero and malformed input. The
 * last test joins resources and database. Each category's default source and destination unit,
 * read from string resources, must have a positive rate and a translation row in English and in
 * Chinese.
 */
package com.android.calculator2.activity.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.android.calculator2.ui.widget.ColorDisplay;
import com.oneplus.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.ResultCalculator;
import app.util.WindowUtils;
import database.LanguageDbHelper;

/** The rules the converters rest on: rates both ways, temperature, empty and bad input, the unit data. */
@RunWith(RobolectricTestRunner.class)
public class UnitConversionRulesTest {

    @Test
    public void ratioConvertsBothWays() {
        // km has rate 0.001 and m rate 1: value / srcRate * dstRate
        assertEquals("1000", ResultCalculator.calculateRatio("1", 1, 0.001, false));
        // Both calls give value × second argument ÷ third: 1 × 1 ÷ 0.001 = 1000, and 1000 × 0.001
        // ÷ 1 = 1 undoes it.
        assertEquals("1", ResultCalculator.calculateRatio("1000", 0.001, 1, false));
        // 1 × 39.37007874015748 ÷ 3.280839895013123 is 12 once formatted for display.
        assertEquals("12", ColorDisplay.formatForDisplay(ResultCalculator.calculateRatio("1", 39.37007874015748, 3.280839895013123, false)));
        // formatForDisplay groups thousands and drops trailing zeros, and normalizeInput takes the
        // grouping out again.
        assertEquals("1,234,567.5", ColorDisplay.formatForDisplay("1234567.50"));
        assertEquals("1234567.5", ColorDisplay.normalizeInput("1,234,567.5"));
    }

    @Test
    public void temperatureGoesThroughCelsius() {
        assertEquals("212", WindowUtils.convertTemperature("100", "C", "F"));
        // The input uses U+2212, the typographic minus, which is read as a sign. −40 is the same
        // value in both scales.
        assertEquals("-40", WindowUtils.convertTemperature("\u221240", "F", "C"));
        // 32 °F is 0 °C, which is 273.15 K.
        assertEquals("273.15", WindowUtils.convertTemperature("32", "F", "K"));
        // A lone sign is not a number and yields ERROR!.
        assertEquals("ERROR!", WindowUtils.convertTemperature("-", "C", "F"));
    }

    @Test
    public void emptyZeroAndBadInput() {
        // Empty input gives null, not "0".
        assertNull(ResultCalculator.calculateRatio("", 1, 0.001, false));
        // Zero with trailing zeros comes back as plain 0.
        assertEquals("0", ResultCalculator.calculateRatio("0.000", 1, 0.001, false));
        // Two decimal points make the value unreadable, reported as ERROR!.
        assertEquals("ERROR!", ResultCalculator.calculateRatio("1.2.3", 1, 0.001, false));
        // sanitizeInput keeps the text up to the second point.
        assertEquals("1.2", ColorDisplay.sanitizeInput("1.2.3"));
        // sanitizeInput turns the error text into 0, while formatForDisplay passes it through
        // unchanged.
        assertEquals("0", ColorDisplay.sanitizeInput("ERROR!"));
        assertEquals("ERROR!", ColorDisplay.formatForDisplay("ERROR!"));
    }

    @Test
    public void everyDefaultUnitHasARateAndNames() {
        Context context = RuntimeEnvironment.getApplication();
        // Each category name is the prefix of both its rate table and its translation table.
        String[] categories = {"length", "area", "volume", "speed", "weight", "temperature", "power", "pressure"};
        // Rows line up with categories by index.
        int[][] defaults = {
                {R.string.length_src_default, R.string.length_dst_default},
                {R.string.area_src_default, R.string.area_dst_default},
                {R.string.volume_src_default, R.string.volume_dst_default},
                {R.string.speed_src_default, R.string.speed_dst_default},
                {R.string.weight_src_default, R.string.weight_dst_default},
                {R.string.temperature_src_default, R.string.temperature_dst_default},
                {R.string.power_src_default, R.string.power_dst_default},
                {R.string.pressure_src_default, R.string.pressure_dst_default}};
        for (int i = 0; i < categories.length; i++) {
            for (int id : defaults[i]) {
                String unit = context.getString(id);
                // A rate must be above zero, and the unit's name is the failure message.
                assertTrue(unit, LanguageDbHelper.queryRate(context, categories[i] + "_rate", unit) > 0);
                for (String language : new String[] {"en_US", "zh_CN"}) {
                    try (Cursor cursor = LanguageDbHelper.queryTranslation(context,
                            categories[i] + "_translation", language, unit)) {
                        // Each unit needs a row in both languages, and try-with-resources closes
                        // every cursor.
                        assertTrue(unit + " " + language, cursor.moveToFirst());
                    }
                }
            }
        }
    }
}
