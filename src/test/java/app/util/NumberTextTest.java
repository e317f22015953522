/*
 * Plain JUnit tests, without Robolectric, of LocaleSeparators and DecimalParts. Some tests change
 * the JVM default locale. The saved field and the After method put that locale back, so later
 * tests see the original one.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

/** Separators by locale and the decimal helpers the converters format their numbers with. */
public class NumberTextTest {
    /**
     * Captured when the instance is built, before any test body changes the default.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void separatorsFollowTheLocale() {
        Locale.setDefault(Locale.US);
        assertEquals(".", LocaleSeparators.getDecimalSeparatorCompat());
        assertEquals(",", LocaleSeparators.getGroupingSeparator());
        Locale.setDefault(Locale.GERMANY);
        assertEquals(",", LocaleSeparators.getDecimalSeparatorCompat());
        assertEquals(".", LocaleSeparators.getGroupingSeparator());
        // Egyptian Arabic is forced to "." and ","; other Arabic locales' '٫' reads as ",".
        Locale.setDefault(new Locale("ar", "EG"));
        assertEquals(".", LocaleSeparators.getDecimalSeparatorCompat());
        assertEquals(",", LocaleSeparators.getGroupingSeparatorCompat());
        Locale.setDefault(new Locale("ar", "SA"));
        assertEquals(",", LocaleSeparators.getDecimalSeparatorCompat());
    }

    @Test
    public void numberSplitsIntoIntegerAndFraction() {
        // No locale is set before these splits, so they run under the machine's default. "3,5"
        // splits the same way as "12.75" whichever separator that locale uses.
        assertEquals("12", DecimalParts.getIntegerPart("12.75"));
        assertEquals("75", DecimalParts.getFractionPart("12.75"));
        assertEquals("3", DecimalParts.getIntegerPart("3,5"));
        assertEquals("5", DecimalParts.getFractionPart("3,5"));
        // A trailing separator gives an empty fraction.
        assertEquals("", DecimalParts.getFractionPart("12."));
        assertTrue(DecimalParts.isSimpleNumber("12.5"));
        assertFalse(DecimalParts.isSimpleNumber("1.2.3"));
        // removeLeadingZeroPrefix is checked under US. "0.75" drops its "0." to give "75", and a
        // number without a separator gives "".
        Locale.setDefault(Locale.US);
        assertEquals("75", DecimalParts.removeLeadingZeroPrefix("0.75"));
        assertEquals("", DecimalParts.removeLeadingZeroPrefix("5"));
    }

    @Test
    public void trailingDecimalPointIsFoundInEitherLocale() {
        Locale.setDefault(Locale.US);
        assertTrue(DecimalParts.endsWithDecimalPoint("12."));
        assertFalse(DecimalParts.endsWithDecimalPoint("12.5"));
        assertFalse(DecimalParts.endsWithDecimalPoint("12"));
        Locale.setDefault(Locale.GERMANY);
        // Under GERMANY the comma is the decimal separator, so "12,5" has one and only "12," ends
        // with one.
        assertTrue(DecimalParts.hasDecimalPoint("12,5"));
        assertTrue(DecimalParts.endsWithDecimalPoint("12,"));
        assertFalse(DecimalParts.endsWithDecimalPoint("12,5"));
    }
}
