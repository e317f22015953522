package app.util;

import android.text.TextUtils;

import com.android.calculator2.ui.widget.ColorDisplay;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

public abstract class BaseConvertUtils {


    public static String formatResult(String display, int position) {
        if (TextUtils.isEmpty(display)) {
            return display;
        }
        display = normalizeInput(display);
        String decimalSeparatorCompat = LocaleSeparators.getDecimalSeparatorCompat();
        String result = "";
        if (position == 10) {
            if (DecimalParts.endsWithDecimalPoint(display)) {
                result = ColorDisplay.toDisplayString(display);
                if (result.isEmpty()) {
                    return "";
                }
                String dot = result.substring(result.length() - 1);
                if (!dot.equals(decimalSeparatorCompat)) {
                    result += decimalSeparatorCompat;
                }
            } else {
                result = ColorDisplay.toDisplayString(display);
            }
        } else {
            if (DecimalParts.hasDecimalPoint(display)) {
                String errorStr = "";
                if (display.contains("...")) {
                    errorStr = "...";
                }
                String calculateInt = DecimalParts.getIntegerPart(display);
                String calculateDouble = DecimalParts.getFractionPart(display);
                if (!calculateDouble.isEmpty()) {
                    calculateInt = addGroupingSeparators(calculateInt, position);
                    calculateDouble = addGroupingSeparators(calculateDouble, position);
                    LogUtils.debug("BaseConvertUtils", "calculateRateUnit calculateInt=" + calculateInt + "  calculateDouble = " + calculateDouble);
                    return calculateInt + decimalSeparatorCompat + calculateDouble + errorStr;
                }
            }

            result = addGroupingSeparators(display, position);
            if (!result.contains(decimalSeparatorCompat) && DecimalParts.hasDecimalPoint(display)) {
                result += decimalSeparatorCompat;
            }
        }
        return result;
    }

