/*
 * Base activity that sets up window behavior shared by the app's screens: showing over the lock
 * screen when launched from the screen source, immersive system bars, zoom-window transparency,
 * orientation rules and multi-window detection. onCreate reads the launch source and registers a
 * screen-off receiver, and for the Calculator subclass also a ringer-mode receiver. onDestroy
 * unregisters them and nulls the fields, so each is unregistered only once. The launch source is
 * copied onto intents started through startActivity. isZoomWindow, recomputed in onResume and
 * updateWindowAlpha, decides whether transparency may apply. When a voice plugin controller is
 * present, a notification-permission request runs and releases the controller once it finishes.
 */
package com.android.calculator2.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oneplus.calculator.R;

import app.util.ActivityStack;
import app.util.FeatureFlags;
import app.util.FeatureFlags2;
import app.util.HandlerThreadManager;
import app.util.LogUtils;
import app.util.NotifyPermissionHelper;
import app.util.SettingUtils;
import app.util.SoundUtils;
import app.util.WindowUtils;

import kotlin.Unit;

import app.tts.plugin.PluginUtil;
import app.tts.plugin.VoiceController;

import app.floatwindow.FloatWindowServiceController;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * True only when not in multi-window mode but WindowUtils still reports a multi-window style
     * layout; setAlphaWithBar reads it to decide whether transparency is allowed.
     */
    public boolean isZoomWindow = false;

    /**
     * Launch source, read from the intent extra in onCreate if still null; the value "mFromScreen"
     * turns on show-when-locked and is copied onto outgoing intents.
     */
    public String comeFrom;

    public KeyguardManager keyguardManager = null;

    /**
     * Assigned in onCreate; the receivers and alpha methods use it, so they assume onCreate has
     * run.
     */
    public Window window;

    public int mode = 0;

    public NotifyPermissionHelper helper = null;

    /**
     * Forwards the new ringer mode to SoundUtils; registerRingerReceiver registers it only for
     * Calculator instances.
     */
    public BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(AudioManager.RINGER_MODE_CHANGED_ACTION, action)) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int currentRingerMode = audioManager.getRingerMode();
                    SoundUtils.getInstance().onRingerModeChanged(currentRingerMode);
                }
            }
        }
    };

    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, action)) {
                LogUtils.debug(TAG, "ACTION_SCREEN_OFF");
                // Clears both the window flag and the activity-level setting, since either one
                // keeps the window over the keyguard after the screen turns off.
                window.setFlags(0, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                BaseActivity.this.setShowWhenLocked(false);
            }
        }
    };

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Copies the lock-screen launch source onto the intent, so a started BaseActivity also
        // calls addShowWhenLocked in its onCreate.
        if ("mFromScreen".equals(comeFrom)) {
            intent.putExtra("comeFrom", "mFromScreen");
        }
        super.startActivity(intent, options);
        // The zoom transition has to come after super.startActivity, because
        // overridePendingTransition applies to the transition just requested.
        if (WindowUtils.isMultiWindowLayout(this, WindowUtils.isPortraitFullWindow(this))) {
            overridePendingTransition(R.anim.coui_open_slide_enter_zoom, R.anim.coui_open_slide_exit_zoom);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if ("mFromScreen".equals(comeFrom)) {
            intent.putExtra("comeFrom", "mFromScreen");
        }
        super.startActivity(intent);
        if (WindowUtils.isMultiWindowLayout(this, WindowUtils.isPortraitFullWindow(this))) {
            overridePendingTransition(R.anim.coui_open_slide_enter_zoom, R.anim.coui_open_slide_exit_zoom);
        }
    }

    /**
     * Releases the voice controller once the permission request has finished; the Unit return type
     * lets it be used as a Kotlin function callback.
     */
    public static Unit finishPending(VoiceController controller) {
        controller.release();
        return null;
    }

    public static void stopRingerMonitor() {
        SoundUtils.getInstance().releasePlayer();
    }

    /**
     * Lays content under the system bars. In light mode it also asks for dark status-bar icons,
     * while in dark mode it clears that flag and keeps the other two.
     */
    public final void applyImmersiveFlags() {
        if (window != null) {
            final View decorView = window.getDecorView();
            if (decorView != null) {
                boolean isDarkMode = COUIDarkModeUtil.isNightMode(this);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (!isDarkMode) {
                    decorView.setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    decorView.setSystemUiVisibility((window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

            }
        }
    }

    /**
     * Skipped when the system adjusts alpha itself. Otherwise the user's zoom transparency applies
     * only to a zoom window outside flexible layouts, and every other case resets alpha to 1.0 so
     * an earlier transparency does not linger.
     */
    public void updateWindowAlpha() {
        if (FeatureFlags2.isSystemAlphaAdjust()) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        isZoomWindow = !isInMultiWindowMode() && WindowUtils.isMultiWindowLayout(this, WindowUtils.isFoldedNotMultiWindow(this));
        if (SettingUtils.isZoomTransparencyOpen(this) && isZoomWindow && !WindowUtils.isFlexibleSuitable(getResources().getConfiguration())) {
            params.alpha = SettingUtils.getZoomScale(SettingUtils.getZoomTransparencySize(this));
            window.setAttributes(params);
        } else {
            params.alpha = 1.0f;
            window.setAttributes(params);
        }
    }

    /**
     * Mirrors registerRingerReceiver: only a Calculator registered the receiver, so only it
     * unregisters. The player release is posted to the handler thread, and nulling the field makes
     * a second call do nothing.
     */
    public void unregisterRingerListener() {
        if (this instanceof Calculator) {
            HandlerThreadManager.getInstance().post(BaseActivity::stopRingerMonitor);
            if (ringerModeReceiver != null) {
                unregisterReceiver(ringerModeReceiver);
                ringerModeReceiver = null;
            }
        }
    }

    public final void unregisterScreenOffReceiver() {
        // The null check and the reset make repeated calls harmless; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is no longer registered.
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Density is adjusted right after the base context is attached, so resources loaded during
        // onCreate already use it.
        WindowUtils.applyDisplayDensity(this);
    }

    @Override
    public void finish() {
        super.finish();
        if (WindowUtils.isMultiWindowLayout(this, WindowUtils.isPortraitFullWindow(this))) {
            overridePendingTransition(R.anim.coui_close_slide_enter_zoom, R.anim.coui_close_slide_exit_zoom);
        }
    }

    /**
     * Combines the platform flag with the flexible-window state from WindowUtils. State 2 always
     * counts as multi-window, states other than -1 and 2 never do, and for -1 the platform flag
     * decides, refined on newer APIs by comparing window areas.
     */
    @Override
    public boolean isInMultiWindowMode() {
        boolean isInMultiWindowMode = super.isInMultiWindowMode();
        int flexibleWindowState = WindowUtils.getFlexibleWindowState(this);
        switch (flexibleWindowState) {
            case -1:
                if (!isInMultiWindowMode) {
                    return false;
                }
                // Below API 34 (UPSIDE_DOWN_CAKE) the platform answer is returned unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    return isInMultiWindowMode;
                }
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                WindowMetrics currentMetrics = windowManager.getCurrentWindowMetrics();
                if (currentMetrics == null) {
                    return isInMultiWindowMode;
                }
                WindowMetrics maximumMetrics = windowManager.getMaximumWindowMetrics();
                Rect maximumRect = maximumMetrics.getBounds();
                int maxHeight = maximumRect.height();
                int maxWidth = maximumRect.width();
                int maxSize = maxHeight * maxWidth;
                Rect currentRect = currentMetrics.getBounds();
                int currentHeight = currentRect.height();
                int currentWidth = currentRect.width();
                // A window smaller than the maximum bounds counts as multi-window. For example, a
                // maximum of 1080x2400 = 2,592,000 px against a current 1080x1200 = 1,296,000 px
                // gives true, while a full-size window gives false.
                int realSize = currentHeight * currentWidth;
                return realSize < maxSize;
            case 2:
                return true;
        }
        return false;
    }

    /**
     * Event coordinates are relative to the view that receives the touch, and a point counts as
     * outside only beyond the system window touch slop on some side. With a slop of 16 and a width
     * of 1000, x = -20 or 1020 is outside, but x = -10 or 1010 is not.
     */
    public final boolean isTouchOutsideWindow(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        ViewConfiguration viewConfig = ViewConfiguration.get(activity);
        int edgeSlop = viewConfig.getScaledWindowTouchSlop();
        View rootView = activity.getWindow().getDecorView();
        return x < -edgeSlop || y < -edgeSlop
                || x > rootView.getWidth() + edgeSlop || y > rootView.getHeight() + edgeSlop;
    }

    /**
     * Acts only when the finger lifts outside the window, calling
     * ActivityStack.finishOthers(null); it returns false so the touch is never consumed.
     */
    public final boolean onOutsideTouch(Activity activity, View v, MotionEvent event) {
        int action = event.getAction();
        boolean isTouchOutsideWindow = isTouchOutsideWindow(activity, event);
        if (action == MotionEvent.ACTION_UP && isTouchOutsideWindow) {
            ActivityStack.getInstance().finishOthers(null);
        }
        return false;
    }

    /**
     * Installs the outside-touch listener in flexible layouts and removes it otherwise, so a
     * configuration change does not leave an old listener on the decor view.
     */
    public void updateTouchOutside(Activity activity) {
        if (WindowUtils.isFlexibleSuitable(activity.getResources().getConfiguration())) {
            setOutsideTouchListener(activity);
        } else {
            View rootView = activity.getWindow().getDecorView();
            rootView.setOnTouchListener(null);
        }
    }

    public void setOutsideTouchListener(Activity activity) {
        // The platform finish-on-outside-touch is turned off, so only the custom listener reacts
        // to outside taps.
        activity.setFinishOnTouchOutside(false);
        final Activity finalActivity = activity;
        View rootView = activity.getWindow().getDecorView();
        rootView.setOnTouchListener((v, event) -> onOutsideTouch(finalActivity, v, event));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.debug(TAG, "onConfigurationChanged()");
        // Density is re-applied before super, so the new configuration is handled with it already
        // in place.
        WindowUtils.applyDisplayDensity(this);
        super.onConfigurationChanged(newConfig);
        // Calculator re-evaluates orientation only when zoom density applies; other activities
        // always do.
        if (!(this instanceof Calculator) || FeatureFlags.shouldApplyZoomDensity(this)) {
            applyOrientation();
        }
        updateWindowAlpha();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate()  " + getString(R.string.calculator_version)
                + ": " + WindowUtils.getAppVersionName(this));
        applyOrientation();
        // Sends the action that DispatcherActivity's close receiver is registered for, through the
        // same LocalBroadcastManager on the application context.
        Intent intent = new Intent("oplus.intent.action.CLOSE_DISPATCHER_ACTIVITY");
        LocalBroadcastManager
                .getInstance(CalculatorApplication.getStoredAppContext())
                .sendBroadcast(intent);
        window = getWindow();
        window.setNavigationBarColor(getResources().getColor(R.color.calculator_bg));
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Reading the extra can throw; the exception is logged and comeFrom stays null, so no
        // lock-screen handling follows.
        if (comeFrom == null) {
            try {
                comeFrom = getIntent().getStringExtra("comeFrom");
            } catch (Exception e) {
                LogUtils.warn(TAG, "onCreate get data from intent error: " + e);
            }
        }
        if ("mFromScreen".equals(comeFrom)) {
            addShowWhenLocked();
        }
        registerScreenOffReceiver();
        applyImmersiveFlags();
        registerRingerReceiver();
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        updateWindowAlpha();
        // When a voice controller is returned, a permission helper is attached, and once the
        // controller is ready runWithHelper requests notification permission and then releases the
        // controller.
        VoiceController controller = PluginUtil.checkPluginUpdate(this, Boolean.TRUE);
        PluginUtil.disableUpdateCheck();
        if (controller != null) {
            helper = new NotifyPermissionHelper();
            helper.attachActivity(this);
            controller.onReady(() -> runWithHelper(controller));
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy()");
        super.onDestroy();
        unregisterScreenOffReceiver();
        unregisterRingerListener();
        // Clears the context held by FeatureFlags whenever any of these activities is destroyed.
        FeatureFlags.setContext(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.info(TAG, "onNewIntent");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtils.debug(TAG, "onRestart() isZoomWindow = " + isZoomWindow);
    }

    @Override
    public void onResume() {
        LogUtils.debug(TAG, "onResume()");
        super.onResume();
        boolean isStartFloatingService = FloatWindowServiceController.getInstance().isMinimized();
        // Recomputed on each resume, since window mode and fold state can change while the
        // activity is paused; a minimized float window service is stopped here.
        isZoomWindow = !isInMultiWindowMode() && WindowUtils.isMultiWindowLayout(this, WindowUtils.isFoldedNotMultiWindow(this));
        LogUtils.debug(TAG, " current service is start  = " + isStartFloatingService);
        if (isStartFloatingService) {
            FloatWindowServiceController.getInstance().stopFloatWindowService(this);
        }
    }

    public final void addShowWhenLocked() {
        setShowWhenLocked(true);
        LogUtils.info(TAG, "addShowWhenLocked");
    }

    public int getMode() {
        return mode;
    }

    /**
     * Flexible layouts get the themed card surface color, and all other layouts get the plain
     * calculator background.
     */
    public void setBackgroundColorById(int id) {
        if (WindowUtils.isFlexibleSuitable(getResources().getConfiguration())) {
            findViewById(id).setBackgroundColor(COUIContextUtil.getAttrColor(this, R.attr.couiColorSurfaceWithCard));
        } else {
            findViewById(id).setBackgroundColor(getResources().getColor(R.color.calculator_bg));
        }

    }

    /**
     * helper is assigned in onCreate before the controller callback is registered, so it is set by
     * the time this runs.
     */
    public final Unit runWithHelper(final VoiceController controller) {
        helper.requestNotifyPermission(() -> finishPending(controller));
        return null;
    }

    public void registerRingerReceiver() {
        if (this instanceof Calculator) {
            IntentFilter ringerFilter = new IntentFilter();
            ringerFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            if (ringerModeReceiver != null) {
                // Flag 4 is Context.RECEIVER_NOT_EXPORTED, so only system broadcasts and
                // broadcasts from this app are delivered.
                registerReceiver(ringerModeReceiver, ringerFilter, 4);
            }
        }
    }

    public final void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (screenOffReceiver != null) {
            registerReceiver(screenOffReceiver, filter, 4);
        }
    }

    /**
     * Outside a zoom window the seek bar is disabled and hidden and alpha is forced to 1.0. For
     * example, a requested 0.6 is applied in a zoom window but becomes 1.0 otherwise.
     */
    public void setAlphaWithBar(final float alpha, COUISeekBar seekBar) {
        if (seekBar == null) {
            return;
        }
        float responseAlpha = alpha;
        if (!isZoomWindow) {
            seekBar.setEnabled(false);
            seekBar.setVisibility(View.GONE);
            responseAlpha = 1.0f;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = responseAlpha;
        window.setAttributes(lp);
    }

    /**
     * Portrait is forced only for non-Calculator activities on non-tablets when zoom density is
     * off and the window is not portrait full; every other case leaves orientation unspecified.
     */
    public void applyOrientation() {
        if (FeatureFlags.shouldApplyZoomDensity(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (WindowUtils.isTablet(this)
                || WindowUtils.isPortraitFullWindow(this)
                || this instanceof Calculator) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
