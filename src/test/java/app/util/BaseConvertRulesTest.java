package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.calculator2.activity.BaseConvertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The number-base converter's rules: the integer and fraction conversion between the two chosen
 * bases, the grouping a field shows in each base, what invalid input gives, and the same in a
 * locale whose decimal separator is a comma.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BaseConvertRulesTest {
    static {
        // Activities get contexts of their own display, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /** The converter as it comes back with these bases stored, such as "BIN" to "DEC". */
    private static BaseConvertActivity converter(String src, String dst) {
        RuntimeEnvironment.getApplication().getSharedPreferences("unit_convert_sp", 0).edit()
                .putString("base_name_src_key", src).putString("base_name_dst_key", dst).commit();
        return Robolectric.buildActivity(BaseConvertActivity.class).setup().get();
    }

    @Test
    public void fractionsConvertBothWaysAndRepeatingOnesAreCut() {
        assertEquals("0.625", converter("BIN", "DEC").calculateUnit("0.101", true));
        BaseConvertActivity hexToBin = converter("HEX", "BIN");
        assertEquals("1111.11", hexToBin.calculateUnit("F.C", true));
        // From the destination field the bases swap: binary back to hexadecimal.
        assertEquals("A.8", hexToBin.calculateUnit("1010.1", false));
        assertEquals("1100", converter("DEC", "BIN").calculateUnit("12.000", true));
        String tenth = converter("DEC", "HEX").calculateUnit("0.1", true);
        assertTrue(tenth, tenth.startsWith("0.1999") && tenth.endsWith("..."));
    }

    @Test
    public void digitsAreGroupedInFoursOrThreesAndDecimalByTheLocale() {
        assertEquals("11 1111 1111", BaseConvertUtils.formatResult("1111111111", 2));
        assertEquals("12 345 670", BaseConvertUtils.formatResult("12345670", 8));
        assertEquals("F FFFF.8", BaseConvertUtils.formatResult("FFFFF.8", 16));
        assertEquals("1 1111.", BaseConvertUtils.formatResult("11111.", 2));
        assertEquals("1,234,567.05", BaseConvertUtils.formatResult("1234567.05", 10));
        assertEquals("0.0", BaseConvertUtils.formatResult("0.0", 10));
        // A shown number is grouped again after a digit is deleted.
        assertEquals("111 1111", BaseConvertUtils.formatResult("1111 111", 2));
    }

    @Test
    public void invalidInputGivesErrorZeroOrOne() {
        BaseConvertActivity binToDec = converter("BIN", "DEC");
        assertEquals("ERROR!", binToDec.calculateUnit("12", true));
        assertEquals("0", binToDec.calculateUnit("1.0.1", true));
        assertEquals("1", binToDec.calculateUnit("", true));
    }

    @Test
    @Config(qualifiers = "de-rDE-w411dp-h891dp-xxhdpi")
    public void commaLocaleKeepsItsSeparators() {
        assertEquals("0,625", converter("BIN", "DEC").calculateUnit("0,101", true));
        assertEquals("0,101", converter("DEC", "BIN").calculateUnit("0,625", true));
        assertEquals("1.234,5", BaseConvertUtils.formatResult("1234,5", 10));
        assertEquals("1 1111,", BaseConvertUtils.formatResult("11111,", 2));
        assertEquals("1,", BaseConvertUtils.formatResult("1,", 2));
    }
}
