/*
 * Transparent entry activity that reads launch extras and routes the launch either to the full
 * Calculator screen or to a floating window. onCreate resolves the start mode, forcing
 * control-center launches to full screen and logging control-center and sidebar launches, and
 * dispatchStartMode picks the target. launchCalculator starts Calculator with a state code and
 * then registers a local close receiver, which onDestroy unregisters. The float window opens only
 * when float mode is requested, no privacy prompt is pending, overlay permission is granted and
 * zoom windows are unsupported.
 */
package com.android.calculator2.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.receiver.CloseBroadcastReceiver;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oneplus.calculator.R;

import app.util.StatisticsUtils;
import app.util.WindowUtils;
import app.util.PrivacyPolicyDialog;
import app.util.LogUtils;
import app.util.ZoomWindowUtils;

import app.floatwindow.FloatPermissionManager;
import app.floatwindow.FloatWindowServiceController;

public class DispatcherActivity extends Activity {
    private static final String TAG = "DispatcherActivity";
    public String comeFrom;

    public CloseBroadcastReceiver closeReceiver;

    public int enterAnim;
    public int exitAnim;

    /**
     * Returns 1 when a privacy prompt is still needed, 2 when overlay permission is missing, and 0
     * otherwise; the privacy check wins when both apply. The code reaches Calculator as
     * dispatch_param.
     */
    public final int checkDispatchState() {
        WindowUtils.savePrivacyPolicySource(this, 0, false);
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this, null);
        if (privacyPolicyDialog.needsPrivacyPrompt()) {
            return 1;
        }
        if (!FloatPermissionManager.getInstance().hasOverlayPermission(this)) {
            return 2;
        }
        return 0;
    }

    public final void dispatchStartMode(String startMode) {
        LogUtils.debug(TAG, "startMode:" + startMode);
        // Any other mode, including null, opens Calculator with code 0.
        if ("start_mode_float_window".equals(startMode)) {
            int dispatchState = checkDispatchState();
            LogUtils.debug(TAG, "dispatchState:" + dispatchState);
            if (dispatchState != 0) {
                launchCalculator(dispatchState);
            } else {
                // When zoom windows are supported, even a float request that passed every check
                // opens Calculator.
                if (ZoomWindowUtils.isZoomSupported()) {
                    launchCalculator(0);
                } else {
                    startFloatWindow();
                }
            }
        } else {
            launchCalculator(0);
        }
    }

    public void registerCloseReceiver() {
        // The receiver is created once and then reused, but registration runs on each
        // launchCalculator call.
        if (closeReceiver == null) {
            closeReceiver = new CloseBroadcastReceiver(this, "oplus.intent.action.CLOSE_DISPATCHER_ACTIVITY");
            LogUtils.debug(TAG, "init mColseBroadcastReceiver");
        }
        LogUtils.debug(TAG, "register mColseBroadcastReceiver");
        IntentFilter closeFilter = new IntentFilter("oplus.intent.action.CLOSE_DISPATCHER_ACTIVITY");
        LocalBroadcastManager
                .getInstance(CalculatorApplication.getStoredAppContext())
                .registerReceiver(closeReceiver, closeFilter);
    }

    /**
     * start float window.
     */
    public final void startFloatWindow() {
        // finish runs first so the dispatcher goes away; the float window gets the application
        // context, which outlives this activity.
        finish();
        FloatWindowServiceController.getInstance().showFloatWindow(CalculatorApplication.getStoredAppContext(), isInMultiWindowMode());
    }

    public final void launchCalculator(int dispatchParam) {
        Intent intent = new Intent(this, Calculator.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Calculator in the task
        // before it is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("dispatch_param", dispatchParam);
        // An empty comeFrom is not forwarded, which also covers the "" default set in onCreate.
        if (!TextUtils.isEmpty(comeFrom)) {
            intent.putExtra("comeFrom", comeFrom);
        }
        startActivity(intent);

        // Registered after startActivity; BaseActivity.onCreate sends this action through the same
        // LocalBroadcastManager.
        registerCloseReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Above API 30 (R), the transparent theme is applied and the theme's close animations are
        // looked up once for onPause to use.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            setTheme(R.style.TransparentThemeS);
            COUIThemeOverlay.getInstance().applyThemeOverlays(this);
            TypedArray windowAttr = this.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
            int windowAnimResId = windowAttr.getResourceId(0, 0);
            windowAttr.recycle();
            // The second lookup reads the close-enter and close-exit animations from the style
            // found above, where 0 means none is defined.
            TypedArray animationAttr = this.getTheme().obtainStyledAttributes(windowAnimResId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
            enterAnim = animationAttr.getResourceId(0, 0);
            exitAnim = animationAttr.getResourceId(1, 0);
            animationAttr.recycle();
        }
        Intent intent = getIntent();
        // Without an intent, or without extras, the full-screen mode is used.
        if (intent == null) {
            dispatchStartMode("start_mode_full_screen");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String startMode = bundle.getString("start_mode");
            String source = bundle.getString("source");
            // Defaults to empty rather than null, so launchCalculator skips forwarding when the
            // extra is absent.
            comeFrom = bundle.getString("comeFrom", "");
            LogUtils.debug(TAG, "params: startMode:" + startMode + ",source:" + source + ",comeFrom:" + comeFrom);
            if (TextUtils.equals("from_control_center", source)) {
                StatisticsUtils.logLaunchCalculator(this, 3);
                startMode = "start_mode_full_screen";
            } else if (TextUtils.equals("from_smart_sidebar", source)) {
                StatisticsUtils.logLaunchCalculator(this, 2);
            }
            dispatchStartMode(startMode);
        } else {
            dispatchStartMode("start_mode_full_screen");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set only if launchCalculator ran; nulling the field afterwards keeps the receiver from
        // being unregistered twice.
        if (closeReceiver != null) {
            LogUtils.debug(TAG, "unregister mColseBroadcastReceiver");
            LocalBroadcastManager
                    .getInstance(CalculatorApplication.getStoredAppContext())
                    .unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // Uses the animations captured in onCreate, and runs on the same API levels that
            // captured them.
            overridePendingTransition(enterAnim, exitAnim);
        }
        super.onPause();
    }
}
