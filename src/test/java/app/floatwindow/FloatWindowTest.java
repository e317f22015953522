/*
 * Drives the floating calculator the way a user would under Robolectric. Either the main
 * calculator's toolbar button or the controller asks for FloatWindowService to start, and the test
 * then builds the service from the recorded intent. The service's layout is then clicked, and
 * dragged with touch events in screen coordinates. Before each test, setUp clears the process-wide
 * engine and the controller's activities, turns the first-start privacy alert off, and grants
 * overlay permission. Position, size and transparency must survive destroying the service, so
 * those tests compare a newly opened window with the values set on the first one.
 */
package app.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.engine.Evaluator;

import com.android.calculator2.Calculator;
import com.android.calculator2.floatwindow.FloatWindowService;
import com.oneplus.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The floating calculator, started the way the app starts it and used the way a person does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FloatWindowTest {
    /**
     * The Robolectric application, from which tests read started services and activities,
     * preferences and the clipboard.
     */
    private Application app;

    @Before
    public void setUp() {
        // Activities get contexts of their own display, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        // One engine and one controller a process: each test is a fresh start of the app.
        ReflectionHelpers.setStaticField(Evaluator.class, "instance", null);
        // The controller singleton outlives each test, so its activities field is reset here by
        // hand.
        FloatWindowServiceController.getInstance().activities = null;
        app = RuntimeEnvironment.getApplication();
        // With should_show false, the first-start privacy dialog does not cover the calculator.
        app.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_alert_should_show", false).commit();
        // Overlay permission is granted by default; the permission test withdraws it again.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Runs main-looper work due within the next 500 ms of fake time, so posted clicks and service
     * work finish before the asserts.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the calculator's toolbar button that opens the floating window. */
    private void tapFloatButton() {
        // setup() takes the activity through create, start and resume, so its toolbar exists
        // before the click.
        Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
        settle();
        // The float button is reached as the home item, so clicking android.R.id.home triggers it.
        shadowOf(calculator).clickMenuItem(android.R.id.home);
        settle();
    }

    /** Starts the service the way the app does, through the controller, and shows its window. */
    private ServiceController<FloatWindowService> openWindow() {
        // Robolectric only records the start request and does not run the service, so the service
        // is built next from that intent.
        FloatWindowServiceController.getInstance().showFloatWindow(app, false);
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<FloatWindowService> controller =
                Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1);
        settle();
        return controller;
    }

    /**
     * Clicks each id in order and settles after each one, so each key's effect is done before the
     * next key.
     */
    private static void tap(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
            settle();
        }
    }

    /** A finger put down on the view at (x, y), moved by (dx, dy) and lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // The view's screen position at finger-down. Every event's raw point is fixed in this
        // screen frame.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        // A down, two moves reaching half and then all of the offset, and an up at the end point.
        // For example, dx −300 moves through −150 and then −300.
        float[][] points = {{x, y}, {x + dx / 2, y + dy / 2}, {x + dx, y + dy}, {x + dx, y + dy}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The window can follow the finger, so each event's local point is shifted by where
            // the view is now. The raw screen point stays where the finger really is.
            int[] now = new int[2];
            view.getLocationOnScreen(now);
            // Every event carries the same down time, which makes them one gesture.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i],
                    at[0] + points[i][0], at[1] + points[i][1], 0);
            event.offsetLocation(-now[0], -now[1]);
            view.dispatchTouchEvent(event);
            // obtain() takes events from a shared pool, so each one is handed back after dispatch.
            event.recycle();
            settle();
        }
    }

    @Test
    public void floatButtonOpensTheWindowWhenOverlaysArePermitted() {
        tapFloatButton();
        // The click only records a service start; here the service is built and created without a
        // start command.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class, intent)
                .create().get();
        // After create() alone, the layout is already attached and the foreground notification has
        // been posted.
        assertTrue(service.mFloatLayout.isAttachedToWindow());
        assertEquals("Calculator is running",
                shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
    }

    @Test
    public void floatButtonAsksForOverlayPermissionWhenItIsMissing() {
        // Without overlay permission, no service start is recorded.
        ShadowSettings.setCanDrawOverlays(false);
        tapFloatButton();
        assertNull(shadowOf(app).getNextStartedService());
        // Other activities may be started first, so the queue is read until the overlay-permission
        // settings screen turns up.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        // The permission screen is pointed at this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void keypadComputesAndCopiesTheResult() {
        FloatWindowService service = openWindow().get();
        // Types 12 ÷ 4 = ; the result field shows 3, and the same text is placed on the clipboard.
        tap(service.mFloatLayout, R.id.digit_1, R.id.digit_2, R.id.op_div, R.id.digit_4, R.id.eq);
        assertEquals("3", ((TextView) service.mFloatLayout.findViewById(R.id.result)).getText().toString());
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void draggingMovesTheWindowAndTheNextWindowOpensThere() {
        ServiceController<FloatWindowService> controller = openWindow();
        WindowManager.LayoutParams params = controller.get().mWmParams;
        int x = params.x;
        int y = params.y;
        // The middle of the top bar, between its buttons.
        View bar = controller.get().mFloatLayout.findViewById(R.id.control_layout);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The drag starts on the bar between its buttons, so it moves the window rather than
        // clicking a button.
        drag(controller.get().mFloatLayout, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f,
                -300, 400);
        // The window's layout params move by exactly the finger's offset.
        assertEquals(x - 300, params.x);
        assertEquals(y + 400, params.y);
        // A new window, opened after the service is destroyed, must come back at the dragged
        // position.
        controller.destroy();
        WindowManager.LayoutParams next = openWindow().get().mWmParams;
        assertEquals(x - 300, next.x);
        assertEquals(y + 400, next.y);
    }

    @Test
    public void zoomHandleResizesTheWindow() {
        ServiceController<FloatWindowService> controller = openWindow();
        WindowManager.LayoutParams params = controller.get().mWmParams;
        int width = params.width;
        int height = params.height;
        // A move of −150 in x widens the window by 150, and +200 in y makes it 200 taller.
        drag(controller.get().mFloatLayout.findViewById(R.id.float_zoom_btn), 30, 30, -150, 200);
        assertEquals(width + 150, params.width);
        assertEquals(height + 200, params.height);
        // The new size must be restored in the next window, just as the position is.
        controller.destroy();
        WindowManager.LayoutParams next = openWindow().get().mWmParams;
        assertEquals(width + 150, next.width);
        assertEquals(height + 200, next.height);
    }

    @Test
    public void transparencySeekBarChangesTheAlphaAndKeepsIt() {
        ServiceController<FloatWindowService> controller = openWindow();
        View layout = controller.get().mFloatLayout;
        assertEquals(1.0f, layout.getAlpha(), 0.001f);
        // The transparency button shows the control row holding the seek bar.
        tap(layout, R.id.float_window_transparency);
        View seekBar = layout.findViewById(R.id.transparency_seekbar);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.transparency_control).getVisibility());
        // Drags from the bar's right end almost to its left end. The fullest slide leaves the
        // window at about 0.5 alpha, not invisible, and the top bar stays shown.
        drag(seekBar, seekBar.getWidth() - 1, seekBar.getHeight() / 2f, -(seekBar.getWidth() - 2), 0);
        float alpha = layout.getAlpha();
        assertEquals(0.5f, alpha, 0.05f);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.control_layout).getVisibility());
        controller.destroy();
        // The alpha that was set carries over to a newly opened window.
        assertEquals(alpha, openWindow().get().mFloatLayout.getAlpha(), 0.001f);
    }

    @Test
    public void backToAppOpensTheCalculatorWithTheExpressionAndClosesTheWindow() {
        FloatWindowService service = openWindow().get();
        // The back button hands the typed expression to the main calculator and stops the service.
        tap(service.mFloatLayout, R.id.digit_1, R.id.digit_2, R.id.op_div, R.id.digit_4,
                R.id.float_window_back_port);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatWindowService.class.getName(), stopped.getComponent().getClassName());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Calculator.class.getName(), intent.getComponent().getClassName());
        // The calculator is built from the recorded intent, and its formula shows the expression
        // unevaluated, as 12÷4.
        Calculator calculator = Robolectric.buildActivity(Calculator.class, intent).setup().get();
        settle();
        assertEquals("12÷4", ((TextView) calculator.findViewById(R.id.formula)).getText().toString());
    }

    @Test
    public void closeStopsTheService() {
        FloatWindowService service = openWindow().get();
        // The close button stops the service; the stop shows up in the app's stopped-service
        // queue.
        tap(service.mFloatLayout, R.id.float_window_close);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatWindowService.class.getName(), stopped.getComponent().getClassName());
    }
}
