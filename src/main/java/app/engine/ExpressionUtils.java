package app.engine;

import android.content.Context;

import com.oneplus.calculator.R;

import app.util.LocaleSeparators;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Maps between keypad key ids and the text of the formula. Each input key stands for one token
 * with a fixed text, except digit_00, fun_exp and fun_10pow, which are entered as the tokens their
 * labels spell ("00", "e^", "10^"). A token is either an Integer key id or a BigDecimal value (a
 * recalled result, shown as one number).
 */
public final class ExpressionUtils {
    static final int[] TOKEN_IDS = {R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3,
            R.id.digit_4, R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8, R.id.digit_9,
            R.id.dec_point, R.id.op_add, R.id.op_sub, R.id.op_mul, R.id.op_div, R.id.op_pct,
            R.id.op_pow, R.id.op_fact, R.id.op_sqrt, R.id.op_sqr, R.id.lparen, R.id.rparen,
            R.id.const_pi, R.id.const_e, R.id.fun_sin, R.id.fun_cos, R.id.fun_tan,
            R.id.fun_arcsin, R.id.fun_arccos, R.id.fun_arctan, R.id.fun_ln, R.id.fun_log};
    /**
     * Text of each token of TOKEN_IDS, with "." for the decimal point. Minus is U+2212, times
     * U+00D7 and divide U+00F7, as CalculatorFragment's operator list expects.
     */
    static final String[] TOKEN_TEXTS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".",
            "+", "\u2212", "\u00d7", "\u00f7", "%", "^", "!", "\u221a", "\u00b2", "(", ")",
            "\u03c0", "e", "sin(", "cos(", "tan(", "sin\u207b\u00b9(", "cos\u207b\u00b9(",
            "tan\u207b\u00b9(", "ln(", "log("};
    /**
     * Function names that pasted text may hold, each followed by "(". "sqrt" gives op_sqrt, which
     * takes no parenthesis of its own, so the caller adds an lparen key.
     */
    private static final String[] FUNCTION_NAMES = {"sin\u207b\u00b9", "cos\u207b\u00b9",
            "tan\u207b\u00b9", "sin", "cos", "tan", "ln", "log", "sqrt"};
    private static final int[] FUNCTION_IDS = {R.id.fun_arcsin, R.id.fun_arccos, R.id.fun_arctan,
            R.id.fun_sin, R.id.fun_cos, R.id.fun_tan, R.id.fun_ln, R.id.fun_log, R.id.op_sqrt};
    /** Results are shown with this many significant digits. */
    static final MathContext DISPLAY = new MathContext(15);

    private ExpressionUtils() {
    }

    /**
     * The tokens a key enters, or null for a key that enters nothing (clr, del, eq, ...).
     */
    static int[] tokensFor(int id) {
        if (id == R.id.digit_00) {
            return new int[]{R.id.digit_0, R.id.digit_0};
        } else if (id == R.id.fun_exp) {
            return new int[]{R.id.const_e, R.id.op_pow};
        } else if (id == R.id.fun_10pow) {
            return new int[]{R.id.digit_1, R.id.digit_0, R.id.op_pow};
        }
        return indexOf(id) < 0 ? null : new int[]{id};
    }

    static int indexOf(int id) {
        for (int i = 0; i < TOKEN_IDS.length; i++) {
            if (TOKEN_IDS[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The text of a token. neutral=true gives the stored form ("." as decimal point, no
     * grouping); otherwise the locale's decimal separator is used.
     */
    static String tokenText(Object token, boolean neutral) {
        if (token instanceof BigDecimal) {
            return formatNumber((BigDecimal) token, false, neutral);
        }
        int id = (Integer) token;
        if (id == R.id.dec_point && !neutral) {
            return LocaleSeparators.getDecimalSeparatorCompat();
        }
        return TOKEN_TEXTS[indexOf(id)];
    }

    /**
     * Formats a number rounded to 15 significant digits, without trailing zeros. Numbers from
     * 10^15 up and below 10^-9 are written as "1.5×10^20". Minus is U+2212.
     */
    static String formatNumber(BigDecimal value, boolean grouping, boolean neutral) {
        BigDecimal rounded = value.round(DISPLAY).stripTrailingZeros();
        if (rounded.signum() == 0) {
            return "0";
        }
        int exponent = rounded.precision() - rounded.scale() - 1;
        if (exponent >= 15 || exponent < -9) {
            return formatPlain(rounded.movePointLeft(exponent), false, neutral) + "\u00d710^"
                    + (exponent < 0 ? "\u2212" : "") + Math.abs(exponent);
        }
        return formatPlain(rounded, grouping, neutral);
    }

    private static String formatPlain(BigDecimal value, boolean grouping, boolean neutral) {
        String plain = value.abs().toPlainString();
        int point = plain.indexOf('.');
        StringBuilder text = new StringBuilder(point < 0 ? plain : plain.substring(0, point));
        if (grouping) {
            String separator = LocaleSeparators.getGroupingSeparatorCompat();
            for (int i = text.length() - 3; i > 0; i -= 3) {
                text.insert(i, separator);
            }
        }
        if (point >= 0) {
            text.append(neutral ? "." : LocaleSeparators.getDecimalSeparatorCompat())
                    .append(plain, point + 1, plain.length());
        }
        return value.signum() < 0 ? "\u2212" + text : text.toString();
    }

    /**
     * The key that a character of formula or pasted text stands for, or -1. Both "." and "," and
     * the locale's decimal separator give dec_point; callers skip the grouping separator first.
     */
    public static int getButtonId(char c) {
        if (c >= '0' && c <= '9') {
            return TOKEN_IDS[c - '0'];
        }
        switch (c) {
            case '.':
            case ',':
                return R.id.dec_point;
            case '-':
                return R.id.op_sub;
            case '*':
                return R.id.op_mul;
            case '/':
                return R.id.op_div;
            default:
                break;
        }
        if (String.valueOf(c).equals(LocaleSeparators.getDecimalSeparatorCompat())) {
            return R.id.dec_point;
        }
        // The one-character tokens: "+" at 11 to "e" at 23.
        for (int i = 11; i < 24; i++) {
            if (TOKEN_TEXTS[i].charAt(0) == c) {
                return TOKEN_IDS[i];
            }
        }
        return -1;
    }

    /**
     * The function key whose name starts text at index and is followed by "(", or -1. For
     * example "sin(30)" at 0 gives fun_sin; the caller resumes after the "(".
     */
    public static int findFunctionId(String text, int index) {
        for (int i = 0; i < FUNCTION_NAMES.length; i++) {
            if (text.startsWith(FUNCTION_NAMES[i] + "(", index)) {
                return FUNCTION_IDS[i];
            }
        }
        return -1;
    }

    /**
     * The text a key enters, e.g. "sin(" or "00"; "" for keys that enter nothing.
     */
    public static String getButtonLabel(Context context, int id) {
        int[] tokens = tokensFor(id);
        StringBuilder label = new StringBuilder();
        for (int i = 0; tokens != null && i < tokens.length; i++) {
            label.append(tokenText(tokens[i], false));
        }
        return label.toString();
    }

    /**
     * Keys that apply to the value before them. After a result they continue from it.
     */
    public static boolean isFunctionId(int id) {
        return id == R.id.op_add || id == R.id.op_sub || id == R.id.op_mul || id == R.id.op_div
                || id == R.id.op_pct || id == R.id.op_pow || id == R.id.op_fact
                || id == R.id.op_sqr;
    }

    public static boolean isConstantId(int id) {
        return id == R.id.const_pi || id == R.id.const_e;
    }

    /**
     * The operators of the formula's operator list: + − × ÷ %.
     */
    public static boolean isOperatorKey(int id) {
        return id == R.id.op_add || id == R.id.op_sub || id == R.id.op_mul || id == R.id.op_div
                || id == R.id.op_pct;
    }

    /**
     * The locale's form of a separator: "," gives the grouping separator and "." the decimal
     * separator; any other text is returned as it is.
     */
    public static String localizeSeparator(String separator) {
        if (",".equals(separator)) {
            return LocaleSeparators.getGroupingSeparatorCompat();
        } else if (".".equals(separator)) {
            return LocaleSeparators.getDecimalSeparatorCompat();
        }
        return separator;
    }
}
