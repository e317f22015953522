/*
 * Drives the calculator activity the way a person would, one job per test, and checks what the
 * screen shows. setUp clears the static state an earlier test could leave behind. start builds the
 * activity and answers the first-start statement. press sends real touch events to each key's
 * drawn centre, and idle alternates worker threads, main-looper time and frame draws until things
 * settle. The tests then read text views, dialogs, the clipboard and started intents. They cover
 * typed formulas, the science panel, history, the formula's context menu, toolbar navigation, the
 * easter egg and refusing the statement.
 */
package com.android.calculator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;
import com.android.calculator2.activity.FenteToActivity;
import com.android.calculator2.activity.SettingActivity;
import com.android.calculator2.ui.widget.CalculatorGrid;
import com.oneplus.calculator.R;
import com.oplus.os.OplusBuild;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.concurrent.Executor;

import app.engine.Evaluator;
import app.util.WindowUtils;

/**
 * The calculator screen's jobs, through the activity as the launcher starts it on a phone (one case
 * on a tablet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CalculatorScreenTest {
    /**
     * Set by start; idle, press, menu and text all read it, so a test must call start before any
     * of them.
     */
    private Calculator calculator;

    @Before
    public void setUp() {
        // Set before start builds any activity, so the activity gets a context of its own display,
        // as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        // The evaluator lives in a static field, so clearing it keeps a test from seeing the
        // evaluator, and its modes, left by an earlier test.
        ReflectionHelpers.setStaticField(Evaluator.class, "instance", null);
        // Cleared so the new activity does not restore a formula or state saved by an earlier
        // test.
        Calculator.setSavedState(null);
        // The double-tap guard's last tap is static too: no tap yet.
        WindowUtils.lastClickTime = -1;
    }

    /** Starts the calculator and, when agree is true, agrees to the first-start statement. */
    private Calculator start(boolean agree) {
        // setup() runs the activity through create, start and resume; the idle that follows lets
        // the statement dialog appear before it is looked up.
        calculator = Robolectric.buildActivity(Calculator.class).setup().get();
        idle();
        // Taken to be the statement, as the latest dialog right after start. The bottom button
        // agrees; the exit button refuses, which privacyStatementDisagreeLeaves checks ends the
        // activity.
        Dialog statement = ShadowDialog.getLatestDialog();
        statement.findViewById(agree ? R.id.coui_statement_bottom_button
                : R.id.coui_statement_exit_button).performClick();
        idle();
        return calculator;
    }

    /** Time passes with frames drawn (a drawer settles on draws), and background work is done. */
    private void idle() {
        // A 1×1 bitmap only gives the draw calls a target; the pixels are never checked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty 20 ms frames advance 1.2 s of main-looper time per call. Each frame first finishes
        // worker work, then runs due main tasks, then draws, so draw-driven animations move
        // forward.
        for (int frame = 0; frame < 60; frame++) {
            Workers.finish();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            calculator.getWindow().getDecorView().draw(canvas);
        }
        // Catches work handed on by the last frame's tasks or draw.
        Workers.finish();
    }

    /** A finger taps the middle of each key, where the key is drawn. */
    private void press(int... ids) {
        for (int id : ids) {
            View key = calculator.findViewById(id);
            // A disabled key fails the test here, instead of the tap being quietly ignored.
            assertTrue(key.isEnabled());
            int[] at = new int[2];
            key.getLocationInWindow(at);
            // The scale is included because history shrinks key frames. For example, a key at x
            // 100 with width 200 and scale 0.5 gives 100 + 200 × 0.5 / 2 = 150.
            float x = at[0] + key.getWidth() * key.getScaleX() / 2;
            float y = at[1] + key.getHeight() * key.getScaleY() / 2;
            // Sending to the decor view takes the events through the window's normal touch
            // dispatch, as a real finger would.
            View root = calculator.getWindow().getDecorView();
            long time = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            // Up comes 50 ms after down with the same down time, well under the long-press
            // timeout, so it counts as a click.
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Each key settles before the next one, so previews and animations match what a person
            // would see.
            idle();
        }
    }

    /**
     * Runs the toolbar item directly, as if picked from its menu, without opening the overflow
     * popup.
     */
    private void menu(int id) {
        Toolbar toolbar = calculator.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private String text(int id) {
        return ((TextView) calculator.findViewById(id)).getText().toString();
    }

    @Test
    public void typedFormulaShowsPreviewThenResultOrError() {
        start(true);
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.frame).getVisibility());
        // The preview shows before equals: 7×4 = 28, plus 5 = 33.
        press(R.id.digit_7, R.id.op_mul, R.id.digit_4, R.id.op_add, R.id.digit_5);
        assertEquals("7×4+5", text(R.id.formula));
        assertEquals("33", text(R.id.result));
        press(R.id.eq);
        assertEquals("33", text(R.id.result));
        // clr starts a new formula, so 1÷0 is judged alone and yields the divide-by-zero message.
        press(R.id.clr, R.id.digit_1, R.id.op_div, R.id.digit_0, R.id.eq);
        assertEquals(calculator.getString(R.string.error_zero_divide), text(R.id.result));
    }

    @Test
    public void sciencePanelOpensComputesSwitchesAndCloses() {
        start(true);
        CalculatorGrid grid = calculator.findViewById(R.id.science_GridLayout);
        // On the simple layout the science keys are present but disabled until the panel opens.
        assertFalse(calculator.findViewById(R.id.lparen).isEnabled());
        assertFalse(calculator.findViewById(R.id.fun_sin).isEnabled());
        menu(R.id.item_science_calculator);
        assertTrue(grid.isOpenScience());
        // 3×(4+5) = 3×9 = 27, which needs the parentheses keys the open panel enables.
        press(R.id.digit_3, R.id.op_mul, R.id.lparen, R.id.digit_4, R.id.op_add, R.id.digit_5,
                R.id.rparen, R.id.eq);
        assertEquals("27", text(R.id.result));
        // The radian key moves the evaluator out of degree mode.
        press(R.id.rad_mode);
        assertFalse(Evaluator.getInstance(calculator).isDegreeMode(0L));
        // Inverse swaps sin for arcsin; sin is made invisible, not gone, so it keeps its place in
        // the grid.
        press(R.id.toggle_inv);
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.fun_arcsin).getVisibility());
        assertEquals(View.INVISIBLE, calculator.findViewById(R.id.fun_sin).getVisibility());
        menu(R.id.item_simple_calculator);
        assertFalse(grid.isOpenScience());
        assertFalse(calculator.findViewById(R.id.lparen).isEnabled());
    }

    @Test
    public void historyListsResultsReusesOneAndClears() {
        start(true);
        // Two results go into history: 2+3 = 5 and 4×5 = 20.
        press(R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.eq, R.id.digit_4, R.id.op_mul,
                R.id.digit_5, R.id.eq);
        menu(R.id.item_history_toggle);
        assertTrue(calculator.isHistoryOpen());
        androidx.recyclerview.widget.RecyclerView list =
                calculator.findViewById(R.id.history_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second row holds the earlier result, 5, and clicking it puts that result into the
        // formula.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("5", text(R.id.formula));
        menu(R.id.item_history_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing history asks first; the neutral button confirms here, which empties the list
        // and closes history.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(calculator.isHistoryOpen());
    }

    /** On a landscape tablet, the keys that stay beside open history shrink evenly. */
    @Test
    @Config(qualifiers = "w800dp-h600dp-land-mdpi")
    public void historyOpenOnATabletShrinksTheLastColumnEvenly() {
        // Set before start, so the activity lays itself out as on a tablet.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oplus.hardware.type.tablet", true);
        start(true);
        press(R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.eq);
        menu(R.id.item_history_toggle);
        // The grid holds each key in a frame, which history scales.
        View key = (View) calculator.findViewById(R.id.op_div).getParent();
        // Shrunk below 0.9 and by the same factor in both axes, within 0.01.
        assertTrue(key.getScaleY() < 0.9f);
        assertEquals(key.getScaleY(), key.getScaleX(), 0.01f);
    }

    @Test
    public void formulaMenuCopiesCutsAndPastes() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard starts with "7", so the pasted "2+3" shows the paste used the copied and
        // cut text, not the earlier clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "7"));
        start(true);
        press(R.id.digit_2, R.id.op_add, R.id.digit_3);
        pickFormulaMenuItem(android.R.id.selectAll);
        pickFormulaMenuItem(android.R.id.copy);
        assertEquals("2+3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pickFormulaMenuItem(android.R.id.selectAll);
        // Cut empties the formula; the paste below restores it from the clipboard.
        pickFormulaMenuItem(android.R.id.cut);
        assertEquals("", text(R.id.formula));
        pickFormulaMenuItem(R.id.menu_paste);
        assertEquals("2+3", text(R.id.formula));
    }

    /** A long press on the formula opens its menu; then the item is picked. */
    private void pickFormulaMenuItem(int id) {
        // performLongClick returns true only when the long press was handled, here by opening the
        // context menu. Each pick needs a fresh long press.
        assertTrue(calculator.findViewById(R.id.formula).performLongClick());
        // The phone window keeps the open context menu in this field; reflection reaches it and
        // runs the item as a tap on it would.
        Object menu = ReflectionHelpers.getField(calculator.getWindow(), "mContextMenu");
        assertNotNull(menu);
        ReflectionHelpers.callInstanceMethod(menu, "performIdentifierAction",
                ClassParameter.from(int.class, id), ClassParameter.from(int.class, 0));
        idle();
    }

    @Test
    public void toolbarMenuOpensToolsAndSettings() {
        start(true);
        menu(R.id.item_open_conversion);
        // getNextStartedActivity removes the intent it returns, so each check sees the activity
        // started by the menu call just before it.
        assertEquals(FenteToActivity.class.getName(),
                shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.item_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Native graphics, as in AppRunner: only there does Robolectric show the window, and the egg's
     * animation plays only in a shown window.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onePlusEqualsOnTheMakersOsShowsTheEggThatTheNextTapDismisses() {
        // Marks the device as running the maker's OS; it is cleared in finally so later tests
        // don't see it.
        System.setProperty(OplusBuild.OS_VERSION_PROPERTY, "34");
        // The animation's file is read at once rather than on Lottie's own thread.
        Executor lottie = LottieTask.EXECUTOR;
        // The executor is static, so it is restored in finally.
        LottieTask.EXECUTOR = Runnable::run;
        try {
            start(true);
            // The keys 1, + and = bring up the egg.
            press(R.id.digit_1, R.id.op_add, R.id.eq);
            ViewGroup egg = calculator.findViewById(R.id.easter_egg_layout);
            assertTrue(egg.isShown());
            View last = egg.getChildAt(egg.getChildCount() - 1);
            // The egg's last child is the animation view, and its composition is already loaded
            // because Lottie's work ran at once.
            assertNotNull(((LottieAnimationView) last).getComposition());
            idle();
            // The next tap dismisses the egg and removes its views.
            press(R.id.digit_1);
            assertEquals(0, egg.getChildCount());
            // After the egg, the calculator still computes: 1+2 = 3.
            press(R.id.digit_1, R.id.op_add, R.id.digit_2, R.id.eq);
            assertEquals("3", text(R.id.result));
        } finally {
            LottieTask.EXECUTOR = lottie;
            System.clearProperty(OplusBuild.OS_VERSION_PROPERTY);
        }
    }

    @Test
    public void privacyStatementDisagreeLeaves() {
        start(false);
        assertTrue(calculator.isFinishing());
        // Refusing the statement leaves the main frame invisible while the activity finishes.
        assertEquals(View.INVISIBLE, calculator.findViewById(R.id.frame).getVisibility());
    }
}
