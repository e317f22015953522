/*
 * Post-processes calculator results: scaling a value by dividend/ratio with BigDecimal, detecting
 * localized error messages, and trimming trailing zeros. calculateRatio cleans its input with
 * trimTrailingZeros before parsing, so "2.500" is handled as "2.5".
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.calculator2.ui.widget.ColorDisplay;
import com.oneplus.calculator.R;

import java.math.BigDecimal;

public abstract class ResultCalculator {


    /**
     * Returns null when ori is empty or ratio is zero. Example: ori "1", ratio 3, dividend 1 gives
     * 0.333333333333333 at scale 15, and with isRound that becomes "0.3333".
     */
    public static String calculateRatio(String ori, double dividend, double ratio, boolean isRound) {
        String result = null;
        if (!TextUtils.isEmpty(ori)) {
            // Commas are removed as grouping marks, so the value must use "." as its decimal point
            // for BigDecimal to parse it.
            String last = trimTrailingZeros(ori).replace(",", "");
            if (last.equals("0") || last.matches("0.[0]*")) {
                return "0";
            }
            if (!TextUtils.isEmpty(last) && 0 != ratio) {
                try {
                    BigDecimal lastNum = new BigDecimal(last);
                    // Going through String.valueOf keeps the short decimal text of the double, so
                    // 0.1 stays 0.1 rather than its full binary expansion.
                    BigDecimal ratioBigDecimal = new BigDecimal(String.valueOf(ratio));
                    BigDecimal dividendBigDecimal = new BigDecimal(String.valueOf(dividend));
                    BigDecimal rateMultiBigDecimalChar = lastNum.divide(ratioBigDecimal, 15, BigDecimal.ROUND_HALF_DOWN).multiply(dividendBigDecimal);
                    result = isRound ? rateMultiBigDecimalChar.setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() : rateMultiBigDecimalChar.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    LogUtils.error("StatisticsUtils", "Exception:" + e.getMessage());
                    result = "ERROR!";
                }
            }
        }
        return result;
    }

    /**
     * Each check is a substring match against localized resources, so an error message embedded in
     * longer text still counts.
     */
    public static boolean hasError(String ori, Context context) {
        if (TextUtils.isEmpty(ori)) {
            return false;
        }
        boolean isError = false;
        if (ori.contains(context.getString(R.string.error_aborted))
                || ori.contains(context.getString(R.string.error_overflow))
                || ori.contains(context.getString(R.string.error_zero_divide))) {
            isError = true;
        }
        if (ori.contains(context.getString(R.string.error_nan))
                || ori.contains(context.getString(R.string.error_syntax))) {
            isError = true;
        }
        isError = isError | ori.contains(context.getString(R.string.timeout));
        return isError;
    }

    public static String trimTrailingZeros(String display) {
        if (TextUtils.isEmpty(display)) {
            return display;
        }
        // Only strings with a "." after the first character are trimmed, so "100" keeps its zeros.
        if (display.indexOf(".") > 0) {
            // The exponent is set aside first so only the mantissa loses zeros: "1.500E3" becomes
            // "1.5E3".
            if (display.contains("E")) {
                String exponent = display.substring(display.indexOf("E"));
                String substring = display.substring(0, display.indexOf("E"));
                substring = substring.replaceAll("0+?$", "");
                substring = substring.replaceAll("[.]$", "");
                display = substring + exponent;
            } else {
                // The anchored pattern removes the whole trailing run of zeros, then a bare "." is
                // dropped, so "2.000" becomes "2".
                display = display.replaceAll("0+?$", "");
                display = display.replaceAll("[.]$", "");
            }
        }
        return display;
    }
}
