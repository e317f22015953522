/*
 * Runs the calculator's floating window as a foreground service: onCreate posts the notification,
 * shows the window and registers settings observers, and onDestroy undoes each of these steps.
 * showFloatWindow builds two overlay windows, the calculator layout and a full-screen zoom view,
 * and places them from saved preferences. removeFloatWindow saves the expression and takes both
 * windows down. A zero-size probe view reports status-bar visibility to
 * FloatWindowServiceController on every layout pass. Changes to UI mode, theme colour or font
 * variation rebuild the windows, while orientation changes are only forwarded to the layout.
 */
package com.android.calculator2.floatwindow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import app.zoom.FloatZoomView;

import app.floatwindow.FloatLayout;
import app.floatwindow.FloatWindowServiceController;
import app.tts.plugin.PluginUtil;
import app.tts.plugin.VoiceController;
import app.util.LogUtils;
import app.util.PreferenceUtils;
import app.util.WindowUtils;

import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oneplus.calculator.R;

public class FloatWindowService extends Service {

    private static final String TAG = "FloatWindowService";

    /**
     * The calculator overlay; it is null before the first show and after removeFloatWindow, so
     * every use checks it first.
     */
    public FloatLayout mFloatLayout;
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams mWmParams;
    public int mOrientation;
    /**
     * Guards showFloatWindow against adding the same windows twice; removeFloatWindow clears it
     * after a successful removal.
     */
    public boolean mFloatWindowShowing = false;

    /**
     * Full-screen view added as a second overlay window with mZoomWmParams and handed to
     * mFloatLayout.
     */
    public FloatZoomView mZoomView;
    public WindowManager.LayoutParams mZoomWmParams;
    /**
     * Zero-size overlay whose screen position checkStatusBarVisibility reads.
     */
    public View mCheckStatusBarView;

    /**
     * Baselines captured in onCreate and compared in onConfigurationChanged to decide whether the
     * windows must be rebuilt.
     */
    public int mUiMode;
    public long mMaterialColor;
    public String mFontVariationSettings;
    public FloatWindowBinder mBinder = new FloatWindowBinder();
    /**
     * Result of the plugin update check in onCreate, released in onDestroy.
     */
    public VoiceController task = null;

