/*
 * Runs the main calculator screen: it hosts a CalculatorFragment, drives the toolbar menu, and
 * switches between the calculator and history views, registering a back callback only while
 * history is open. Startup goes through initViews and then either the update-only path or the
 * privacy dialog, which decide when the frame becomes visible and when exchange rates load on a
 * background handler. Static fields carry fragment state across recreation: onStop stores a
 * bundle, onDestroy clears it unless a home-key finish set the keep flag, and the next onCreate
 * reads that flag and resets it. The toolbar home button enters flexible, system zoom or float
 * windows, tracked through mFloatWindowState and mIsZoomRestart, and a seek bar adjusts window
 * transparency.
 */
package com.android.calculator2;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.android.calculator2.activity.BaseActivity;
import com.android.calculator2.activity.FenteToActivity;
import com.android.calculator2.activity.SettingActivity;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oneplus.calculator.R;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.wrapper.provider.Settings;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dialog.ClearHistoryDialog;
import app.floatwindow.FloatPermissionManager;
import app.floatwindow.FloatWindowServiceController;
import menu.ToolbarMenuListener;
import rate.ExchangeRateLoader;
import app.settings.CalculatorFragment;
import statistics.StatisticsSdk;
import update.UpdateDialog;
import app.util.CompatUtils;
import app.util.DisplayCutoutHelper;
import app.util.FeatureFlags;
import app.util.FeatureFlags2;
import app.util.HandlerThreadManager;
import app.util.KeyDispatchUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.PreferenceUtils;
import app.util.PrivacyPolicyDialog;
import app.util.SettingUtils;
import app.util.StatisticsUtils;
import app.util.WindowUtils;
import app.util.ZoomWindowUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * @ClassName Calculator
 * @Description Calculator主界面 activity
 */
public class Calculator extends BaseActivity implements KeyDispatchUtils.KeyEventHandler {
    private static final String TAG = "Calculator";

    /**
     * When true, the next onCreate keeps sSavedState instead of replacing it with the incoming
     * bundle, and onDestroy does not clear it. The home-key receiver sets it just before
     * finishing, and onCreate resets it to false right after reading it.
     */
    public static boolean sIsShouldSaveStateWhenRecreate;
    /**
     * Bundle shared across instances. onCreate stores the system bundle here, saveFragmentState
     * replaces it with the fragment's state on every onStop, and onSaveInstanceState copies its
     * Calculator_inverse_mode entry. It becomes null after onDestroy unless the keep flag is set.
     */
    public static Bundle sSavedState;
    public static boolean sKeepStateFlag;

    public FrameLayout mTabViewLayout;
    public CalculatorFragment mCalculatorFragment;
    public RelativeLayout mFrameView;
    public PrivacyPolicyDialog mPrivacyDialog;
    public Context mContext;
    public COUISeekBar mDefaultSeekBar;
    public LinearLayout mDefaultSeekBarLayout;
    public COUIToolbar mToolbar;
    public AppBarLayout mAppBarLayout;
    public MenuItem mZoomItem;
    public MenuItem mZoomHistoryItem;
    public MenuItem mHistoryToggleItem;
    public MenuItem mSetting;
    public MenuItem mSimpleCalculatorMenuItem;
    public MenuItem mScienceCalculatorMenuItem;

    /**
     * Tracks whether the science layout is open. The simple and science toolbar items set it, it
     * is restored from OPEN_SCIENCE_CALCULATOR_KEY, and onConfigurationChanged uses it to choose
     * which mode item to offer.
     */
    public boolean mIsOpenScienceCalculator = false;

    public UpdateDialog mSauDialog;
    public OrientationEventListener mOrientationListener;
    public int mCurrentScreenOrientation = -1;
    /**
     * Window layout recorded by onSaveInstanceState and compared in onRestart. The values are 0
     * for none or a full-screen phone, 1 in multi-window mode, 2 for a multi-window layout that is
     * not folded, and 3 for one that is folded. onCreate resets it to 0.
     */
    public int mCurrentZoomState = 0;
    public boolean mForceOrientation = false;
    public boolean showToolbarItems = false;

    /**
     * Float window request state. handleIntentDispatch copies dispatch_param here. Value 1 makes
     * the privacy dialog's choice either show the float window or ask for overlay permission.
     * Value 2 means permission was requested, and onResume shows the window once it is granted.
     * Both paths reset the state to 0, and so does the home key.
     */
    public int mFloatWindowState = 0;

    /**
     * Requested visibility of the simple and science menu items. They are saved only when they
     * differ from these defaults (false and true) and are reapplied in onCreateOptionsMenu.
     */
    public boolean mIsShowSimple = false;
    public boolean mIsShowScience = true;
    /**
     * True while the history view is open. It decides which toolbar group and which zoom item are
     * shown, and whether the back callback is registered.
     */
    public boolean mIsOpenHistory = false;
    public AlertDialog mAlertDialog = null;
    /**
     * Receives system close-dialog broadcasts; mHomeReceiver reacts only to the home-key reason.
     */
    public IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Saved as OPEN_SCIENCE_CALCULATOR_KEY_CONTINUE. When the restored value is true, onCreate
     * forces the science layout open, the simple item visible and the science item hidden.
     */
    public boolean mScienceViewContinue = false;
    /**
     * Set when startZoom had to finish the task because the flexible window could not be toggled.
     * onStop then relaunches the activity through startSystemZoom.
     */
    public boolean mIsZoomRestart = false;
    public boolean isZoomLand = false;
    public boolean mIsLandscapeMode = false;
    public boolean mIsOperatorPressed = false;

