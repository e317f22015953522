/*
 * Splits numeric display strings at a decimal mark and tests where that mark sits. Splitting
 * methods look for ".", then ",", then U+202F, and use only the first of these found; the presence
 * checks use the locale separator from LocaleSeparators instead.
 */
package app.util;

public abstract class DecimalParts {


    /**
     * With no separator present, the split stays {""}, so the result is the empty string; "0"
     * comes back only when the split drops every piece, as for "." alone.
     */
    public static String getIntegerPart(String display) {
        String[] split = {""};
        if (display.contains(".")) {
            split = display.split("\\.");
        } else if (display.contains(",")) {
            split = display.split(",");
        } else if (display.contains("\u202f")) {
            split = display.split("\u202f");
        }
        if (split.length > 0) {
            return split[0];
        }
        return "0";
    }

    /**
     * Returns the second piece only, so "1.2.3" gives "2", and "12." gives "" because the trailing
     * empty piece is dropped.
     */
    public static String getFractionPart(String display) {
        String[] split = {""};
        if (display.contains(".")) {
            split = display.split("\\.");
        } else if (display.contains(",")) {
            split = display.split(",");
        } else if (display.contains("\u202f")) {
            split = display.split("\u202f");
        }
        if (split.length > 1) {
            return split[1];
        }
        return "";
    }

    /**
     * True when the first-found separator occurs at most once, e.g. "1.5" splits in two, but
     * "1.2.3" splits in three and gives false.
     */
    public static boolean isSimpleNumber(String display) {
        String[] split = {""};
        if (display.contains(".")) {
            split = display.split("\\.");
        } else if (display.contains(",")) {
            split = display.split(",");
        } else if (display.contains("\u202f")) {
            split = display.split("\u202f");
        }
        return split.length <= 2;
    }

    public static boolean hasDecimalPoint(String display) {
        String decimalSeparatorCompat = LocaleSeparators.getDecimalSeparatorCompat();
        if (display.contains(decimalSeparatorCompat)) {
            return true;
        }
        return false;
    }

    /**
     * Split drops trailing empty pieces, so "12." yields one piece and returns true, while ".5"
     * yields {"", "5"} and returns false.
     */
    public static boolean endsWithDecimalPoint(String editData) {
        if (editData.isEmpty()) {
            return false;
        }
        String decimalSeparatorCompat = LocaleSeparators.getDecimalSeparatorCompat();
        return editData.contains(decimalSeparatorCompat) && editData.split(java.util.regex.Pattern.quote(decimalSeparatorCompat)).length == 1;
    }

    /**
     * Drops the first two characters when the locale separator appears anywhere, turning "0.25"
     * into "25"; this assumes the string starts with a single digit and the separator.
     */
    public static String removeLeadingZeroPrefix(String str) {
        if (!str.isEmpty() && DecimalParts.hasDecimalPoint(str)) {
            return str.substring(2);
        }else{
            return getFractionPart(str);
        }
    }
}