    /**
     * Kept in a field so the same instance can be removed before it is added again and removed
     * when the probe view goes away.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = () -> checkStatusBarVisibility();

    public ContentObserver mChildrenModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The URI is compared by its string form, so only the children-mode setting stops the
            // service; any change to it, on or off, ends the service.
            if (uri != null && Settings.Global.getUriFor("children_mode_on") != null
                    && uri.toString().equals(Settings.Global.getUriFor("children_mode_on").toString())) {
                    LogUtils.debug(TAG, " childrenMode onChanged close service");
                    stopSelf();
            }
        }
    };

    public ContentObserver mFocusModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri != null && Settings.Secure.getUriFor("focusmode_switch") != null
                    && uri.toString().equals(Settings.Secure.getUriFor("focusmode_switch").toString())) {
                    // Any value other than "1", including null when the setting is absent, leaves
                    // the service running.
                    String value = Settings.Secure.getString(getContentResolver(),
                            "focusmode_switch");
                    if ("1".equals(value)) {
                        LogUtils.debug(TAG, " focusMode switch ON "
                                 + " close service ");
                        stopSelf();
                    }
            }
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Applied before any view is created, so the views built later use the adjusted density.
        WindowUtils.applyDisplayDensity(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        long materialColor = COUIThemeOverlay.getInstance().getCOUITheme(newConfig);
        String fontVariationSettings = new Paint().getFontVariationSettings();
        // Any one of the three differing forces a full rebuild, because the views were inflated
        // with the old theme, mode and font.
        if (mUiMode != newConfig.uiMode || mMaterialColor != materialColor
                || !TextUtils.equals(mFontVariationSettings, fontVariationSettings)) {
            LogUtils.debug(TAG, "onConfigurationChanged UIMode changed:old="
                    + mUiMode + ",now=" + newConfig.uiMode
                    + " mMaterialColor changed:old=" + mMaterialColor + ",now=" + materialColor
                    + " mFontVariationSettings changed:old=" + mFontVariationSettings
                    + ",now=" + fontVariationSettings);
            mMaterialColor = materialColor;
            mUiMode = newConfig.uiMode;
            mFontVariationSettings = fontVariationSettings;
            WindowUtils.applyDisplayDensity(this);
            // Teardown runs before showFloatWindow because that method returns early while
            // mFloatWindowShowing is still true.
            removeCheckStatusBarVisibleView();
            removeFloatWindow();
            showFloatWindow();
        }
        LogUtils.debug(TAG, "onConfigurationChanged " + mOrientation
                + " mOrientation: " + newConfig.orientation);
        // Orientation is handled apart from the rebuild, so a rotation alone does not recreate the
        // windows.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            updateOrientation(mOrientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The theme is set before any views are built, so the overlay views take their attributes
        // from it.
        setTheme(R.style.calculator_theme);
        mUiMode = getResources().getConfiguration().uiMode;
        mMaterialColor = COUIThemeOverlay.getInstance().getCOUITheme(getResources().getConfiguration());
        mFontVariationSettings = new Paint().getFontVariationSettings();
        LogUtils.debug(TAG, "onCreate uiMode:" + mUiMode
                + " mMaterialColor:" + mMaterialColor + " mFontVariationSettings:" + mFontVariationSettings);
        mOrientation = getResources().getConfiguration().orientation;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // A rotation of 0 or 180 forces portrait even when the configuration reports landscape; 90
        // or 270 keeps the configuration's value.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        Notification notification = createForegroundNotification();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Promoted to the foreground before the windows are shown, so the service is not left
        // running in the background with its overlays up.
        startForeground(101, notification);
        FloatWindowServiceController.getInstance().setMinimized(true);
        showFloatWindow();
        registerChildrenModeListener();
        registerFocusModeListener();
        task = PluginUtil.checkPluginUpdate(this, Boolean.FALSE);
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        if (null != task) {
            task.release();
        }
        // Teardown follows onCreate in reverse, so the controller's minimized flag is cleared and
        // both overlays are gone before the observers are dropped.
        stopForeground(true);
        FloatWindowServiceController.getInstance().setMinimized(false);
        removeCheckStatusBarVisibleView();
        removeFloatWindow();
        unRegisterChildrenModeListener();
        unregisterFocusModeListener();
        super.onDestroy();
    }

    /**
     * Registers the observer that stops the service when children mode changes.
     */
    public final void registerChildrenModeListener() {
        LogUtils.debug(TAG, " registerChildrenModeListener ");
        this.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("children_mode_on"), true, mChildrenModeObserver);
    }

    /**
     * Unregisters the children mode observer.
     */
    public final void unRegisterChildrenModeListener() {
        // The field is nulled after unregistering, so a second call is a no-op.
        if (null != mChildrenModeObserver) {
            this.getContentResolver().unregisterContentObserver(mChildrenModeObserver);
            mChildrenModeObserver = null;
        }
        LogUtils.debug(TAG, " unRegisterChildrenModeListener ");
    }

    /**
     * Registers the observer that stops the service when focus mode is switched on.
     */
    public final void registerFocusModeListener() {
        LogUtils.debug(TAG, " registerFocusModeListener ");
        this.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("focusmode_switch"), true, mFocusModeObserver);
    }

    /**
     * Unregisters the focus mode observer.
     */
    public final void unregisterFocusModeListener() {
        // As with the children-mode observer, nulling the field makes a repeated call a no-op.
        if (null != mFocusModeObserver) {
            this.getContentResolver().unregisterContentObserver(mFocusModeObserver);
            mFocusModeObserver = null;
        }
        LogUtils.debug(TAG, " unRegisterFocusModeListener ");
    }

    /**
     * Builds the notification the foreground service needs; tapping it opens the system
     * app-details page for this package.
     */
    public final Notification createForegroundNotification() {
        final Context context = getApplicationContext();
        final String pkgName = context.getPackageName();
        final String appName = getString(R.string.app_name);
        final String title =
                getString(R.string.app_running_notification_title, appName);
        final Intent intent =
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + pkgName));
        final PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        final Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(
                getResources().getString(R.string.app_running_notification_text));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(Icon.createWithBitmap(WindowUtils.getAppIconBitmap(this)));
        setupNotificationChannel(this, builder);
        return builder.build();
    }

    /**
     * Attaches the builder to the "CalculatorFloatWindow" channel and creates that channel; on
     * null arguments, or when WindowUtils.isPhoneSupported is false, the builder gets no channel
     * id.
     */
    public final void setupNotificationChannel(final Context context, final Notification.Builder builder) {
        if (context == null || builder == null || !WindowUtils.isPhoneSupported()) {
            return;
        }
        final String channelName = context.getResources().getString(R.string.calculator);
        final NotificationChannel notificationChannel =
                new NotificationChannel("CalculatorFloatWindow", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        // The channel is constructed at default importance and raised to high before it is
        // registered, so the registered channel has high importance.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        // Lights, vibration and sound are all turned off, so the notification stays silent even at
        // high importance.
        notificationChannel.setSound(null, null);
        if (WindowUtils.isTabletSupported()) {
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }
        final NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setChannelId("CalculatorFloatWindow");
        if (nm != null) {
            nm.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Shows the overlay: adds the status-bar probe, builds fresh views and params, applies the
     * saved position and size, then adds the calculator window and the zoom window.
     */
    public final void showFloatWindow() {
        LogUtils.debug(TAG, "showFloatWindow: ");
        if (mFloatWindowShowing) {
            LogUtils.debug(TAG, "float window is display");
            return;
        }

        addCheckStatusBarView();
        initFloatWindowLayout();

        // Any piece missing after initialisation stops the method before a window is added,
        // leaving mFloatWindowShowing false.
        if (mWindowManager == null || mFloatLayout == null
                || mWmParams == null || mZoomWmParams == null) {
            return;
        }

        // Tablets in rotation type 2 read their own saved position keys, so a landscape position
        // does not overwrite the other one.
        if (WindowUtils.isTabletDevice(this) && WindowUtils.getRotationType(mWindowManager) == 2) {
            // With gravity START|TOP these are offsets from the top-left corner; when nothing is
            // saved, x falls back to the zoom helper's available width and y to its centre offset.
            mWmParams.x = PreferenceUtils.getIntPreference("float_window_sp", "last_land_position_x", (int)mFloatLayout.getFloatLayoutZoomHelper().getAvailableWidth());
            mWmParams.y = PreferenceUtils.getIntPreference("float_window_sp", "last_land_position_y", (int)mFloatLayout.getFloatLayoutZoomHelper().getCenterOffsetY());
        } else {
            mWmParams.x = PreferenceUtils.getIntPreference("float_window_sp", "last_position_x", (int)mFloatLayout.getFloatLayoutZoomHelper().getAvailableWidth());
            mWmParams.y = PreferenceUtils.getIntPreference("float_window_sp", "last_position_y", (int)mFloatLayout.getFloatLayoutZoomHelper().getCenterOffsetY());
        }

        // A stored width or height is used only when one was saved; otherwise the zoom helper's
        // background size is the default.
        int lastWidth = PreferenceUtils.getIntPreference("float_window_sp", "last_width", (int)mFloatLayout.getFloatLayoutZoomHelper().getBackgroundWidth());
        int lastHeight = PreferenceUtils.getIntPreference("float_window_sp", "last_height", (int)mFloatLayout.getFloatLayoutZoomHelper().getBackgroundHeight());
        // The saved size goes through the zoom helper's window-size methods rather than being used as
        // stored.
        mWmParams.width = mFloatLayout.getFloatLayoutZoomHelper().toWindowWidth(lastWidth);
        mWmParams.height = mFloatLayout.getFloatLayoutZoomHelper().toWindowHeight(lastHeight);
        LogUtils.verbose(TAG, "mWmParams.width: " + mWmParams.width + "  mWmParams.height: " + mWmParams.height);

        // The calculator window is added before the zoom view, and the flag is set only after both
        // are added.
        mWindowManager.addView(mFloatLayout, mWmParams);
        mWindowManager.addView(mZoomView, mZoomWmParams);
        mFloatWindowShowing = true;
    }

    /**
     * Creates new views and layout params on every call; the views from an earlier show must
     * already be removed, or they would no longer be reachable from these fields.
     */
    public final void initFloatWindowLayout() {
        LogUtils.debug(TAG, "initFloatWindowLayout: ");
        final Context context = getApplicationContext();
        mWmParams = new WindowManager.LayoutParams();
        mZoomWmParams = new WindowManager.LayoutParams();
        // Reuses the cached WindowManager through getWindowManager, which addCheckStatusBarView
        // has normally filled already.
        mWindowManager = getWindowManager(context);
        mZoomView = new FloatZoomView(this);
        mFloatLayout = new FloatLayout(this);
        mFloatLayout.setFloatZoomView(mZoomView);

        mWmParams.type = 2038;
        mZoomWmParams.type = 2038;

        mWmParams.format = PixelFormat.RGBA_8888;
        // The window can take focus, but FLAG_ALT_FOCUSABLE_IM keeps it from interacting with the
        // input method; FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them.
        mWmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWmParams.gravity = Gravity.START | Gravity.TOP;
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout.setParams(mWmParams);

        mZoomWmParams.format = PixelFormat.RGBA_8888;
        // The zoom view covers the whole screen, so it must be neither focusable nor touchable, or
        // it would block every touch meant for the windows beneath.
        mZoomWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mZoomWmParams.gravity = Gravity.START | Gravity.TOP;
        mZoomWmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mZoomWmParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Returns early, without changing mFloatWindowShowing, unless the layout is still attached to
     * a window.
     */
    public void removeFloatWindow() {
        LogUtils.debug(TAG, "removeFloatWindow: ");
        if (mWindowManager == null || mFloatLayout == null
                || mZoomView == null || !mFloatLayout.isAttachedToWindow()) {
            return;
        }
        // The expression is saved before the views are detached and their references dropped.
        mFloatLayout.saveExpression();
        mWindowManager.removeView(mZoomView);
        mWindowManager.removeView(mFloatLayout);
        // The views are dropped so that the next showFloatWindow builds new ones through
        // initFloatWindowLayout.
        mFloatLayout = null;
        mZoomView = null;
        mFloatWindowShowing = false;
    }

    /**
     * Detaches the layout listener first so checkStatusBarVisibility is not called for a view that
     * is being removed, then removes the probe window.
     */
    public void removeCheckStatusBarVisibleView() {
        LogUtils.debug(TAG, "removeCheckStatusBarVisibleView: ");
        if (mCheckStatusBarView != null) {
            // A ViewTreeObserver that is no longer alive throws when it is used, so removal is
            // skipped in that case.
            if (mCheckStatusBarView.getViewTreeObserver().isAlive()) {
                mCheckStatusBarView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(mLayoutListener);
            }
        }
        if (mWindowManager != null && mCheckStatusBarView != null) {
            mWindowManager.removeView(mCheckStatusBarView);
            mCheckStatusBarView = null;
        }

    }

    /*
     * Adds an empty overlay view whose position on screen tells
     * whether the status bar is hidden.
     * */
    public final void addCheckStatusBarView() {
        final Context context = getApplicationContext();
        mCheckStatusBarView = new View(context);
        final WindowManager wm = getWindowManager(context);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The probe must not take touches or focus, since its only job is to report where the
        // top-left of the usable screen starts.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.START | Gravity.TOP;
        params.height = 0;
        params.width = 0;
        params.type = 2038;
        wm.addView(mCheckStatusBarView, params);
        //Getting the right state of showstatusbar or hidestatusbar
        ViewTreeObserver viewTreeObserver =
                mCheckStatusBarView.getViewTreeObserver();
        // The listener is removed before it is added, so repeated calls never register it twice on
        // the same observer.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(mLayoutListener);
            viewTreeObserver.addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    /**
     * Lazily caches the WindowManager in mWindowManager; later calls return the cached instance
     * and ignore the context passed in.
     */
    public final WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public final void checkStatusBarVisibility() {
        if (mCheckStatusBarView == null) {
            return;
        }
        int[] location = new int[2];
        mCheckStatusBarView.getLocationOnScreen(location);
        // A screen y of 0 means the status bar is hidden, and any other y means it shows.
        if (location[1] == 0) {
            FloatWindowServiceController.getInstance().setStatusBarShown(false);
        } else {
            FloatWindowServiceController.getInstance().setStatusBarShown(true);
        }
    }

    /**
     * Returned by onBind; it declares no methods, so a bound client gets only a live connection to
     * the service.
     */
    public class FloatWindowBinder extends Binder {
    }

    /**
     * Does nothing while the layout is absent; a layout built later gets its orientation handling
     * from its own setup.
     */
    public final void updateOrientation(boolean isLandOrientation) {
        if (mFloatLayout != null) {
            mFloatLayout.updateForOrientation(isLandOrientation);
        }
    }
}