    /**
     * Hides the transparency seek bar and brings the toolbar back. It is posted 2000 ms after a
     * zoom item click and cancelled when the user starts dragging the bar or in onDestroy, so the
     * bar only disappears after an idle period.
     */
    public Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDefaultSeekBarLayout != null && mDefaultSeekBarLayout.getVisibility() != View.GONE) {
                mDefaultSeekBarLayout.setVisibility(View.GONE);
                mToolbar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles the home key. It marks any showing privacy tip and drops a pending float window
     * request. If this activity is on top in a landscape rotation (1 or 3, that is 90 or 270
     * degrees), outside multi-window mode and zoom density, it finishes the activity. It sets the
     * keep flag first, so the state bundle saved in onStop survives into the next onCreate.
     */
    public BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String reason = arg1.getStringExtra("reason");
            LogUtils.debug(TAG, "mHomeReceiver.onReceive, finish activity if necessary, reason = " + reason);
            if (reason != null && reason.equals("homekey")) {
                if(null != mPrivacyDialog) {
                    mPrivacyDialog.markTipsIfShowing();
                }
                mFloatWindowState = 0;
                Display display = getWindowManager().getDefaultDisplay();
                int rotation = display.getRotation();

                if(WindowUtils.isActivityTop(Calculator.class,mContext)){
                    boolean needFinish = rotation == 1 || rotation == 3;

                    if (!FeatureFlags.shouldApplyZoomDensity(mContext) && !isInMultiWindowMode() && needFinish) {
                        LogUtils.debug(TAG, "Activity will be finished for Calculator tab.");
                        setShouldSaveStateWhenRecreate(true);
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Registered only while history is open. The fragment gets the first chance to consume back;
     * if it does not, updateHistoryState toggles history, which closes it and unregisters this
     * callback.
     */
    public OnBackInvokedCallback mBackCallback = new OnBackInvokedCallback() {
        @Override
        public void onBackInvoked() {
            if (mCalculatorFragment != null && !mCalculatorFragment.handleBackPressed()) {
                updateHistoryState();
            }
        }
    };

    /**
     * Routes toolbar item clicks. The home button acts as close-history while history is open and
     * as the window-mode entry otherwise.
     */
    public ToolbarMenuListener mOnToolbarMenuClickListener = new ToolbarMenuListener() {
        @Override
        public void onSingleClick(MenuItem item) {
            int itemId = item.getItemId();
            switch (itemId) {
                case android.R.id.home:
                    if (isHistoryOpen()) {
                        updateHistoryState();
                    } else {
                        startZoom();
                    }
                    break;
                case R.id.item_history_toggle:
                    if (null != mCalculatorFragment) {
                        // 查如果历史记录为0的时候, 所有的操作都不做,并toast一个提示
                        if(mCalculatorFragment.getRemainHistoryCount() == 0) {
                            WindowUtils.makeCustomToast(mContext, getResources().getString(R.string.history_records_no_hint)).show();
                            return;
                        }
                        updateHistoryState();
                    }
                    break;
                case R.id.item_history_delete:
                    showClearHistoryDialog();
                    break;
                case R.id.item_open_conversion:
                    openFenteTo();
                    break;
                case R.id.item_setting:
                    openSettings();
                    break;
                case R.id.item_simple_calculator:
                    if (mCalculatorFragment != null) {
                        // Mode switches update mIsOpenScienceCalculator only when a fragment
                        // exists, so the flag stays in step with the fragment's layout.
                        mCalculatorFragment.closeScienceCalculator();
                        mIsOpenScienceCalculator = false;
                    }
                    break;
                case R.id.item_science_calculator:
                    if (mCalculatorFragment != null) {
                        mCalculatorFragment.openScienceCalculator();
                        mIsOpenScienceCalculator = true;
                    }
                    break;
                default:
                    Log.i(TAG, "onSingleClick Unexpected value: " + item.getItemId());
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        LogUtils.debug(TAG, "onCreate state = " + savedInstanceState + ", sSavedState = "
                + getSavedState() + ", sIsShouldSaveStateWhenRecreate = " + sIsShouldSaveStateWhenRecreate);
        // A set keep flag means a home-key finish happened. In that case sSavedState already holds
        // the fragment bundle from the previous onStop and must not be overwritten by the possibly
        // null system bundle.
        if (!sIsShouldSaveStateWhenRecreate) {
            setSavedState(savedInstanceState);
        }
        // Restores the menu and mode flags. Example: a bundle holding only
        // OPEN_SCIENCE_CALCULATOR_KEY_CONTINUE=true gives mIsShowSimple = false || true = true,
        // mIsShowScience = true && !true = false, and mIsOpenScienceCalculator = true.
        if (savedInstanceState != null) {
            boolean scienceViewContinue = savedInstanceState.getBoolean("OPEN_SCIENCE_CALCULATOR_KEY_CONTINUE");
            mIsShowSimple = savedInstanceState.getBoolean("SIMPLE_MENU_ITEM_VISIBLE", false);
            mIsShowSimple = mIsShowSimple || scienceViewContinue;
            mIsShowScience = savedInstanceState.getBoolean("SCIENCE_MENU_ITEM_VISIBLE", true);
            mIsShowScience = mIsShowScience && !scienceViewContinue;
            mIsOpenHistory = savedInstanceState.getBoolean("OPEN_HISTROY_KEY");
            mIsOpenScienceCalculator = savedInstanceState.getBoolean("OPEN_SCIENCE_CALCULATOR_KEY") || scienceViewContinue;
        }

        // Reset after the read above, so later recreations fall back to the system bundle unless
        // the home key sets the flag again.
        setShouldSaveStateWhenRecreate(false);
        setContentView(R.layout.main);
        mCurrentZoomState = 0;
        // initViews leaves the frame invisible. It is made visible later by the update path, the
        // privacy callbacks or onResume.
        initViews(savedInstanceState);
        DisplayCutoutHelper.enableShortEdgeCutout(getWindow());
        DisplayCutoutHelper.applyAltInsets(mFrameView);
        // showUpdateIfNeeded returns true only when the rate-empty flag is set. The privacy dialog
        // is then never built, so mPrivacyDialog stays null and the privacy branch in onResume is
        // skipped.
        if (!showUpdateIfNeeded()) {
            initPrivacyAndUpdate(savedInstanceState);
        }
        // Exchange rates load on a background handler thread at startup only under three
        // conditions: the privacy prompt is not pending (or the domestic flag is off), the
        // rate-empty flag is clear, and a network is connected. Otherwise the privacy choice
        // callback may load them later.
        if ((!WindowUtils.shouldShowPrivacyDialog(getApplicationContext()) || !FeatureFlags2.isDomesticFlag())
                && !FeatureFlags2.hasRateEmptyFlag() && NetworkUtils.isNetworkConnected(mContext)) {
            HandlerThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ExchangeRateLoader.loadRates(mContext);
                }
            });
        }
        // This registration is paired with unregisterReceiver in onStop and with re-registration
        // in onRestart.
        if (mHomeReceiver != null) {
            registerReceiver(mHomeReceiver, mHomeFilter, RECEIVER_NOT_EXPORTED);
        }

        reportZoomTransparency();
        handleIntentDispatch(getIntent());
        // Paired with removeActivity in onDestroy.
        FloatWindowServiceController.getInstance().addActivity(this);
        Intent intent = getIntent();
        if (null != intent) {
            // Counts a launch only for a launcher start with no saved state, so recreations after
            // rotation or a home-key finish are not counted.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_MAIN)
                && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)
                && savedInstanceState == null) {
                StatisticsUtils.logLaunchCalculator(this, 1);
            }
        }
        logResolution();
        applySystemZoomTransparency();
    }

    /**
     * 方法名：setShouldSaveStateWhenRecreate
     * 描述 :设置恢复state标志位为isShouldSaveStateWhenRecreate
     * @param isShouldSaveStateWhenRecreate
     * @see Calculator#setShouldSaveStateWhenRecreate(boolean)
     */
    public static void setShouldSaveStateWhenRecreate(boolean isShouldSaveStateWhenRecreate) {
        sIsShouldSaveStateWhenRecreate = isShouldSaveStateWhenRecreate;
    }

    /**
     * 方法名：setSavedState
     * 描述 :设置恢复state为 state
     * @param state
     * @see Calculator#setSavedState(Bundle)
     */
    public static void setSavedState(Bundle state) {
        sSavedState = state;
    }

    public static boolean isKeepState() {
        return sKeepStateFlag;
    }

    public static void setKeepState(boolean keepState) {
        sKeepStateFlag = keepState;
    }

    /**
     * Binds the toolbar as the support action bar, pads the tab view by the status bar height, and
     * attaches the fragment. On a fresh start it adds a new CalculatorFragment. When a saved
     * bundle exists, the fragment manager has already restored the old fragment, so it is looked
     * up by container id instead of being added twice.
     */
    public final void initViews(Bundle savedInstanceState) {
        this.mAppBarLayout = findViewById(R.id.abl);
        mAppBarLayout.setShowDividers(AppBarLayout.SHOW_DIVIDER_NONE);
        this.mFrameView = findViewById(R.id.frame);
        this.mToolbar = findViewById(R.id.toolbar);
        this.mToolbar.setIsTitleCenterStyle(true);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        this.mTabViewLayout = findViewById(R.id.tab_view);
        this.mTabViewLayout.setPadding(0, FeatureFlags.getStatusBarHeight(), 0, 0);
        this.mDefaultSeekBarLayout = findViewById(R.id.ll_seek_bar_default);
        this.mDefaultSeekBar = findViewById(R.id.seek_bar_default);
        // Returns early here whenever the menu items have not been looked up yet, since
        // onCreateOptionsMenu is what sets them.
        updateToolbarState();
        if (savedInstanceState == null) {
            this.mCalculatorFragment = new CalculatorFragment();
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragment_container_view, this.mCalculatorFragment, null)
                    .commit();
        } else {
            this.mCalculatorFragment = (CalculatorFragment) getSupportFragmentManager().findFragmentById(R.id
                    .fragment_container_view);
        }
        // Kept invisible until the privacy or update path decides the screen may be shown.
        this.mFrameView.setVisibility(View.INVISIBLE);
        // Records the system bars' top inset, ignoring visibility, as the default status bar
        // height, then lets default inset handling continue.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                WindowUtils.setDefaultDimen(insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars()).top);
                Log.d(TAG, "sDefaultStatusBarHeight=" + WindowUtils.getDefaultDimen());
                return ViewCompat.onApplyWindowInsets(v, insets);
            }
        });
    }

    /**
     * 方法名：initPrivacyAndUpdate
     * 描述 :对隐私保护策略弹框做初始化，和软件自更新做了耦合
     * @param savedInstanceState
     * @see Calculator#initPrivacyAndUpdate(Bundle)
     */
    public final void initPrivacyAndUpdate(Bundle savedInstanceState) {
        if (isFinishing()) return;
        WindowUtils.savePrivacyPolicySource(mContext, 0, false);
        this.mSauDialog = new UpdateDialog.Builder(this, R.style.COUIAlertDialog_Center).create();
        // Runs once the user answers the privacy dialog. It shows the frame and stores that
        // first-enter tips are handled. A pending float window request (state 1) is resolved by
        // showing the window, or by requesting overlay permission and moving to state 2. It then
        // starts the rate load and checks for an update.
        this.mPrivacyDialog = new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.PrivacyCallback() {
            @Override
            public void onChoice() {
                mFrameView.setVisibility(View.VISIBLE);
                PreferenceUtils.savePreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", false);
                if (mFloatWindowState == 1) {
                    if (!WindowUtils.isDisabledFeature() && FloatPermissionManager.getInstance().hasOverlayPermission(Calculator.this)) {
                        if (mPrivacyDialog != null) {
                            mPrivacyDialog.dismissStatement(false);
                        }
                        FloatWindowServiceController.getInstance().showFloatWindow(mContext, isInMultiWindowMode());
                        mFloatWindowState = 0;
                    } else {
                        FloatPermissionManager.getInstance().ensurePermission(Calculator.this);
                        mFloatWindowState = 2;
                    }
                }
                if (!FeatureFlags2.hasRateEmptyFlag() && NetworkUtils.isNetworkConnected(mContext)) {
                    HandlerThreadManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ExchangeRateLoader.loadRates(mContext);
                        }
                    });
                }
                if (mSauDialog.hasUpdate()) {
                    mSauDialog.checkUpdate();
                    LogUtils.debug(TAG, "mSauUpdate: check update");
                }
            }
        });
        // When the dialog reports true, the screen is shown and the update checked right away;
        // otherwise both wait for onChoice.
        if (this.mPrivacyDialog.showPrivacyIfNeeded()) {
            mFrameView.setVisibility(View.VISIBLE);
            if (this.mSauDialog.hasUpdate()) {
                this.mSauDialog.checkUpdate();
                LogUtils.debug(TAG, "mSauUpdate: check update");
            }
        }
    }

    /**
     * 方法名：showUpdateIfNeeded
     * 描述 :软件自更新弹框展示
     * @return boolean 展示的标识
     * @see Calculator#showUpdateIfNeeded()
     */
    public final boolean showUpdateIfNeeded() {
        // The rate-empty flag short-circuits the privacy flow. The frame is shown and the update
        // dialog built and checked, and the true result tells onCreate to skip
        // initPrivacyAndUpdate.
        if (FeatureFlags2.hasRateEmptyFlag()) {
            mFrameView.setVisibility(View.VISIBLE);
            this.mSauDialog = new UpdateDialog.Builder(this, R.style.COUIAlertDialog_Center).create();
            if (this.mSauDialog.hasUpdate()) {
                this.mSauDialog.checkUpdate();
                LogUtils.debug(TAG, "mSauUpdate: check update");
            }
            return true;
        }
        return false;
    }

    /**
     * 方法名：reportZoomTransparency
     * 描述 :打点上报逻辑，首先通上次上报的日期来判断，在本日是否上报过，否，上报，是，跳过
     * @see Calculator#reportZoomTransparency()
     */
    public final void reportZoomTransparency() {
        // Reports at most once per calendar day. The last report day is stored as a dd-MM-yyyy
        // string. Its default of a single space never equals a formatted date, so the first run
        // always reports.
        SharedPreferences preferences = getSharedPreferences("open_zoom_transparency", MODE_PRIVATE);
        LocalDate today = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        String formattedDate = today.format(formatter);

        String storedDate = preferences.getString("report_zoom_transparency_time", " ");
        if (formattedDate.equals(storedDate)) {
            return;
        }
        // Logs 1 or 0 for the stored transparency switch. The second event logs 1 only when
        // SettingUtils reports the plugin downloaded and isVoiceOpen is true; otherwise it logs 0.
        boolean isOpen = preferences.getBoolean("open_zoom_transparency_key", false);
        if (isOpen) {
            StatisticsUtils.logZoomTranslation(this, 1);
        } else {
            StatisticsUtils.logZoomTranslation(this, 0);
        }
        if (SettingUtils.hasPluginDownload(mContext)) {
            if (SettingUtils.isVoiceOpen(mContext)) {
                StatisticsUtils.logBreenoSetting(this, 1);
            } else {
                StatisticsUtils.logBreenoSetting(this, 0);
            }
        } else {
            StatisticsUtils.logBreenoSetting(this, 0);
        }
        // The date is written only after both events are logged, and commit writes it
        // synchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("report_zoom_transparency_time", formattedDate);
        editor.commit();
    }

    /**
     * 方法名：applySystemZoomTransparency
     * 描述 :系统小窗透明度设置的同步
     * @see Calculator#applySystemZoomTransparency()
     */
    public final void applySystemZoomTransparency() {
        // Writes alpha_adjust = 1 for the current user once. This happens only when system alpha
        // adjustment is supported, the app's transparency switch is on, and the first-upgrade
        // marker is still set. The marker is cleared before the write, so later launches skip it.
        if (!FeatureFlags2.isSystemAlphaAdjust()) {
            LogUtils.error(TAG, "current version not support System Zoom Setting");
            return;
        }
        if (!SettingUtils.isZoomTransparencyOpen(mContext)) {
            LogUtils.error(TAG, "isOpenZoomTransparency false return");
            return;
        }
        if (SettingUtils.isFirstUpgradeZoom(CalculatorApplication.getStoredAppContext())) {
            SettingUtils.markFirstUpgradeZoomDone(CalculatorApplication.getStoredAppContext());
            Settings.System.putIntForUser(CalculatorApplication.getStoredAppContext().getContentResolver(),
                    "alpha_adjust", 1, CompatUtils.getCurrentUserId());
        }
    }

    /**
     * 方法名：setSwitchSimpleVisible
     * 描述 :简易模式switch的UI控制，根据配置区分多窗已经模式属性等
     * @param isVisible :可见或隐藏
     * @see Calculator#setSwitchSimpleVisible(boolean)
     */
    public void setSwitchSimpleVisible(boolean isVisible) {
        // mIsShowSimple records the requested state, not the effective one. With isVisible true on
        // a compact layout, the item stays hidden but true is saved, so it can reappear when the
        // layout allows. In the zoom-density case (aspect type other than 3), the item is hidden
        // and the flag is left unchanged.
        if (null != mSimpleCalculatorMenuItem) {
            LogUtils.debug(TAG , "setSwitchSimpleCalculatorVisible isVisible=" + isVisible);
            boolean isSplitEnable = LayoutUtils.isLayoutSplit(mContext);
            if (FeatureFlags.shouldApplyZoomDensity(mContext) && FeatureFlags.getAspectType(mContext) != 3) {
                mSimpleCalculatorMenuItem.setVisible(false);
                return;
            }
            mSimpleCalculatorMenuItem.setVisible(isVisible && !FeatureFlags.isCompact(mContext) && !isSplitEnable);
            mIsShowSimple = isVisible;
        }
    }

    /**
     * 方法名：setSwitchScienceVisible
     * 描述 :科学模式switch的UI控制，根据配置区分多窗已经模式属性等
     * @param isVisible :可见或隐藏
     * @see Calculator#setSwitchScienceVisible(boolean)
     */
    public void setSwitchScienceVisible(boolean isVisible) {
        // Same rules as setSwitchSimpleVisible, applied to the science item and mIsShowScience.
        if (null != mScienceCalculatorMenuItem) {
            boolean isSplitEnable = LayoutUtils.isLayoutSplit(mContext);
            LogUtils.debug(TAG , "setSwitchScienceCalculatorVisible visible = " + isVisible + "   " + isSplitEnable);
            if (FeatureFlags.shouldApplyZoomDensity(mContext) && FeatureFlags.getAspectType(mContext) != 3) {
                mScienceCalculatorMenuItem.setVisible(false);
                return;
            }
            mScienceCalculatorMenuItem.setVisible(isVisible && !FeatureFlags.isCompact(mContext) && !isSplitEnable);
            mIsShowScience = isVisible;
        }
    }

    /**
     * 方法名：updateToolbarActions
     * 描述 :设置toolbar按钮action属性
     * @see Calculator#updateToolbarActions()
     */
    public final void updateToolbarActions() {
        // Requires mHistoryToggleItem and mSetting from onCreateOptionsMenu. With showToolbarItems
        // true, both items are pinned on the bar; with false, they move to the overflow and are
        // hidden.
        if (showToolbarItems) {
            mHistoryToggleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mSetting.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mHistoryToggleItem.setVisible(true);
            mSetting.setVisible(true);
        } else {
            mHistoryToggleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            mSetting.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            mHistoryToggleItem.setVisible(false);
            mSetting.setVisible(false);
        }
    }

    /**
     * 方法名：configureActionBar
     * 描述 :根据参数fromScreen配置toolbar上的home按钮的属性
     * @param actionBar actionbar
     * @param fromScreen 启动来源是否为 mFromScreen
     * @see Calculator#configureActionBar(ActionBar, boolean)
     */
    public final void configureActionBar(ActionBar actionBar, boolean fromScreen) {
        // From the screen entry, the home button is removed. Otherwise it becomes the float window
        // button, which onSingleClick sends to startZoom.
        if (fromScreen) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.open_float_window);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.open_float_window);
        }
    }

    /**
     * 方法名：syncActionBar
     * 描述 :toolbar的icon控制设置
     * @see Calculator#syncActionBar()
     */
    public final void syncActionBar() {
        // Decides the home button for the main view, and the order matters. A zoom-capable app on
        // a multi-window layout outside multi-window mode loses the button and returns. With
        // history open, it returns before configureActionBar, so the back arrow set by
        // showHistoryToolbar is kept. Only otherwise is the float window button set and the zoom
        // items hidden.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;

        boolean historyOpen = isHistoryOpen();
        // onRestart sets comeFrom from the intent when the screen is locked and clears it
        // otherwise.
        boolean fromScreen = "mFromScreen".equals(comeFrom);
        if (fromScreen && !historyOpen) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // uid / 100000 即当前 userId
        if (OplusZoomWindowManager.getInstance().isSupportZoomMode(mContext.getPackageName(),
                Os.geteuid() / 100000, mContext.getPackageName(), new Bundle())) {
            if (WindowUtils.isMultiWindowLayout(mContext, WindowUtils.isFoldedNotMultiWindow(mContext))
                    && !isInMultiWindowMode() && !historyOpen) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                return;
            }
        }

        if (mIsOpenHistory) return;
        configureActionBar(actionBar, fromScreen);
        hideMenuItems();
    }

    /**
     * 方法名：setTitleBarVisibility
     * 描述 :设置表单的显示或隐藏属性
     * @param visibility
     * @see Calculator#setTitleBarVisibility(int)
     */
    public void setTitleBarVisibility(int visibility) {
        if (null != mTabViewLayout) {
            mTabViewLayout.setVisibility(visibility);
        }
    }

    public final void openFenteTo() {
        StatisticsUtils.logMoreFunctionClick(mContext, 1);
        Intent fenteToIntent = new Intent(this, FenteToActivity.class);
        startActivity(fenteToIntent);
    }

    /**
     * Opens settings as a flexible-window activity when supported. The position extra is 2 for
     * left-to-right layouts and 1 for right-to-left. Any exception or error from that path,
     * including Errors caught by the Throwable branch, falls back to a plain startActivity.
     */
    public final void openSettings() {
        Intent mainIntent = new Intent(Calculator.this, SettingActivity.class);
        try {
            if (WindowUtils.isSupportFlexFlexibleWindow()) {
                ActivityOptions options = ActivityOptions.makeBasic();
                Bundle extraBundle = new Bundle();
                extraBundle.putBoolean("androidx.activity.StartFlexibleActivity", true);
                extraBundle.putBoolean("androidx.activity.FlexibleDescendant", false);
                extraBundle.putInt("androidx.activity.FlexiblePosition", !WindowUtils.isRtlLayout() ? 2 : 1);
                startActivity(mainIntent, FlexibleWindowManager.getInstance().setExtraBundle(options, extraBundle));
            } else {
                startActivity(mainIntent);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, " start SettingActivity exception " + e.getMessage());
            startActivity(mainIntent);
        } catch (Throwable t) {
            LogUtils.error(TAG, "  start SettingActivity Throwable " + t.getMessage());
            startActivity(mainIntent);
        }
    }

    /**
     * 方法名：startSystemZoom
     * 描述 :窗口模式映射系统的小窗已经卡片模式，并处理进入操作
     * @see Calculator#startSystemZoom()
     */
    public final void startSystemZoom() {
        // Called from onStop after startZoom finished the task. It clears mIsZoomRestart first so
        // a later stop does not relaunch again, then starts this activity single-top with
        // windowing mode 100 in the options bundle.
        LogUtils.debug(TAG, "startSystemZoom");
        mIsZoomRestart = false;
        StatisticsUtils.logFloatWindowSwitch(mContext, 1);
        Intent intent = new Intent();
        intent.setClass(mContext, Calculator.class);
        Bundle options = new Bundle();
        options.putInt("android.activity.windowingMode", 100);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent, options);
    }

    /**
     * Entry point for the toolbar home button outside history. On car displays it only shows a
     * toast. With zoom support, it toggles the flexible window unless on a multi-window layout
     * outside multi-window mode. If toggling fails, the task is finished without animation and
     * mIsZoomRestart makes onStop relaunch in system zoom. Without zoom support, the fragment
     * saves its expression, and the float window opens only if overlay permission is already held.
     */
    public final void startZoom() {
        Display display = getDisplay();
        if (display != null && "Mirage_car_display".equals(display.getName())) {
            //车机不支持多窗弹出时toast提示用户
            WindowUtils.makeCustomToast(this, this.getString(R.string.car_not_show_zoom)).show();
            return;
        }
        if (ZoomWindowUtils.isZoomSupported()) {
            LogUtils.debug(TAG, "onStartZoom isSupportZoomWindowMode is true");
            if (!WindowUtils.isMultiWindowLayout(mContext, FeatureFlags.isFoldedNotMultiWindow(mContext)) || isInMultiWindowMode()) {
                boolean canToggle = WindowUtils.toggleFlexibleWindow(this);
                if (!canToggle) {
                    finishAndRemoveTask();
                    overridePendingTransition(0, 0);
                    mIsZoomRestart = true;
                } else {
                    mIsZoomRestart = false;
                }
            }
        } else {
            LogUtils.debug(TAG, "onStartZoom  isSupportZoomWindowMode is false, startFloatWindowServer");
            mCalculatorFragment.saveExpression("onClick item_show_float_window saveExpr");
            if (FloatPermissionManager.getInstance().ensurePermission(mContext)) {
                StatisticsUtils.logFloatWindowSwitch(mContext, 1);
                FloatWindowServiceController.getInstance().showFloatWindow(mContext, isInMultiWindowMode());
            }
        }
    }

    public final void hideMenuItems() {
        if (this.mZoomItem != null) {
            this.mZoomItem.setVisible(false);
        }
        if (this.mZoomHistoryItem != null) {
            this.mZoomHistoryItem.setVisible(false);
        }
    }
    
    public boolean isHistoryOpen(){
        return this.mIsOpenHistory;
    }

    /**
     * Applies display density before building the dialog and anchors it to the history delete
     * item's view. Its negative button is tinted with the theme's primary color attribute, and
     * clicks go to onClearHistoryClick.
     */
    public final void showClearHistoryDialog() {
        if (isFinishing()) return;

        WindowUtils.applyDisplayDensity(this);
        this.mAlertDialog = ClearHistoryDialog.Companion.show(this, findViewById(R.id.item_history_delete),
                (di, i) -> onClearHistoryClick(di, i));
        this.mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(COUIContextUtil.getAttrColor(this.mContext, com.garberex.appcompat.R.attr.couiColorPrimary));
    }

    /**
     * 描述 :清除历史记录弹框存在时，dismiss为true则关闭，否则将其放到底部
     * @param dismiss 是否关闭弹框
     */
    public void updateClearHistoryDialog(boolean dismiss) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            if (dismiss) {
                mAlertDialog.dismiss();
            } else {
                mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
            }
        }
    }

    /**
     * Uses the DialogInterface button codes. -3 (BUTTON_NEUTRAL) clears the records and toggles
     * the history state. -2 (BUTTON_NEGATIVE) dismisses the dialog. Any other value is ignored.
     */
    public final void onClearHistoryClick(DialogInterface dialogInterface, int i) {
        if (i != -3) {
            if (i == -2) {
                dialogInterface.dismiss();
            }
        } else {
            if (null != this.mCalculatorFragment) {
                this.mCalculatorFragment.clearHistoryRecords();
                updateHistoryState();
            }
        }
    }

    /**
     * 方法名：updateHistoryState
     * 描述 :更改activity的页面大状态，页面的所有组件的可见性也基于此来进行修改
     * @see Calculator#updateHistoryState()
     */
    public final void updateHistoryState() {
        // The fragment's onClickHistoryToggle reports the new state. 0 means history closed: the
        // flag is cleared, the back callback unregistered and the main action bar restored. 1
        // means opened: the callback is registered at default priority. Any other result changes
        // nothing here.
        if (mCalculatorFragment != null) {
            switch (mCalculatorFragment.onClickHistoryToggle()) {
                case 0:
                    mIsOpenHistory = false;
                    getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mBackCallback);
                    syncActionBar();
                    break;
                case 1:
                    mIsOpenHistory = true;
                    getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, mBackCallback);
                    break;
            }
        }
    }
    
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events with a fragment present go through the calculator key mapping, and
        // its result is returned as is. Other events take the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mCalculatorFragment != null) {
                return KeyDispatchUtils.dispatchCalculatorKeyEvent(1, event, this, mCalculatorFragment, this);
            }
        } else {
            LogUtils.debug(TAG, "dispatchKeyEvent action=" + event.getAction() + ",code = " + event.getKeyCode());
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Used by onCreate and onNewIntent. A missing intent or missing extras leave mFloatWindowState
     * unchanged. Otherwise dispatch_param (default 0) replaces it, and a value of 2 asks for
     * overlay permission at once, with onResume finishing the request.
     */
    public final void handleIntentDispatch(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        mFloatWindowState = bundle.getInt("dispatch_param", 0);
        if(mFloatWindowState == 2) {
            FloatPermissionManager.getInstance().ensurePermission(this);
        }
    }

    /**
     * 方法名：initToolbarListeners
     * 描述 :配置toolbar按钮监听
     * @see Calculator#initToolbarListeners()
     */
    public final void initToolbarListeners() {
        // Acts only without system alpha adjustment. Both zoom items then show the seek bar in
        // place of the toolbar and schedule mHideRunnable. Returning false leaves the click
        // unconsumed, so normal options-item handling still runs.
        if (!FeatureFlags2.isSystemAlphaAdjust()) {
            updateToolbarState();
            LogUtils.debug(TAG, "initToolbar()");
            initSeekBar();
            if (this.mZoomItem != null) {
                this.mZoomItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mToolbar.setVisibility(View.GONE);
                        mDefaultSeekBarLayout.setVisibility(View.VISIBLE);
                        mDefaultSeekBar.setEnabled(true);
                        mDefaultSeekBar.setVisibility(View.VISIBLE);
                        mDefaultSeekBarLayout.postDelayed(mHideRunnable, 2000L);
                        return false;
                    }
                });
            }
            if (this.mZoomHistoryItem != null) {
                this.mZoomHistoryItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mToolbar.setVisibility(View.GONE);
                        mDefaultSeekBarLayout.setVisibility(View.VISIBLE);
                        mDefaultSeekBar.setEnabled(true);
                        mDefaultSeekBar.setVisibility(View.VISIBLE);
                        mDefaultSeekBarLayout.postDelayed(mHideRunnable, 2000L);
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent comes first, so later getIntent calls, such as onRestart's comeFrom lookup,
        // see the new intent.
        setIntent(intent);
        super.onNewIntent(intent);
        handleIntentDispatch(intent);
        LogUtils.debug(TAG, " onNewIntent ");
        if (mCalculatorFragment != null) {
            mCalculatorFragment.handleSearchIntent();
        }
    }

    /**
     * 方法名：showHistoryToolbar
     * 描述 :展示历史记录的toolbar
     * @see Calculator#showHistoryToolbar()
     */
    public void showHistoryToolbar() {
        // Switches to the history group and shows the history title left-aligned. The home button
        // becomes a back arrow, which onSingleClick treats as close-history.
        setMenuGroupVisibility(false);
        this.mToolbar.setTitle(R.string.history_records);
        this.mToolbar.setIsTitleCenterStyle(false);
        this.mToolbar.setTitleMarginStart(0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.coui_back_arrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.close_history);
        }
    }

    /**
     * 方法名：showMainToolbar
     * 描述 :展示计算界面模式的的toolbar
     * @see Calculator#showMainToolbar()
     */
    public void showMainToolbar() {
        // Chooses where history and settings sit. Compact and 9:1 split layouts show them on the
        // bar with zero title margins. Full-screen phone layouts show them with the table margin
        // dimension on both sides. All other layouts hide them. syncActionBar then sets the home
        // button.
        if (FeatureFlags.isCompact(mContext)|| FeatureFlags.isPadNineToOneSplit(mContext)) {
            showToolbarItems = true;
            mToolbar.setTitleMarginStart(0);
            mToolbar.setTitleMarginEnd(0);
        } else if (FeatureFlags.isFullScreenPhone(mContext)) {
            showToolbarItems = true;
            mToolbar.setTitleMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.table_toolbar_menu_start_and_end_margin));
            mToolbar.setTitleMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.table_toolbar_menu_start_and_end_margin));
        } else {
            showToolbarItems = false;
            mToolbar.setTitleMarginStart(0);
            mToolbar.setTitleMarginEnd(0);
        }
        setMenuGroupVisibility(true);
        this.mToolbar.setTitle("");
        this.mToolbar.setIsTitleCenterStyle(false);
        syncActionBar();
    }

    /**
     * Shows exactly one of the main and history-clear groups. Without system alpha adjustment,
     * only the zoom item for the current view is set from the transparency setting; the other
     * keeps its previous visibility. updateToolbarActions runs only once the menu items exist.
     */
    public final void setMenuGroupVisibility(Boolean isShowMain) {
        if (null != mHistoryToggleItem) {
            updateToolbarActions();
        }
        this.mToolbar.getMenu().setGroupVisible(R.id.group_main_menu, isShowMain);
        this.mToolbar.getMenu().setGroupVisible(R.id.group_history_clear, !isShowMain);
        if (FeatureFlags2.isSystemAlphaAdjust()) {
            if (null != this.mZoomItem) {
                this.mZoomItem.setVisible(false);
            }
            if (null != this.mZoomHistoryItem) {
                this.mZoomHistoryItem.setVisible(false);
            }
        } else {
            boolean shouldShowZoomTransparency = SettingUtils.shouldShowZoomTransparencyIcon(this);
            if (isShowMain) {
                if (null != this.mZoomItem) {
                    this.mZoomItem.setVisible(shouldShowZoomTransparency);
                }
            }
            if (!isShowMain) {
                if (null != this.mZoomHistoryItem) {
                    this.mZoomHistoryItem.setVisible(shouldShowZoomTransparency);
                }
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has looked up mZoomItem, or when system alpha
     * adjustment is supported. Otherwise it shows the toolbar and, if the transparency icon is
     * enabled, the zoom item matching the current view. It then reapplies the window alpha and
     * hides the seek bar. mZoomHistoryItem is looked up together with mZoomItem.
     */
    private void updateToolbarState() {
        if (this.mZoomItem == null) return;
        if (FeatureFlags2.isSystemAlphaAdjust()) return;

        mToolbar.setVisibility(View.VISIBLE);
        boolean showZoomTransparency = SettingUtils.shouldShowZoomTransparencyIcon(this);
        if (showZoomTransparency) {
            this.mZoomItem.setVisible(!this.mIsOpenHistory);
            this.mZoomHistoryItem.setVisible(this.mIsOpenHistory);
        } else {
            this.mZoomItem.setVisible(false);
            this.mZoomHistoryItem.setVisible(false);
        }
        updateWindowAlpha();
        this.mDefaultSeekBarLayout.setVisibility(View.GONE);
    }

    /**
     * Starts from the stored transparency size. Each change maps progress to an alpha with
     * getZoomScale, stores the progress and applies the alpha at once. Touching the bar cancels
     * the pending hide. Releasing it restores the zoom items (both hidden when the icon is off or
     * the screen height is small) and swaps the bar for the toolbar immediately.
     */
    public final void initSeekBar() {
        mDefaultSeekBar.setProgress(SettingUtils.getZoomTransparencySize(this));
        mDefaultSeekBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                float alpha = SettingUtils.getZoomScale(progress);
                SettingUtils.setZoomTransparencySize(mContext, progress);
                setAlphaWithBar(alpha, mDefaultSeekBar);
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
                LogUtils.debug(TAG, "onStartTrackingTouch");
                mDefaultSeekBarLayout.removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                LogUtils.debug(TAG, "onStopTrackingTouch");
                boolean isZoomTransparency = SettingUtils.shouldShowZoomTransparencyIcon(mContext);
                Configuration configuration = Calculator.this.getResources().getConfiguration();
                if (!isZoomTransparency || WindowUtils.isScreenHeightSmall(Calculator.this)) {
                    mZoomItem.setVisible(false);
                    mZoomHistoryItem.setVisible(false);
                } else {
                    mZoomItem.setVisible(!isHistoryOpen());
                    mZoomHistoryItem.setVisible(isHistoryOpen());
                }
                if (mDefaultSeekBarLayout != null) {
                    mDefaultSeekBarLayout.setVisibility(View.GONE);
                }
                mToolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    public boolean isOpenScienceCalculator() {
        return this.mIsOpenScienceCalculator;
    }

    /**
     * getRealSize includes areas covered by system bars, so the log shows the full panel size, for
     * example 1080x2400.
     */
    public final void logResolution() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getRealSize(outSize);
        String resolution = outSize.x + "x" + outSize.y;
        Log.i(TAG, "resolution: " + resolution);
    }

    /**
     * 方法名：onMultiWindowModeChanged
     * 描述 :退出多窗模式时,同步toolbar上的组件
     * @see Calculator#onMultiWindowModeChanged(boolean)
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Only leaving multi-window mode resyncs the action bar; entering it keeps the current
        // bar.
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (!isInMultiWindowMode) {
            syncActionBar();
        }
    }

    /**
     * 方法名：onConfigurationChanged
     * 描述 :屏幕配置改变时,更新toolbar及简易/科学模式的菜单
     * @see Calculator#onConfigurationChanged(Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The fragment is notified directly only in multi-window mode. On full-screen phone
        // layouts with history closed, the mode items are reset as a pair from
        // mIsOpenScienceCalculator. Science closed gives simple hidden and science shown; science
        // open gives the reverse. With history open, both are left as they were.
        super.onConfigurationChanged(newConfig);
        LogUtils.debug(TAG, "onConfigurationChanged");
        updateToolbarState();
        if (isInMultiWindowMode()) {
            mCalculatorFragment.onConfigurationChanged(newConfig);
        }
        if (FeatureFlags.isFullScreenPhone(mContext)) {
            LogUtils.debug(TAG, "onConfigurationChanged mIsOpenScienceCalculator=" + mIsOpenScienceCalculator + " mIsOpenHistory="
                    + mIsOpenHistory);
            if (!mIsOpenScienceCalculator && !mIsOpenHistory) {
                setSwitchSimpleVisible(false);
                setSwitchScienceVisible(true);
            }
            if (mIsOpenScienceCalculator && !mIsOpenHistory) {
                setSwitchSimpleVisible(true);
                setSwitchScienceVisible(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the local close action to any receiver registered for it whenever this screen
        // resumes.
        LocalBroadcastManager.getInstance(CalculatorApplication.getStoredAppContext()).sendBroadcast(new Intent("oplus.intent.action.CLOSE_DISPATCHER_ACTIVITY"));
        LogUtils.debug(TAG, "onResume sendBroadcast ColseBroadcast");
        // The frame is shown and privacy dialogs dismissed when first-enter tips were already
        // handled or the dialog no longer needs a prompt. The preference defaults to true, which
        // covers a first launch.
        boolean isFirstEnterTips = PreferenceUtils.getBooleanPreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", true);
        if (null != mPrivacyDialog && (!isFirstEnterTips || !mPrivacyDialog.needsPrivacyPrompt())) {
            mFrameView.setVisibility(View.VISIBLE);
            mPrivacyDialog.dismissDialogs();
        }
        StatisticsSdk.onResumePage(this);
        // Completes a permission request started by handleIntentDispatch or the privacy callback.
        // Once overlay permission is held, the float window opens and the state returns to 0.
        if(mFloatWindowState == 2 && !WindowUtils.isDisabledFeature() && FloatPermissionManager.getInstance().hasOverlayPermission(this)) {
            LogUtils.debug(TAG, "onResume startFloatWindowServer");
            FloatWindowServiceController.getInstance().showFloatWindow(mContext, isInMultiWindowMode());
            mFloatWindowState = 0;
        }

        // The orientation listener is enabled only when the sensor can report orientation, and
        // disabled otherwise.
        if(mOrientationListener != null) {
            if(mOrientationListener.canDetectOrientation()) {
                LogUtils.debug(TAG, "onOrientationChanged can DetectOrientation");
                mOrientationListener.enable();
            } else {
                LogUtils.debug(TAG, "onOrientationChanged can no DetectOrientation");
                mOrientationListener.disable();
            }
        }
    }

    /**
     * 方法名：onPause
     * 描述 :activity的pause生命周期的处理
     * @see Calculator#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        StatisticsSdk.onPausePage(this);

        // The orientation listener is disabled here only on full-screen phone layouts.
        if(FeatureFlags.isFullScreenPhone(mContext) && mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onStop() {
        // Unregistering here balances the registration in onCreate or onRestart. A pending zoom
        // restart launches before super.onStop. The fragment state is then captured into
        // sSavedState, which a home-key finish keeps for the next onCreate.
        if (mHomeReceiver != null) {
            unregisterReceiver(mHomeReceiver);
        }
        if (mIsZoomRestart) {
            startSystemZoom();
        }
        super.onStop();
        saveFragmentState();
    }

    /**
     * 方法名：onSaveInstanceState
     * 描述 :保存状态,在各种生命周期状态变化时也可保存之,各种标志属性赋值给instanceState的bundleBase map
     * @param s Save activity's data when Activity will not be destroyed normally like activity pause,stop and so on
     * @see Calculator#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle s) {
        // Flags are written only when they differ from the defaults read in onCreate: history
        // closed, science closed, simple item hidden, science item shown. An absent key therefore
        // restores the default.
        if (this.mIsOpenHistory) {
            s.putBoolean("OPEN_HISTROY_KEY", true);
        }
        if (this.mIsOpenScienceCalculator) {
            s.putBoolean("OPEN_SCIENCE_CALCULATOR_KEY", true);
        }
        // Carries the inverse-mode flag over from the static bundle, so it survives a system
        // recreation.
        if (getSavedState() != null) {
            s.putBoolean("Calculator_inverse_mode", getSavedState().getBoolean("Calculator_inverse_mode", false));
        }
        s.putBoolean("OPEN_SCIENCE_CALCULATOR_KEY_CONTINUE", this.mScienceViewContinue);
        LogUtils.debug(TAG, "onSaveInstanceState mIsOpenHistory=" + this.mIsOpenHistory + ",mIsOpenScienceCalculator=" + this.mIsOpenScienceCalculator);
        if (mIsShowSimple) {
            s.putBoolean("SIMPLE_MENU_ITEM_VISIBLE", true);
        }
        if (!mIsShowScience) {
            s.putBoolean("SCIENCE_MENU_ITEM_VISIBLE", false);
        }
        // Zoom state is recomputed on every save. Full-screen phone layouts keep 0 and store the
        // orientation instead. Otherwise multi-window mode gives 1, and a multi-window layout
        // gives 3 when isFoldedNotMultiWindow holds, else 2.
        mCurrentZoomState = 0;
        if (FeatureFlags.isFullScreenPhone(mContext)) {
            //平板只记录旋转的方向
            s.putInt("SCREEN_ORIENTATION_ENUM", mCurrentScreenOrientation);
            s.putBoolean("SCREEN_IS_FORCE_ORIENTATION", mForceOrientation);
        } else if (isInMultiWindowMode()) {
            mCurrentZoomState = 1;
        } else if (WindowUtils.isMultiWindowLayout(this, FeatureFlags.isFoldedNotMultiWindow(mContext))) {
            if (FeatureFlags.isFoldedNotMultiWindow(mContext)) {
                mCurrentZoomState = 3;
            } else {
                mCurrentZoomState = 2;
            }
        }
        super.onSaveInstanceState(s);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // FLAG_ALT_FOCUSABLE_IM is held only while the window has focus and removed when it loses
        // focus.
        if (hasFocus) {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public void setScienceContinue(boolean isContinue) {
        this.mScienceViewContinue = isContinue;
    }

    public void setLandscapeMode(boolean isLandscape) {
        this.mIsLandscapeMode = isLandscape;
    }

    public void setOperatorPressed(boolean isPressed) {
        this.mIsOperatorPressed = isPressed;
    }

    @Override
    public void onDestroy() {
        // The static bundle is cleared unless a home-key finish set the keep flag; in that case
        // the next onCreate consumes it.
        if (!sIsShouldSaveStateWhenRecreate) {
            setSavedState(null);
        }
        // onStop has already unregistered the receiver. Nulling it makes the null checks in
        // onCreate and onRestart skip registration afterwards.
        this.mHomeReceiver = null;
        if(null != this.mPrivacyDialog) {
            this.mPrivacyDialog.dismissDialogs();
        }
        if (this.mToolbar != null) {
            this.mToolbar.dismissPopupMenus();
        }
        if(mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        // Balances addActivity from onCreate.
        FloatWindowServiceController.getInstance().removeActivity(this);
        if (mDefaultSeekBarLayout != null) {
            mDefaultSeekBarLayout.removeCallbacks(mHideRunnable);
        }
        DisplayCutoutHelper.clearInsetsListener(mFrameView);
        super.onDestroy();
    }

    @Override public void onRestart() {
        // Reapplies density, then decides comeFrom: an unlocked screen clears it, and a locked one
        // takes comeFrom from the intent if present. syncActionBar and updateToolbarState run
        // before super.onRestart, and the seek bar progress is refreshed from storage.
        LogUtils.debug(TAG, " onRestart ");
        WindowUtils.applyDisplayDensity(this);
        if (!WindowUtils.isScreenLocked(this)) {
            LogUtils.debug(TAG, "isScreenON");
            comeFrom = "";
        } else {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("comeFrom")) {
                comeFrom = getIntent().getStringExtra("comeFrom");
            }
        }
        syncActionBar();
        updateToolbarState();
        if (mDefaultSeekBar != null) {
            mDefaultSeekBar.setProgress(SettingUtils.getZoomTransparencySize(this));
        }
        super.onRestart();
        // Re-registers the home receiver that onStop removed.
        if (mHomeReceiver != null) {
            registerReceiver(mHomeReceiver, mHomeFilter, RECEIVER_NOT_EXPORTED);
        }

        // Compares the zoom state recorded in onSaveInstanceState with the current layout.
        // Example: state 2 with a multi-window layout and isNightMode false gives 2 && !(true &&
        // true) = false, so the layout matches. State 2 without a multi-window layout gives true.
        Fragment target = mCalculatorFragment;
        if (target != null && target.isAdded()) {
            boolean isMultiZoom = false;
            if (mCurrentZoomState == 0 && !isInMultiWindowMode()) {
                isMultiZoom = WindowUtils.isMultiWindowLayout(mContext, FeatureFlags.isFoldedNotMultiWindow(mContext));
            } else if (mCurrentZoomState == 1) {
                isMultiZoom = isInMultiWindowMode();
            }

            boolean isNightMode = FeatureFlags.isFoldedNotMultiWindow(mContext);
            isMultiZoom = (mCurrentZoomState == 2
                    && !(WindowUtils.isMultiWindowLayout(mContext, isNightMode) && !isNightMode))
                    || (mCurrentZoomState == 3
                    && !(WindowUtils.isMultiWindowLayout(mContext, isNightMode) && isNightMode));
            LogUtils.debug(TAG, " isZoomChangeScreen=" + isMultiZoom);
        }
    }

    /**
     * Stops fragment animations before the fragment writes its state, then stores the bundle
     * statically. With no fragment, an empty bundle still replaces the previous one.
     */
    public final void saveFragmentState() {
        final CalculatorFragment fragment = (CalculatorFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_view);
        Bundle bundle = new Bundle();
        if (fragment != null) {
            fragment.cancelAnimations();
            fragment.saveState(bundle);
        }
        setSavedState(bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item is looked up from the toolbar's menu after inflating. The toolbar helpers
        // above depend on these fields being set.
        getMenuInflater().inflate(R.menu.main_activity_menu_new, menu);
        mZoomItem = mToolbar.getMenu().findItem(R.id.item_zoom_transparency);
        mZoomHistoryItem = mToolbar.getMenu().findItem(R.id.item_zoom_transparency_history);
        mHistoryToggleItem = mToolbar.getMenu().findItem(R.id.item_history_toggle);
        mSetting = mToolbar.getMenu().findItem(R.id.item_setting);
        mSimpleCalculatorMenuItem = mToolbar.getMenu().findItem(R.id.item_simple_calculator);
        mScienceCalculatorMenuItem = mToolbar.getMenu().findItem(R.id.item_science_calculator);

        // With history open, the items stay off the bar and the history-clear group shows.
        if(mIsOpenHistory){
            showToolbarItems = false;
            setMenuGroupVisibility(false);
            initToolbarListeners();
        }else{
            final boolean isCompact = FeatureFlags.isCompact(mContext);
            final boolean isWideOrLandscape = FeatureFlags.isMaxFoldScreen(mContext) || FeatureFlags.isPadNineToOneSplit(mContext);
            final boolean isPadLayout = FeatureFlags.isFullScreenPhone(mContext);

            // Example: a tablet on a max fold screen has isWideOrLandscape and isPortraitLocked
            // true, so isLargeLayout is true and the items show on the bar. If it is not a
            // portrait layout, isMarginEnd is true and both mode items are hidden. A non-compact
            // phone with none of these flags keeps the items off the bar and wires the seek bar
            // listeners instead.
            final boolean isPortraitLocked = FeatureFlags.isTabletDevice() && isWideOrLandscape;
            final boolean isLargeLayout = isPadLayout || isPortraitLocked;

            if (!isCompact && !isLargeLayout && !FeatureFlags.isPadNineToOneSplit(mContext)) {
                showToolbarItems = false;
                initToolbarListeners();
            } else {
                showToolbarItems = true;
            }
            setMenuGroupVisibility(true);
            final boolean isMarginEnd = isLargeLayout && !FeatureFlags.isPortraitLayout(mContext);
            // The zoom-density case with an aspect type other than 3 hides both mode items and
            // returns, matching setSwitchSimpleVisible and setSwitchScienceVisible.
            if (FeatureFlags.shouldApplyZoomDensity(mContext) && FeatureFlags.getAspectType(mContext) != 3) {
                this.mSimpleCalculatorMenuItem.setVisible(false);
                this.mScienceCalculatorMenuItem.setVisible(false);
                return true;
            }

            this.mSimpleCalculatorMenuItem.setVisible(mIsShowSimple && !isCompact && !isMarginEnd);
            this.mScienceCalculatorMenuItem.setVisible(mIsShowScience && !isCompact && !isMarginEnd);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clicks go to mOnToolbarMenuClickListener and then to the default handling. The returned
        // value is the superclass's.
        mOnToolbarMenuClickListener.dispatchItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    public static Bundle getSavedState() {
        return sSavedState;
    }
}
