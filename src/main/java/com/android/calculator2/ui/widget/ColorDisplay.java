package com.android.calculator2.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import app.util.LocaleSeparators;

/**
 * The display of a converter field: it holds the field's EditText and takes the keypad's input
 * into it (KeypadClickListener drives it). Numbers are shown with the locale's grouping and
 * decimal separators; the static helpers turn a plain number into that form and back.
 */
public class ColorDisplay extends FrameLayout {
    /** Significant digits a shown result keeps. */
    private static final int RESULT_DIGITS = 15;

    private EditText editText;
    private boolean clearBeforeData;
    private boolean notAddFen;

    public ColorDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Binds the field inside this display; the keypad, not the soft keyboard, types into it. */
    public void applyStyle() {
        editText = findEditText(this);
        if (editText != null) {
            editText.setShowSoftInputOnFocus(false);
        }
    }

    /** Puts the cursor after the text, where the keypad types. */
    public void refreshStyle() {
        if (editText != null) {
            editText.setSelection(editText.length());
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getDisplayText() {
        return editText == null ? "" : editText.getText().toString();
    }

    /** With it set, the next key typed replaces the text instead of adding to it. */
    public void setClearBeforeData(boolean clearBeforeData) {
        this.clearBeforeData = clearBeforeData;
    }

    /** With it set, no grouping separators are added: the field formats its own text. */
    public void setIsNotAddFen(boolean notAddFen) {
        this.notAddFen = notAddFen;
    }

    public void setText(String text) {
        if (editText != null) {
            editText.setText(notAddFen ? text : group(normalizeInput(text)));
        }
    }

    public void setTextWithNegativeSign(String text) {
        setText(text);
    }

    /** Adds a digit or the decimal separator. A lone "0" gives way to a digit. */
    public void appendInput(String input) {
        String text = clearBeforeData ? "" : getDisplayText();
        clearBeforeData = false;
        String decimal = LocaleSeparators.getDecimalSeparatorCompat();
        if (decimal.equals(input)) {
            if (text.contains(decimal)) {
                return;
            }
            text = (text.isEmpty() || text.equals("-") ? text + "0" : text) + input;
        } else if (text.equals("0") || text.equals("-0")) {
            text = text.substring(0, text.length() - 1) + input;
        } else {
            text = text + input;
        }
        setText(text);
    }

    public void deleteLastChar() {
        clearBeforeData = false;
        String text = notAddFen ? getDisplayText() : normalizeInput(getDisplayText());
        setText(text.length() <= 1 ? "0" : text.substring(0, text.length() - 1));
    }

    public void clearAll() {
        clearBeforeData = false;
        setText("0");
    }

    /**
     * A number for display: rounded to 15 significant digits and grouped, such as "1234567.5" to
     * "1,234,567.5". It takes a plain number or a shown one; other text is returned as it is.
     */
    public static String formatForDisplay(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        BigDecimal value = parse(text);
        if (value == null && (value = parse(normalizeInput(text))) == null) {
            return text;
        }
        if (value.precision() > RESULT_DIGITS) {
            value = value.round(new MathContext(RESULT_DIGITS, RoundingMode.HALF_UP));
        }
        return group(value.stripTrailingZeros().toPlainString());
    }

    /** A typed number for display: grouped, with its digits kept as they are typed. */
    public static String toDisplayString(String text) {
        return group(normalizeInput(text));
    }

    private static BigDecimal parse(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Groups the integer digits of a plain number and puts in the locale's decimal separator. */
    private static String group(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return plain;
        }
        int start = plain.startsWith("-") ? 1 : 0;
        int end = start;
        while (end < plain.length() && Character.isDigit(plain.charAt(end))) {
            end++;
        }
        String rest = plain.substring(end);
        if (!rest.isEmpty() && rest.charAt(0) != '.') {
            return plain;
        }
        String grouping = LocaleSeparators.getGroupingSeparator();
        StringBuilder result = new StringBuilder(plain.substring(0, start));
        for (int i = start; i < end; i++) {
            if (i > start && (end - i) % 3 == 0) {
                result.append(grouping);
            }
            result.append(plain.charAt(i));
        }
        if (!rest.isEmpty()) {
            result.append(LocaleSeparators.getDecimalSeparatorCompat()).append(rest.substring(1));
        }
        return result.toString();
    }

    /** The plain number of a shown one: no grouping or spaces, "." as decimal separator. */
    public static String normalizeInput(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String grouping = LocaleSeparators.getGroupingSeparator();
        String result = text.replace(grouping, "").replace("\u202F", "").replace("\u00A0", "").replace(" ", "");
        String decimal = LocaleSeparators.getDecimalSeparatorCompat();
        return ".".equals(decimal) ? result : result.replace(decimal, ".");
    }

    /** The leading number of a text that does not convert, such as "12.5.3" to "12.5"; else "0". */
    public static String sanitizeInput(String text) {
        String plain = normalizeInput(text).replace('\u2212', '-');
        int end = plain.startsWith("-") ? 1 : 0;
        boolean digits = false;
        boolean point = false;
        for (; end < plain.length(); end++) {
            char c = plain.charAt(end);
            if (Character.isDigit(c)) {
                digits = true;
            } else if (c == '.' && !point) {
                point = true;
            } else {
                break;
            }
        }
        return digits ? plain.substring(0, end) : "0";
    }
}