    public static String addGroupingSeparators(String str, int position) {
        if (TextUtils.isEmpty(str) || TextUtils.equals(str, "ERROR!")) {
            return str;
        }
        int four = 3;
        if (position == 2 || position == 16) {
            four = 4;
        }
        StringBuilder sb = new StringBuilder();
        ArrayList<String> list = new ArrayList<String>();
        int len;
        if (TextUtils.isEmpty(str)) {
            return sb.toString();
        }
        String stripped = str.replace(LocaleSeparators.getGroupingSeparator(), "").replace(" ", "");
        String substring = stripped;
        try {
            if (substring.contains(LocaleSeparators.getDecimalSeparatorCompat())) {
                String[] split = substring.split(java.util.regex.Pattern.quote(LocaleSeparators.getDecimalSeparatorCompat()));
                substring = split[0];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // keep the whole string
        }

        boolean hasNegative = substring.indexOf("-") == 0;
        if (hasNegative) {
            substring = substring.replace("-", "");
        }

        if (substring.length() > four) {
            int remainder = substring.length() % four;
            if (remainder == 0) {
                len = (substring.length() / four) - 1;
                remainder = remainder + four;
            } else {
                len = substring.length() / four;
            }
            for (char a : substring.toCharArray()) {
                list.add(String.valueOf(a));
            }
            for (int i = 0; i < len; i++) {
                if (position == 10) {
                    list.add(remainder, ",");
                } else {
                    list.add(remainder, " ");
                }
                remainder = remainder + four + 1;
            }

            if (hasNegative) {
                sb.append("-");
            }
            for (String g : list) {
                sb.append(g);
            }
        } else {
            sb.append(hasNegative ? "-" : "").append(substring);
        }
        String replace = replaceSeparators(sb.toString(), position);
        LogUtils.debug("BaseConvertUtils", "addFenIntoStrLeftOrRight str=" + str + "    result=" + replace);
        return replace;
    }

    public static String appendFractionDigits(String str, int position, StringBuilder calculateLeft) {
        LogUtils.debug("BaseConvertUtils", " calculatorBaseDouble input = " + str + "  resultData==== " + calculateLeft.toString());
        str = normalizeDecimalPoint(str);
        BigDecimal multiTemp = new BigDecimal(str).multiply(new BigDecimal(position));
        String data = multiTemp.toPlainString();
        String calculateIntLeft = DecimalParts.getIntegerPart(data);
        String calculateDoubleTemp = DecimalParts.getFractionPart(data);
        LogUtils.debug("BaseConvertUtils", " data = " + data + "   left = " + calculateIntLeft + "  right=" + calculateDoubleTemp);


        if (calculateIntLeft.equals("10")) {
            calculateLeft.append("A");
        } else if (calculateIntLeft.equals("11")) {
            calculateLeft.append("B");
        } else if (calculateIntLeft.equals("12")) {
            calculateLeft.append("C");
        } else if (calculateIntLeft.equals("13")) {
            calculateLeft.append("D");
        } else if (calculateIntLeft.equals("14")) {
            calculateLeft.append("E");
        } else if (calculateIntLeft.equals("15")) {
            calculateLeft.append("F");
        } else {
            calculateLeft.append(calculateIntLeft);
        }
        try {
            if (BaseConvertUtils.hasNonZeroDigit(calculateDoubleTemp) && !DecimalParts.hasDecimalPoint(calculateDoubleTemp)) {
                String pointStr = "0" + LocaleSeparators.getDecimalSeparatorCompat();
                String strCat = pointStr + calculateDoubleTemp;
                if (calculateDoubleTemp.charAt(calculateDoubleTemp.length() - 1) != '\u0005' && calculateLeft.toString().length() > 51) {
                    calculateLeft.append("...");
                    return calculateLeft.toString();
                }
                calculateLeft = new StringBuilder(appendFractionDigits(strCat, position, calculateLeft));
                LogUtils.debug("BaseConvertUtils", "calculatorBaseDouble resultData " + calculateLeft);
            }
        } catch (NumberFormatException ex) {
            LogUtils.debug("BaseConvertUtils", "calculatorBaseDouble NumberFormatException:");
            return "ERROR!";
        }
        LogUtils.debug("BaseConvertUtils", "calculatorBaseDouble resultData info " + calculateLeft.toString());
        return calculateLeft.toString();
    }

    public static String convertFractionToBase(String rightStr, int position) {
        LogUtils.debug("BaseConvertUtils", " calculatorBaseDoubleRightDECToOther input = " + rightStr + "   position = " + position);
        String strLimitTemp = "0";
        if (rightStr.isEmpty() || !hasNonZeroDigit(rightStr)) {
            return strLimitTemp;
        }
        if (!TextUtils.isEmpty(rightStr)) {
            try {
                String pointStr = "0" + LocaleSeparators.getDecimalSeparatorCompat();
                StringBuilder calculateLeft = new StringBuilder(pointStr);
                if (!DecimalParts.hasDecimalPoint(rightStr) && !rightStr.contains(".")) {
                    rightStr = pointStr + rightStr;
                }
                LogUtils.debug("BaseConvertUtils", "inputStr==" + rightStr + "  position = " + position + "  result=" + calculateLeft);
                strLimitTemp = appendFractionDigits(rightStr, position, calculateLeft);
            } catch (NumberFormatException ex) {
                strLimitTemp = "ERROR!";
                LogUtils.debug("BaseConvertUtils", "Exception:" + ex.getMessage());
            }
        }
        LogUtils.debug("BaseConvertUtils", "limitStr = " + strLimitTemp);
        return strLimitTemp;
    }

    public static String convertBaseToDecimal(String str, int position) {

        LogUtils.debug("BaseConvertUtils", "input = " + str + "   position = " + position);
        String strLimitTemp = "0";
        if (str.isEmpty() || !hasNonZeroDigit(str)) {
            return strLimitTemp;
        }
        if (!TextUtils.isEmpty(str)) {
            try {
                BigDecimal resultBigDecimal = new BigDecimal("0");
                for (int i = 0; i < str.length(); i++) {
                    String oneStr = String.valueOf(str.charAt(i));
                    if (!oneStr.equals("0")) {
                        String oneStrInt = hexDigitToValue(oneStr);
                        BigDecimal rateMultiBigDecimalChar = new BigDecimal(oneStrInt);
                        BigDecimal rateBigDecimal = new BigDecimal(position);
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        numberFormat.setGroupingUsed(false);
                        rateMultiBigDecimalChar = rateMultiBigDecimalChar.divide(rateBigDecimal.pow(i + 1));
                        resultBigDecimal = resultBigDecimal.add(rateMultiBigDecimalChar);
                        LogUtils.debug("BaseConvertUtils", "rateMultiBigDecimalChar= " + rateMultiBigDecimalChar.toPlainString() + "  resultDouble = " + resultBigDecimal.toPlainString());
                    }
                }
                strLimitTemp = resultBigDecimal.toPlainString().replace(".", LocaleSeparators.getDecimalSeparatorCompat());
            } catch (NumberFormatException ex) {
                strLimitTemp = "ERROR!";
                LogUtils.debug("BaseConvertUtils", "Exception:" + ex.getMessage());
            }
        }
        LogUtils.debug("BaseConvertUtils", "limitStr = " + strLimitTemp);
        return strLimitTemp;
    }

    public static String replaceSeparators(String original, int position) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }

