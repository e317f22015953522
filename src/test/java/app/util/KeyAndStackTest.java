/*
 * Tests that hardware key events sent through KeyDispatchUtils click the keypad button with the
 * matching id, and that a key with no match is handed to the handler and reported as unhandled. A
 * Keypad of bare Buttons records each click in clicked and counts each handed-back key in
 * passedOn. JUnit makes a new test instance for each test, so both start empty every time. The
 * last test checks that ActivityStack.finishOthers finishes every other activity and drops
 * references already cleared.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oneplus.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Hardware keys into a keypad, and the activity stack the app finishes screens through. */
@RunWith(RobolectricTestRunner.class)
public class KeyAndStackTest {
    /**
     * Views in the order the dispatcher clicked them; the assertions read them by index, so the
     * order of keys sent matters.
     */
    private final List<View> clicked = new ArrayList<>();
    /**
     * How many events reached handleKeyEvent.
     */
    private int passedOn;

    /** A keypad that records its clicks and hands unknown keys back. */
    private class Keypad extends LinearLayout implements View.OnClickListener, KeyDispatchUtils.KeyEventHandler {
        /**
         * The buttons get no click listener of their own, so a click can reach onClick only
         * through the keypad passed to the dispatcher. findViewById on the keypad returns the same
         * Button, which is why the tests can use assertSame.
         */
        Keypad(Activity activity, int... ids) {
            super(activity);
            for (int id : ids) {
                Button key = new Button(activity);
                key.setId(id);
                addView(key);
            }
        }

        @Override
        public void onClick(View view) {
            clicked.add(view);
        }

        @Override
        public boolean handleKeyEvent(KeyEvent event) {
            // Returning false leaves the key unhandled, and the dispatch call then returns false,
            // as the VOLUME_UP case asserts.
            passedOn++;
            return false;
        }
    }

    /**
     * A key-down event with zero down and event times, no repeat and the given meta state. For
     * example, META_SHIFT_ON with KEYCODE_8 reaches op_mul.
     */
    private static KeyEvent down(int keyCode, int meta) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta);
    }

    @Test
    public void calculatorKeysClickTheirKeypadKeys() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Keypad keypad = new Keypad(activity, R.id.digit_7, R.id.op_mul, R.id.eq, R.id.del);
        assertTrue(KeyDispatchUtils.dispatchCalculatorKeyEvent(1, down(KeyEvent.KEYCODE_7, 0), activity, keypad, keypad));
        // The same dispatch is reached through INSTANCE as well as statically.
        assertTrue(KeyDispatchUtils.INSTANCE.dispatchCalculatorKeyEvent(1,
                down(KeyEvent.KEYCODE_8, KeyEvent.META_SHIFT_ON), activity, keypad, keypad));
        assertTrue(KeyDispatchUtils.dispatchCalculatorKeyEvent(1, down(KeyEvent.KEYCODE_ENTER, 0), activity, keypad, keypad));
        assertTrue(KeyDispatchUtils.dispatchCalculatorKeyEvent(1, down(KeyEvent.KEYCODE_DEL, 0), activity, keypad, keypad));
        assertSame(keypad.findViewById(R.id.digit_7), clicked.get(0));
        assertSame(keypad.findViewById(R.id.op_mul), clicked.get(1));
        assertSame(keypad.findViewById(R.id.eq), clicked.get(2));
        assertSame(keypad.findViewById(R.id.del), clicked.get(3));
        // No keypad key matches VOLUME_UP, so it goes once to handleKeyEvent, which brings
        // passedOn to 1.
        assertFalse(KeyDispatchUtils.dispatchCalculatorKeyEvent(1, down(KeyEvent.KEYCODE_VOLUME_UP, 0), activity, keypad, keypad));
        assertEquals(1, passedOn);
    }

    @Test
    public void converterKeysStayWithinTheirKeypad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Keypad keypad = new Keypad(activity, R.id.digit_a, R.id.frameLayout_convert_clear);
        // No operators on a converter, and no 9 in octal.
        assertFalse(KeyDispatchUtils.dispatchCalculatorKeyEvent(2, down(KeyEvent.KEYCODE_PLUS, 0), activity, keypad, keypad));
        assertFalse(KeyDispatchUtils.dispatchKeyEvent(8, down(KeyEvent.KEYCODE_9, 0), activity, keypad, keypad));
        // Both the PLUS and the 9 fell through to handleKeyEvent.
        assertEquals(2, passedOn);
        // With 16 the letter A clicks digit_a.
        assertTrue(KeyDispatchUtils.dispatchKeyEvent(16, down(KeyEvent.KEYCODE_A, 0), activity, keypad, keypad));
        assertTrue(KeyDispatchUtils.dispatchCalculatorKeyEvent(2, down(KeyEvent.KEYCODE_ESCAPE, 0), activity, keypad, keypad));
        assertSame(keypad.findViewById(R.id.digit_a), clicked.get(0));
        assertSame(keypad.findViewById(R.id.frameLayout_convert_clear), clicked.get(1));
    }

    @Test
    public void finishOthersSkipsActivitiesAlreadyCollected() {
        ActivityStack stack = new ActivityStack();
        Activity root = Robolectric.buildActivity(Activity.class).setup().get();
        Activity other = Robolectric.buildActivity(androidx.activity.ComponentActivity.class).setup().get();
        stack.push(root);
        stack.push(other);
        // A reference whose referent is already null, as after garbage collection; finishOthers
        // must pass over it without failing.
        stack.activities.add(new WeakReference<Activity>(null));
        stack.finishOthers(root);
        assertTrue(other.isFinishing());
        assertFalse(root.isFinishing());
        // Only root's entry remains: other's entry and the cleared one are both removed.
        assertEquals(1, stack.activities.size());
    }
}
