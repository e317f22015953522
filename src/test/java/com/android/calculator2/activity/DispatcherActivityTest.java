/*
 * Starts the dispatcher with each start_mode value and checks what it starts next. That is the
 * full calculator, the floating window service, or the calculator with another dispatch_param when
 * drawing over other apps is not allowed. It also checks that a local broadcast closes the
 * dispatcher. Each test first marks the privacy statement as agreed, so no dialog stands between
 * the start and the dispatch.
 */
package com.android.calculator2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.calculator2.Calculator;
import com.android.calculator2.floatwindow.FloatWindowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start from outside the app: start_mode asks for the full calculator or the floating one.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatcherActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void agreeStatement() {
        // commit, not apply, so the flag is stored before dispatch() builds the activity.
        app.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_alert_should_show", false).commit();
    }

    private DispatcherActivity dispatch(String startMode) {
        // source and comeFrom travel with the mode, and comeFrom is expected to reach the
        // calculator unchanged.
        Intent intent = new Intent(app, DispatcherActivity.class).putExtra("start_mode", startMode)
                .putExtra("source", "from_smart_sidebar").putExtra("comeFrom", "mFromScreen");
        // Only create runs, and every test asserts right after it, so the dispatch has already
        // happened by then.
        return Robolectric.buildActivity(DispatcherActivity.class, intent).create().get();
    }

    @Test
    public void fullScreenModeOpensTheCalculator() {
        Intent started = shadowOf(dispatch("start_mode_full_screen")).getNextStartedActivity();
        assertEquals(Calculator.class.getName(), started.getComponent().getClassName());
        // -1 is returned only when the extra is absent, so the 0 must come from the dispatcher.
        assertEquals(0, started.getIntExtra("dispatch_param", -1));
        assertEquals("mFromScreen", started.getStringExtra("comeFrom"));
    }

    @Test
    public void floatWindowModeOpensTheFloatingCalculator() {
        // The overlay permission decides between the floating service and the calculator.
        ShadowSettings.setCanDrawOverlays(true);
        DispatcherActivity activity = dispatch("start_mode_float_window");
        // With the floating mode allowed, the dispatcher finishes itself once the service is
        // started.
        assertTrue(activity.isFinishing());
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void floatWindowWithoutOverlayPermissionOpensTheCalculatorToAskForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        Intent started = shadowOf(dispatch("start_mode_float_window")).getNextStartedActivity();
        assertEquals(Calculator.class.getName(), started.getComponent().getClassName());
        // 2, against 0 for the full screen, marks the start as one that still needs the overlay
        // permission.
        assertEquals(2, started.getIntExtra("dispatch_param", -1));
    }

    @Test
    public void calculatorsCloseBroadcastClosesTheDispatcher() {
        DispatcherActivity activity = dispatch("start_mode_full_screen");
        // The close action goes through LocalBroadcastManager, so only receivers registered with
        // it in this process hear it.
        LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("oplus.intent.action.CLOSE_DISPATCHER_ACTIVITY"));
        // Local broadcasts reach their receivers through the main looper, so it must run before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