        String tmp = original.replace(".", ";");
        String result;
        if (position == 10) {
            result = tmp.replace(",", LocaleSeparators.getGroupingSeparator());
        } else {
            result = tmp.replace(",", " ");
        }
        return result.replace(";", LocaleSeparators.getDecimalSeparatorCompat());
    }

    public static String hexDigitToValue(String oneStr) {
        String oneStrInt;
        if (DecimalParts.hasDecimalPoint(oneStr)) {
            oneStr = "0";
        }
        if (oneStr.equals("A") || oneStr.equals("a")) {
            oneStrInt = "10";
        } else if (oneStr.equals("B") || oneStr.equals("b")) {
            oneStrInt = "11";
        } else if (oneStr.equals("C") || oneStr.equals("c")) {
            oneStrInt = "12";
        } else if (oneStr.equals("D") || oneStr.equals("d")) {
            oneStrInt = "13";
        } else if (oneStr.equals("E") || oneStr.equals("e")) {
            oneStrInt = "14";
        } else if (oneStr.equals("F") || oneStr.equals("f")) {
            oneStrInt = "15";
        } else {
            oneStrInt = oneStr;
        }
        return oneStrInt;
    }


    public static boolean hasNonZeroDigit(String str) {
        if (str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            String oneStr = String.valueOf(str.charAt(i));
            if (oneStr.equals("0") || oneStr.equals(" ")) {

            } else {
                return true;
            }
        }
        return false;
    }

    public static String normalizeDecimalPoint(String inputStrSrc) {
        if (TextUtils.isEmpty(inputStrSrc)) {
            return inputStrSrc;
        }
        String decimalSeparatorCompat = LocaleSeparators.getDecimalSeparatorCompat();
        if (decimalSeparatorCompat.equals(",")) {
            inputStrSrc = inputStrSrc.replace(",", ".");
        }
        return inputStrSrc;
    }

    public static String normalizeInput(String inputStrSrc) {
        if (TextUtils.isEmpty(inputStrSrc)) {
            return inputStrSrc;
        }
        String qLocaleGroupingSeparator = LocaleSeparators.getGroupingSeparator();
        if (qLocaleGroupingSeparator.equals(",")) {
            inputStrSrc = inputStrSrc.replace("\u202F", "");
        }
        inputStrSrc = inputStrSrc.replace(LocaleSeparators.getGroupingSeparator(), "");
        inputStrSrc = inputStrSrc.replace(" ", "");
        LogUtils.debug("BaseConvertUtils", "  reviseConvertString  inputStrSrc = " + inputStrSrc);
        return inputStrSrc;
    }

}
