/*
 * Returns the default locale's decimal and grouping separators as strings taken from
 * DecimalFormatSymbols. The ar_EG locale is forced to "." and ",", and a '٫' decimal separator
 * becomes ",". Each Compat method and its plain counterpart return the same value.
 */
package app.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class LocaleSeparators {
    public static String getDecimalSeparatorCompat() {
        return getDecimalSeparator();
    }

    public static String getDecimalSeparator() {
        if (Locale.getDefault().toString().trim().equals("ar_EG")) {
            return ".";
        }
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        char separator = symbols.getDecimalSeparator();
        if (separator == '٫') {
            return ",";
        }
        return String.valueOf(separator);
    }

    public static String getGroupingSeparatorCompat() {
        if (Locale.getDefault().toString().equals("ar_EG")) {
            return ",";
        }
        return String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator());
    }

    public static String getGroupingSeparator() {
        return getGroupingSeparatorCompat();
    }
}
