/*
 * Routes keypad input from a converter screen into a ColorDisplay. Clicks on digit, hex letter,
 * decimal point, delete, clear and sign keys become display edits, a long press on delete clears
 * everything, and a touch-up is turned into a click. init or initWithFenFlag must run first to set
 * the context, display and error text. Until then display is null and onClick and onLongClick do
 * nothing. The notAddFen flag, set only by initWithFenFlag, decides whether the zoom delete key
 * edits the EditText directly or goes through the display.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.calculator2.Calculator;
import com.android.calculator2.activity.BaseConvertActivity;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.ColorDisplay;
import com.oneplus.calculator.R;

public class KeypadClickListener implements android.view.View.OnClickListener, android.view.View.OnLongClickListener, android.view.View.OnTouchListener {

    public Context context;
    public ColorDisplay display;
    /**
     * When true, the zoom delete key trims the EditText text itself instead of calling
     * deleteLastChar; init always resets it to false.
     */
    public boolean notAddFen = false;
    /**
     * Localized error string, loaded from R.string.error by both init methods.
     */
    public String errorMessage;

    /**
     * Makes the field focusable in both touch and non-touch mode and requests focus, but only when
     * it lacks focus already.
     */
    public final void focusEditText(EditText editText) {
        if (!editText.hasFocus()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

    /**
     * Strips a leading minus, either the Unicode minus U+2212 or the ASCII hyphen, and turns a
     * lone sign into "0". replace removes every occurrence of that character, so "-5" becomes "5".
     * Empty text is left unchanged.
     */
    public void removeNegativeSign() {

        String strText = display.getDisplayText();

        if (!TextUtils.isEmpty(strText)) {
            char negative = strText.charAt(0);
            if ('\u2212' == negative || '-' == negative) {
                if (strText.length() == 1) {
                    display.setText("0");
                } else {
                    display.setText(strText.replace(negative + "", ""));
                }
            }
        }

    }

    /**
     * Prefixes an ASCII '-' only when the text is non-empty and does not already start with either
     * minus form, so repeated calls never stack signs.
     */
    public void addNegativeSign() {
        String strText = display.getDisplayText();

        if (!TextUtils.isEmpty(strText)) {
            char negative = strText.charAt(0);
            if ('\u2212' != negative && '-' != negative) {
                display.setTextWithNegativeSign("-" + strText);
            }
        }
    }

    /**
     * Binds to a display and forces notAddFen to false; unlike initWithFenFlag it does not pass
     * the flag on to the display.
     */
    public void init(Context context1, ColorDisplay display1, boolean isClearBeforeData) {
        context = context1;
        display = display1;
        errorMessage = context.getResources().getString(R.string.error);
        notAddFen = false;
        display.setClearBeforeData(isClearBeforeData);
    }

    /**
     * Same as init, but stores the given flag and also pushes it into the display through
     * setIsNotAddFen.
     */
    public void initWithFenFlag(Context context1, ColorDisplay display1, boolean isClearBeforeData, boolean notAddFen) {
        context = context1;
        display = display1;
        errorMessage = context.getResources().getString(R.string.error);
        this.notAddFen = notAddFen;
        display.setIsNotAddFen(notAddFen);
        display.setClearBeforeData(isClearBeforeData);
    }

    @Override
    public void onClick(View view) {

        // Guards against clicks that arrive before either init method has run.
        if (display == null) {
            return;
        }

        // Both are read before the switch. strText is used only by the sign case, and editText
        // only by the zoom delete case.
        String strText = display.getDisplayText();
        EditText editText = display.getEditText();

        switch (view.getId()) {
            case R.id.del:
                display.deleteLastChar();
                break;

            case R.id.digit_0:
                display.appendInput("0");
                break;

            case R.id.digit_1:
                display.appendInput("1");
                break;

            case R.id.digit_2:
                display.appendInput("2");
                break;

            case R.id.digit_3:
                display.appendInput("3");
                break;

            case R.id.digit_4:
                display.appendInput("4");
                break;

            case R.id.digit_5:
                display.appendInput("5");
                break;

            case R.id.digit_6:
                display.appendInput("6");
                break;

            case R.id.digit_7:
                display.appendInput("7");
                break;

            case R.id.digit_8:
                display.appendInput("8");
                break;

            case R.id.digit_9:
                display.appendInput("9");
                break;

            // Appends two separate zeros, so each one goes through appendInput's own handling.
            case R.id.digit_00:
                display.appendInput("0");
                display.appendInput("0");
                break;
            case R.id.digit_a:
                display.appendInput("A");
                break;
            case R.id.digit_b:
                display.appendInput("B");
                break;
            case R.id.digit_c:
                display.appendInput("C");
                break;
            case R.id.digit_d:
                display.appendInput("D");
                break;
            case R.id.digit_e:
                display.appendInput("E");
                break;
            case R.id.digit_f:
                display.appendInput("F");
                break;

            case R.id.convert_zoom_clear_img:
            case R.id.frameLayout_convert_clear:
                // Inside a BaseConvertActivity the text is blanked first; clearAll then runs in
                // every context.
                if (context instanceof BaseConvertActivity) {
                    display.setText("");
                }
                display.clearAll();
                break;

            case R.id.convert_zoom_delete_img:
            case R.id.frameLayout_convert_zoom_delete:
                String text1 = editText.getText().toString();
                // Empty text, a single space or any one character resets to "0" rather than
                // becoming empty. For example, "7" becomes "0", while "12" becomes "1" on the
                // direct notAddFen path.
                if (text1.equals(" ") || text1.length() == 0 || text1.equals("0") || text1.length() == 1) {
                    focusEditText(editText);
                    editText.setText("0");
                } else {
                    // With notAddFen set, the last character is cut from the EditText text
                    // directly; otherwise the display's deleteLastChar does the deletion.
                    if (notAddFen) {
                        focusEditText(editText);
                        editText.setText(text1.substring(0, text1.length() - 1));
                    } else {
                        display.deleteLastChar();
                    }
                }
                break;

            case R.id.convert_zoom_sign_img:
            case R.id.convert_zoom_sign:
                // Empty text gets a bare '-' and skips the keep-state and clear-before-data reset
                // below.
                if (TextUtils.isEmpty(strText)) {
                    display.setText(String.valueOf('-'));
                    break;
                }
                char negative = strText.charAt(0);

                // Both flags are turned off before the sign toggles, and this happens only when
                // the text is non-empty.
                Calculator.setKeepState(false);
                display.setClearBeforeData(false);

                // Toggles the sign: "−3" becomes "3", "3" becomes "-3", and a lone "-" becomes
                // "0".
                if ('\u2212' == negative || '-' == negative) {
                    if (strText.length() == 1) {
                        display.setText("0");
                    } else {
                        display.setText(strText.replace(negative + "", ""));
                    }
                } else {
                    display.setTextWithNegativeSign("-" + strText);

                }
                break;

            case R.id.dec_point:
                // Only a COUIButton source appends the locale's decimal separator; any other view
                // with this id adds nothing.
                if (view instanceof COUIButton) {
                    display.appendInput(LocaleSeparators.getDecimalSeparatorCompat());
                }
                break;

            default:
                break;
        }
    }


    @Override
    public boolean onLongClick(View view) {
        // Returning false before init reports the long press as unhandled.
        if (display == null) {
            return false;
        }

        switch (view.getId()) {
            // A long press on delete wipes all input, and true is returned to mark the long press
            // as handled.
            case R.id.del:
                display.clearAll();
                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Every action other than ACTION_UP returns false, so the view's own onTouchEvent still
        // handles down and move events.
        boolean isConsumed = false;

        // Only ACTION_UP is consumed. The view then misses its own up handling, so its pending
        // long press and pressed state are reset here and performClick() stands in for the click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                isConsumed = true;
                view.cancelLongPress();
                view.setPressed(false);
                view.performClick();
                break;

            default:

                break;
        }

        return isConsumed;
    }
}
