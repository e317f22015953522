/*
 * Drives the number-base converter through touch and key events and checks both fields, their base
 * names, which keys are enabled, the clipboard and toasts. start builds the activity through a
 * controller that a test can later run down before starting again. tap presses a view's drawn
 * centre with looper time between down and up, type turns characters into digit keys, and pickBase
 * opens the base sheet from a name row and taps a row in it.
 */
package com.android.calculator2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oneplus.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The number-base converter's jobs, each as a person does it: tap a field, type on the keypad,
 * choose a base from the sheet, long-press a field, come back later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BaseConvertActivityTest {
    static {
        // Activities get contexts of their own display, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /**
     * The array index is the digit's value, so Character.digit(c, 16) picks the key: 'a' gives 10,
     * which is digit_a.
     */
    private static final int[] DIGITS = {R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3,
            R.id.digit_4, R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8, R.id.digit_9,
            R.id.digit_a, R.id.digit_b, R.id.digit_c, R.id.digit_d, R.id.digit_e, R.id.digit_f};
    /**
     * Row positions in the base sheet's list, as these tests use them.
     */
    private static final int BIN = 0, OCT = 1, HEX = 3;

    /**
     * Kept so basesAreKeptForTheNextVisit can pause, stop and destroy the first activity before
     * starting a second.
     */
    private ActivityController<BaseConvertActivity> controller;
    private BaseConvertActivity activity;

    @Test
    public void decimal255Point625ShowsBinaryAndHex() {
        start();
        tap(R.id.unit_dst_edit_text);
        // The decimal field takes 255 and the other field shows it in binary, grouped in fours:
        // 1111 1111.
        type("255");
        assertEquals("255", text(R.id.unit_dst_edit_text));
        assertEquals("1111 1111", text(R.id.unit_src_edit_text));
        type(".625");
        // 0.625 = 0.5 + 0.125, which is .101 in binary.
        assertEquals("1111 1111.101", text(R.id.unit_src_edit_text));
        pickBase(R.id.unit_src_linear_layout, HEX);
        // In hex, 255 is FF and 0.625 × 16 = 10, which is A.
        assertEquals("FF.A", text(R.id.unit_src_edit_text));
    }

    @Test
    public void digitsTheBaseLacksCannotBeTyped() {
        start();
        tap(R.id.unit_src_edit_text);
        // Binary lacks 2 and F, so their keys are disabled while this field has focus.
        assertFalse(activity.findViewById(R.id.digit_2).isEnabled());
        assertFalse(activity.findViewById(R.id.digit_f).isEnabled());
        type("10");
        // Neither the disabled key nor the hardware keys 2 and A change the field: it stays 10,
        // and decimal stays 2.
        tap(R.id.digit_2);
        key(KeyEvent.KEYCODE_2);
        key(KeyEvent.KEYCODE_A);
        assertEquals("10", text(R.id.unit_src_edit_text));
        assertEquals("2", text(R.id.unit_dst_edit_text));
        // The decimal field takes 2 to 9 and still no hex digit.
        tap(R.id.unit_dst_edit_text);
        assertTrue(activity.findViewById(R.id.digit_9).isEnabled());
        assertFalse(activity.findViewById(R.id.digit_a).isEnabled());
    }

    @Test
    public void choosingAnotherBaseReconverts() {
        start();
        tap(R.id.unit_src_edit_text);
        type("1010");
        // Binary 1010 is 10 in decimal.
        assertEquals("10", text(R.id.unit_dst_edit_text));
        pickBase(R.id.unit_dst_linear_layout, OCT);
        assertEquals("Octal OCT", text(R.id.unit_dst_name));
        // Switching the other field to octal converts the same value again: 10 is 12 in octal.
        assertEquals("12", text(R.id.unit_dst_edit_text));
        assertEquals("1010", text(R.id.unit_src_edit_text));
    }

    @Test
    public void longPressCopiesTheField() {
        start();
        tap(R.id.unit_src_edit_text);
        type("11111");
        // Long-pressing the decimal field copies its value, 31, which is binary 11111.
        assertTrue(activity.findViewById(R.id.unit_dst_edit_text).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("31", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.result_had_been_copy), toastText());
    }

    @Test
    public void basesAreKeptForTheNextVisit() {
        start();
        pickBase(R.id.unit_src_linear_layout, HEX);
        pickBase(R.id.unit_dst_linear_layout, BIN);
        activity.finish();
        // Runs the activity fully down, so the next start makes a new activity that must find the
        // chosen bases stored.
        controller.pause().stop().destroy();
        start();
        assertEquals("Hexadecimal HEX", text(R.id.unit_src_name));
        assertEquals("Binary BIN", text(R.id.unit_dst_name));
        // The source base is hex again, so F is enabled.
        assertTrue(activity.findViewById(R.id.digit_f).isEnabled());
    }

    private void start() {
        controller = Robolectric.buildActivity(BaseConvertActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger down and up on the middle of the view, where it is drawn. */
    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Unlike the calculator's press, no scale is applied; these views are taken as drawn at
        // full size.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the press for 50 ms, short of a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long up = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms after lifting lets the click and any delayed work run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            // A '.' goes to the decimal point key, and anything else to its digit key.
            tap(c == '.' ? R.id.dec_point : DIGITS[Character.digit(c, 16)]);
        }
    }

    private void key(int code) {
        View root = activity.getWindow().getDecorView();
        // Down and up through the decor view act like a hardware keyboard key.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** Opens the sheet from a name row and taps the base at that position. */
    private void pickBase(int nameRow, int position) {
        // The name rows ignore a second tap within 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
        tap(nameRow);
        // The sheet's dialog holds the list; the row to tap is looked up by its child position.
        ListView list = activity.bottomSheet.getDialog().findViewById(R.id.currency_choose_list);
        tap(list.getChildAt(position));
    }

    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        // A toast may have no view of its own; in that case its text is read from the shadow.
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }
}
