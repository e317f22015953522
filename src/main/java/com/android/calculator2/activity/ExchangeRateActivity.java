/*
 * Runs a two-currency converter screen. It inflates a layout variant for the current window mode,
 * restores currencies and amounts from SharedPreferences, the saved bundle or the launch intent,
 * and reads rates from CurrencyDao off the UI thread before posting display updates back. Fresh
 * rates come through RequestQueue and are answered either to the activity, whose mRequestStarted,
 * mResponsePending and mDataLoaded flags order the response against the data-loaded event, or to a
 * quieter CurrencyDataCallback. Text watchers convert the focused amount field into the other
 * using mSrcRate or mDstRate. Window and configuration changes save state, clear mRateContent and
 * rerun initView.
 */
package com.android.calculator2.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.calculator2.data.bean.Currency;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.ColorAdjustSizeEditText;
import com.android.calculator2.ui.widget.ColorDisplay;
import com.android.calculator2.ui.widget.ConvertGrid;
import com.android.calculator2.ui.widget.InterceptFrameLayout;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.emptyview.COUIEmptyStateView;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.reddot.COUIRedDotFrameLayout;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.snackbar.COUISnackBar;
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import config.ServerConfig;

import database.CurrencyDao;

import app.floatwindow.FloatPermissionManager;
import app.floatwindow.FloatWindowServiceController;

import app.fenteto.ExchangeRateData;

import panel.ConvertPanelFragment;
import panel.CurrencyConvertFragment;

import refresh.PullRefreshLayout;

import request.RateCallback;
import request.RateRequest;
import request.RateResponse;
import request.RequestQueue;

import sau.SauUpdater;

import saucore.UpdateAgent;

import app.util.ActivityStack;
import app.util.AssistantScreenChecker;
import app.util.CurrencyQuery;
import app.util.DensityUtils;
import app.util.DisplayCutoutHelper;
import app.util.FeatureFlags;
import app.util.FeatureFlags2;
import app.util.HandlerThreadManager;
import app.util.KeyDispatchUtils;
import app.util.KeypadClickListener;
import app.util.LayoutUtils;
import app.util.LocaleSeparators;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.PreferenceUtils;
import app.util.PrivacyPolicyDialog;
import util.ProductFeatures;
import app.util.ResultCalculator;
import app.util.SettingUtils;
import app.util.StatisticsUtils;
import app.util.WindowUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

/**
 * Receives request lifecycle callbacks as a RateCallback whenever it passes itself to
 * sendRateRequest. It is also passed to KeyDispatchUtils as the KeyEventHandler, whose
 * handleKeyEvent goes straight to the superclass dispatch.
 */
public class ExchangeRateActivity extends BaseActivity implements RateCallback,
        KeyDispatchUtils.KeyEventHandler {
    private static final String TAG = "ExchangeRateActivity";

    /**
     * True when getLastUpdateTime returned empty at the last check. While it is set and no
     * response has arrived, showRateText shows the refreshing tip instead of the text it was
     * given.
     */
    public boolean mUpdateTimeEmpty;
    /**
     * Set in onRateResponse and not cleared anywhere in this class. Together with mUpdateTimeEmpty
     * it decides whether showRateText still shows the refreshing tip.
     */
    public boolean mRateResponded;
    public PullRefreshLayout mRefreshLayout;
    /**
     * Created in each initView and cleared in onDestroy. It is the request callback when a last
     * update time already exists, and GetDataTask uses it when no local rates are found.
     */
    public CurrencyDataCallback mCurrencyCallback;
    /**
     * The currency picker currently shown. Each showChooseCurrencySheet call replaces it, and
     * initConvertViews recovers it by tag after the fragment manager restores it.
     */
    public COUIBottomSheetDialogFragment mBottomSheetFragment;
    public CurrencyItemClickHandler mCurrencyItemClickHandler;
    public PrivacyPolicyDialog mPrivacyDialog;
    public SauUpdater mSauUpdater;
    public KeypadClickListener mKeypadClickListener;
    public ColorAdjustSizeEditText mCurrencySrcEditText;
    /**
     * The keypad container. setupInputBoard makes it INVISIBLE, and initPrivacyDialog or the
     * privacy consent callback makes it visible again.
     */
    public LinearLayout mConverGrid;
    public ColorAdjustSizeEditText mCurrencyDstEditText;
    public Toast mCopiedToast;
    public TextView mRateUpdateTextView;
    public ConstraintLayout mRefreshHeader;
    /**
     * An ActivityHandler created in onCreate on the main thread, so runnables posted to it run on
     * the UI thread. onDestroy drops any runnables still pending.
     */
    public Handler mHandler;
    public LinearLayout mCurrencyDstNameLayout;
    public Resources mResources;
    public ConstraintLayout mSwapBtnLayout;
    public COUIButton mSwapBtn;
    /**
     * The "exchange_rate_sp" preferences that saveStates writes: currency names, the update-time
     * text, amounts and focus flags.
     */
    public SharedPreferences mSharedPreferences;
    public RelativeLayout mContentView;
    /**
     * Source currency model whose name drives rate requests and conversions. initData creates it
     * once; background lookups from CurrencyQuery later replace it.
     */
    public Currency mCurrencySrc;
    public COUIEmptyStateView mNetworkErrorView;
    /**
     * Destination counterpart of mCurrencySrc, created and replaced in the same places.
     */
    public Currency mCurrencyDst;
    public ScrollView mServiceErrorView;
    /**
     * Mobile country code taken from the first SIM slot that has a value, then the second, then
     * the stored "default_mcc" preference with "460" as its fallback. isMccChanged compares it
     * with the value saveStates wrote.
     */
    public String mDefaultMcc;
    public ScrollView mLoadingView;
    /**
     * Message from the last rate response. onDataLoaded shows it when it is non-empty, and
     * clearRequestState resets it to null.
     */
    public String mServerTip;
    public TextView tv_again;
    /**
     * Format string with one argument, the text from getLastUpdateTime, used for the update-time
     * line.
     */
    public String mRateUpdateTipFormat;
    public LinearLayout mChooseSrcLayout;
    /**
     * Name of the currency that CurrencyQuery returns for mDefaultMcc. refreshRateData and
     * GetDataTask set it when the DAO has a currency for that MCC.
     */
    public String mMccCurrencyName;
    public LinearLayout mChooseDstLayout;
    /**
     * Name of the currency for the device MCC, filled lazily on the background thread.
     * shouldShowLocation compares currencies against it, and it is passed to the picker.
     */
    public String mLocalCurrencyName;
    public ImageView mFlagDst;
    public String mRegionCode;
    public ImageView mFlagSrc;
    /**
     * Persisted source currency name, kept apart from mCurrencySrc. It comes from preferences or
     * the intent and is used to look the Currency up again.
     */
    public String mCurrencyNameSrc;
    public TextView mCurrencySrcCurrencyName;
    /**
     * Destination counterpart of mCurrencyNameSrc.
     */
    public String mCurrencyNameDst;
    public TextView mCurrencyDstCurrencyName;
    /**
     * Text shown in the update-time line while a request is running.
     */
    public String mRefreshingTip;
    public ColorDisplay mDisplayCurrencySrc;
    /**
     * Source amount with grouping separators stripped. It is captured before views are rebuilt or
     * read from the bundle, and bindBoundViews writes it back in formatted form.
     */
    public String mEditTextSrcName;
    public ColorDisplay mDisplayCurrencyDst;
    /**
     * Destination counterpart of mEditTextSrcName.
     */
    public String mEditTextDstName;
    public ImageView mSrcNext;
    /**
     * Source-to-destination rate read from CurrencyDao. The source watcher and
     * updateCurrencyDisplay pass it to convertAmount to fill the destination field.
     */
    public double mSrcRate;
    public ImageView mDstNext;
    /**
     * Destination-to-source rate, used the same way when the destination field is the one being
     * edited.
     */
    public double mDstRate;
    public LinearLayout mRateContent;
    /**
     * Screen width in dp at creation or at the last handled configuration change.
     * onConfigurationChanged and the zoom observer compare against it to skip rebuilds.
     */
    public int mLastScreenWidth;
    public COUIToolbar mToolBar;
    /**
     * Screen height in dp, kept alongside mLastScreenWidth.
     */
    public int mLastScreenHeight;
    public MenuItem mFenteToItem;
    /**
     * Font scale of the last handled configuration. It starts at 0 and only handleConfigChange
     * sets it.
     */
    public float mFontScale;
    public LinearLayout mSeekBarLayout;
    /**
     * Density of the last handled configuration. It also starts at 0 and only handleConfigChange
     * sets it.
     */
    public float mDensityDpi;
    public COUISeekBar mSeekBar;
    /**
     * Set by onRequestStarted. With mResponsePending and mDataLoaded it decides whether
     * onRateResponse or onDataLoaded finishes a refresh, and clearRequestState resets all three.
     */
    public boolean mRequestStarted;
    /**
     * Set by onRateResponse when the response arrives before the data-loaded event. onDataLoaded
     * then posts the server tip and the completion handling.
     */
    public boolean mResponsePending;
    /**
     * Set by onDataLoaded. It lets a later onRateResponse finish the refresh right away instead of
     * marking it pending.
     */
    public boolean mDataLoaded;
    public View mTabView;
    public boolean mNetworkListenerRegistered;
    public ImageView mRefreshIcon;
    /**
     * True while the source field is the one being edited. Its text watcher converts only in this
     * state, and the flag is saved to preferences and to the bundle.
     */
    public boolean mEditFocusSrc;
    public COUISnackBar mSnackBar;
    /**
     * Destination counterpart of mEditFocusSrc. The focus listener sets one of the two flags and
     * clears the other.
     */
    public boolean mEditFocusDst;
    /**
     * Read from "FirstEntryPreferences". onRefreshCompleted shows the red dot on the first
     * suitable refresh, then clears this flag and the stored one.
     */
    public boolean mIsFirstEntry;
    /**
     * Whether a SIM slot supplied the MCC in loadMccAndCurrency, as opposed to preferences.
     */
    public boolean mHasSimMcc;
    /**
     * Opened lazily by loadFirstEntryFlag.
     */
    public SharedPreferences mFirstEntryPreferences;
    /**
     * Taken from the "hide_more_function_menu" intent extra and forwarded to each currency picker.
     */
    public boolean mHideMoreFunctionMenu;
    /**
     * Set by the network receiver when connectivity returns while the error view is visible. While
     * it is set, showRateText does not bring the network error back.
     */
    public boolean mNetworkRecovered;
    /**
     * True when the MCC differs from the saved one, which makes the resume and rebuild paths
     * refresh data. GetDataTask clears it once it has chosen default currencies.
     */
    public boolean mMccChange;
    public COUIRedDotFrameLayout mRedDotLayout;
    /**
     * True from onCreate until GetDataTask finishes its first run. On every later run GetDataTask
     * clears mMccChange at once.
     */
    public boolean mIsFirstLoad;
    /**
     * Window state recorded in onSaveInstanceState: 0 normal, 1 multi-window, 2 multi-window
     * layout. onRestart rebuilds the views when the current state no longer matches.
     */
    public int mOldWindowMode = 0;
    /**
     * True when the activity was created from a saved bundle. handleIntentData then only reapplies
     * the current names and ignores the intent's content.
     */
    public boolean mIsRestored = false;
    /**
     * True for a normal launch, so the first refreshDisplay clears both focus flags and the
     * default amount appears. A restore or a card URI launch clears it, and showCardHintSnackBar
     * requires it.
     */
    public boolean mIsFreshStart = true;
    /**
     * Set after refreshRateData sends its first request, so rebuilds don't send it again; it is
     * saved in and restored from the bundle. showNetworkTip clears it, and while it is set
     * refreshIfNeeded runs GetDataTask regardless of the update time.
     */
    public boolean mFirstEnter = false;
    /**
     * Restored from the bundle and cleared by onNewIntent.
     */
    public boolean mFirstShowDialog = false;
    /**
     * Guard for initRefreshLayout. initView and onDestroy reset it, so each new view tree is set
     * up exactly once.
     */
    public boolean mRefreshLayoutInited = false;
    /**
     * True only for a creation without a saved bundle. The first sendRateRequest then shows the
     * loading view and clears the flag.
     */
    public boolean mIsRefreshing = true;
    /**
     * Read by the privacy consent callback, which acts only when it is 1. The callback then sets 0
     * after showing the float window, or 2 after asking for overlay permission.
     */
    public int mFloatWindowState = 0;
    /**
     * A dimension resource id, not a pixel size, passed to setSuitableTextSize for the update-time
     * line. initToolbarAndViews and setupZoomRefreshHeader choose it per window mode.
     */
    public int zoom_length = com.oneplus.calculator.R.dimen.TD05;
    /**
     * Counts the first two resumes, which are the only ones that call setupLayoutListener.
     */
    public int mResumeCount = 0;
    /**
     * Set by onMultiWindowModeChanged and cleared after a rebuild. The zoom observer uses it to
     * tell a rebuild already under way from one it must start itself.
     */
    public boolean mIsMultiWindowChange = false;
    /**
     * Whether initView ran in zoom window mode. It selects layout branches and blocks the card
     * hint.
     */
    public boolean mIsInZoomWindow = false;
    /**
     * Posted 2000 ms after the transparency menu item is tapped. If the seek bar is still showing,
     * it hides the bar and restores the toolbar. Starting a drag cancels it, and onDestroy removes
     * it.
     */
    public Runnable mHideSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (getSeekBarLayout(ExchangeRateActivity.this) != null
                    && getSeekBarLayout(ExchangeRateActivity.this).getVisibility() != View.GONE) {
                getSeekBarLayout(ExchangeRateActivity.this).setVisibility(View.GONE);
                getToolbar(ExchangeRateActivity.this).setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Registered in onStart and unregistered in onStop. It reacts to connectivity and Wi-Fi
     * broadcasts and also checks any "reason" extra on the intent.
     */
    public BroadcastReceiver mNetworkListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String reason;
                // Any exception while reading the extra is logged, and the reason is then treated
                // as absent.
                try {
                    reason = intent.getStringExtra("reason");
                } catch (Exception err) {
                    LogUtils.debug(TAG, err.toString());
                    reason = null;
                }
                // A "homekey" reason lets the privacy dialog mark its tips, if the dialog is
                // showing.
                if (reason != null && reason.equals("homekey")
                        && getPrivacyDialog(ExchangeRateActivity.this) != null) {
                    getPrivacyDialog(ExchangeRateActivity.this).markTipsIfShowing();
                }
                String action = intent.getAction();
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)
                        || "android.net.wifi.WIFI_STATE_CHANGED".equals(action)
                        || "android.net.wifi.STATE_CHANGE".equals(action)) {
                    String lastUpdateTime = getLastUpdateTimeStatic(ExchangeRateActivity.this);
                    // With a format loaded and no stored update time, the tip is formatted with
                    // the empty time and handed to showRateText, which changes the text only while
                    // offline.
                    if (!TextUtils.isEmpty(getRateUpdateTipFormat(ExchangeRateActivity.this))
                            && TextUtils.isEmpty(lastUpdateTime)) {
                        ExchangeRateActivity activity = ExchangeRateActivity.this;
                        showRateTextStatic(activity,
                                String.format(getRateUpdateTipFormat(activity), lastUpdateTime));
                    }
                }
                // Reset on every broadcast, so it is true only right after the broadcast that
                // restored the connection while the error view was visible.
                setNetworkRecovered(ExchangeRateActivity.this, false);
                boolean errorViewShown = getNetworkErrorView(ExchangeRateActivity.this) != null
                        && getNetworkErrorView(ExchangeRateActivity.this).getVisibility() == View.VISIBLE;
                // Recovery case: a connectivity change without the "noConnectivity" flag while the
                // network error view is visible. The content comes back, the first-entry flag is
                // reread, and showRefreshing requests rates again.
                if (TextUtils.equals("android.net.conn.CONNECTIVITY_CHANGE", intent.getAction())
                        && !intent.getBooleanExtra("noConnectivity", false) && errorViewShown) {
                    setNetworkRecovered(ExchangeRateActivity.this, true);
                    getNetworkErrorView(ExchangeRateActivity.this).setVisibility(View.GONE);
                    getContentView(ExchangeRateActivity.this).setVisibility(View.VISIBLE);
                    loadFirstEntryFlagStatic(ExchangeRateActivity.this);
                    ExchangeRateActivity.this.showRefreshing();
                }
            }
        }
    };
    /**
     * Registered in onCreate, then unregistered and set to null in onDestroy. It holds the
     * activity only through a weak reference.
     */
    public IOplusZoomWindowObserver mZoomWindowObserver = new ZoomWindowObserver(this);
    /**
     * Context used by the helpers and for preferences. initToolbarAndViews assigns this activity
     * to it again.
     */
    public Context mContext = this;

    /**
     * Each static get and set helper below reads or writes one field or forwards one call, with no
     * checks. Anonymous classes, nested static classes and background runnables use them to reach
     * activity state.
     */
    public static COUIToolbar getToolbar(ExchangeRateActivity activity) {
        return activity.mToolBar;
    }

    public static void notifyViewDataChangedStatic(ExchangeRateActivity activity) {
        activity.notifyViewDataChanged();
    }

    public static String getRateUpdateTipFormat(ExchangeRateActivity activity) {
        return activity.mRateUpdateTipFormat;
    }

    public static void applyCurrencyRatesStatic(ExchangeRateActivity activity,
                                                Currency currencySrc,
                                                Currency currencyDst,
                                                double srcRate, double dstRate) {
        activity.applyCurrencyRates(currencySrc, currencyDst, srcRate, dstRate);
    }

    public static void setNetworkRecovered(ExchangeRateActivity activity, boolean recovered) {
        activity.mNetworkRecovered = recovered;
    }

    /**
     * Sizes the two currency rows, the swap button and the header padding for full-screen tablet
     * layouts, using a 12-column grid over the window width. initView calls it only on tablets in
     * window layout type 0 outside zoom mode.
     */
    private void updateHeaderLayout() {
        ConstraintLayout refreshHeader = findViewById(com.oneplus.calculator.R.id.refresh_list_header);
        int paddingLeft = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_40dp);
        int paddingRight = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_40dp);
        int margin = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_12dp);

        LinearLayout currencySrc = mRateContent.findViewById(com.oneplus.calculator.R.id.currency_name_src_relative_layout);
        LinearLayout currencyDst = mRateContent.findViewById(com.oneplus.calculator.R.id.currency_name_dst_relative_layout);
        LinearLayout currencySrcName = mRateContent.findViewById(com.oneplus.calculator.R.id.currency_name_src_linear_layout);
        LinearLayout currencyDstName = mRateContent.findViewById(com.oneplus.calculator.R.id.currency_name_dst_linear_layout);
        ViewGroup.MarginLayoutParams currencySrcParams = (ViewGroup.MarginLayoutParams) currencySrc.getLayoutParams();
        ViewGroup.MarginLayoutParams currencyDstParams = (ViewGroup.MarginLayoutParams) currencyDst.getLayoutParams();
        ViewGroup.MarginLayoutParams currencySrcNameParams = (ViewGroup.MarginLayoutParams) currencySrcName.getLayoutParams();
        ViewGroup.MarginLayoutParams currencyDstNameParams = (ViewGroup.MarginLayoutParams) currencyDstName.getLayoutParams();
        ViewGroup.MarginLayoutParams swapLayoutParams = (ViewGroup.MarginLayoutParams) mSwapBtnLayout
                .getLayoutParams();
        int[] winSize = LayoutUtils.getWindowSize(mContext, true);
        // Space available for both currency rows
        double headSpace;
        // Windows wider than 840 dp give the rows 22% of the height, others a quarter, minus one
        // gutter; each row gets half of that. Example: height 2000 px and gutter 36 px give 2000 /
        // 4 - 36 = 464, so each row is 232 px. winSize[1] / 4 uses integer division.
        if (DensityUtils.pxToDp(this, winSize[0]) > 840) {
            headSpace = winSize[1] * 0.22 - margin;
        } else {
            headSpace = winSize[1] / 4 - margin;
        }
        double headHeight = headSpace / 2.0;
        // Width of one column of a 12-column grid
        int columnWidth = (winSize[0] - paddingLeft - paddingRight - margin * 11) / 12;
        // Grid example: width 1600 px, side padding 120 px each and gutter 36 px give (1600 - 240
        // - 396) / 12 = 80 px per column. In landscape the header padding is 120 + 2 * (80 + 36) =
        // 352 and the swap area 2 * 80 + 36 = 196. In portrait the swap area is 3 * 80 + 2 * 36 =
        // 312.
        if (WindowUtils.isLandscapeRotation(mContext)) {
            // Landscape rows get a fixed 96dp height instead of the computed share.
            currencySrcParams.height = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_96dp);
            currencyDstParams.height = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_96dp);
            int padding = paddingLeft + (columnWidth + margin) * 2;
            refreshHeader.setPadding(padding, 0, padding, 0);
            swapLayoutParams.width = columnWidth * 2 + margin;
        } else {
            currencySrcParams.height = (int) headHeight;
            currencyDstParams.height = (int) headHeight;
            // Portrait adds a 7dp bottom margin under each currency name row and uses the left
            // padding on both sides of the header.
            currencySrcNameParams.setMargins(0, 0, 0,
                    getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_7dp));
            currencyDstNameParams.setMargins(0, 0, 0,
                    getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_7dp));
            refreshHeader.setPadding(paddingLeft, 0, paddingLeft, 0);
            swapLayoutParams.width = columnWidth * 3 + margin * 2;
            currencySrcName.setLayoutParams(currencySrcNameParams);
            currencyDstName.setLayoutParams(currencyDstNameParams);
        }
        currencySrc.setLayoutParams(currencySrcParams);
        currencyDst.setLayoutParams(currencyDstParams);
        mSwapBtnLayout.setLayoutParams(swapLayoutParams);
    }

    public static void setRefreshHeader(ExchangeRateActivity activity,
                                        ConstraintLayout refreshHeader) {
        activity.mRefreshHeader = refreshHeader;
    }

    public static void setDstCurrency(ExchangeRateActivity activity,
                                      Currency currencyDst) {
        activity.mCurrencyDst = currencyDst;
    }

    public static void setDstCurrencyName(ExchangeRateActivity activity,
                                          String currencyNameDst) {
        activity.mCurrencyNameDst = currencyNameDst;
    }

    public static void setMccCurrencyName(ExchangeRateActivity activity,
                                          String currencyName) {
        activity.mMccCurrencyName = currencyName;
    }

    /**
     * Makes the toolbar visible. Only when the menu item exists does it hide the seek bar, show
     * the item while the zoom transparency setting is on, and apply the window alpha.
     */
    private void updateToolbarState() {
        View toolbar = this.mToolBar;
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }

        // mFenteToItem stays null when onCreateOptionsMenu returned early, so the remaining steps
        // are skipped.
        if (mFenteToItem == null) {
            return;
        }
        mSeekBarLayout.setVisibility(View.GONE);
        mFenteToItem.setVisible(SettingUtils.isZoomTransparencyOpen(this));
        updateWindowAlpha();
    }

    public static void setLocalCurrencyName(ExchangeRateActivity activity,
                                            String currencyName) {
        activity.mLocalCurrencyName = currencyName;
    }

    public static void setSrcCurrencyName(ExchangeRateActivity activity,
                                          String currencyNameSrc) {
        activity.mCurrencyNameSrc = currencyNameSrc;
    }

    public static COUIBottomSheetDialogFragment getBottomSheetFragment(ExchangeRateActivity activity) {
        return activity.mBottomSheetFragment;
    }

    public static void setSrcCurrency(ExchangeRateActivity activity,
                                      Currency currencySrc) {
        activity.mCurrencySrc = currencySrc;
    }

    public static COUISeekBar getSeekBar(ExchangeRateActivity activity) {
        return activity.mSeekBar;
    }

    public static void setFloatWindowState(ExchangeRateActivity activity, int state) {
        activity.mFloatWindowState = state;
    }

    /**
     * Cancels the previous copy toast before showing a new one, so repeated long presses replace
     * the toast instead of queuing more.
     */
    private void showCopiedToast() {
        Toast toast = mCopiedToast;
        if (toast != null) {
            toast.cancel();
        }
        mCopiedToast = WindowUtils.makeCustomToast(mContext,
                mResources.getString(com.oneplus.calculator.R.string.result_had_been_copy));
        mCopiedToast.show();
    }

    public static RelativeLayout getContentView(ExchangeRateActivity activity) {
        return activity.mContentView;
    }

    public static void setDstFocused(ExchangeRateActivity activity, boolean focused) {
        activity.mEditFocusDst = focused;
    }

    public static ConstraintLayout getRefreshHeader(ExchangeRateActivity activity) {
        return activity.mRefreshHeader;
    }

    public static void setSrcFocused(ExchangeRateActivity activity, boolean focused) {
        activity.mEditFocusSrc = focused;
    }

    public static Context getActivityContext(ExchangeRateActivity activity) {
        return activity.mContext;
    }

    public static void setUpdateTimeEmpty(ExchangeRateActivity activity, boolean empty) {
        activity.mUpdateTimeEmpty = empty;
    }

    public static LinearLayout getConvertLayout(ExchangeRateActivity activity) {
        return activity.mConverGrid;
    }

    public static void setDstFlagView(ExchangeRateActivity activity, ImageView flagDstView) {
        activity.mFlagDst = flagDstView;
    }

    public static Currency getDstCurrency(ExchangeRateActivity activity) {
        return activity.mCurrencyDst;
    }

    public static void setSrcFlagView(ExchangeRateActivity activity, ImageView flagSrcView) {
        activity.mFlagSrc = flagSrcView;
    }

    public static String getDstCurrencyName(ExchangeRateActivity activity) {
        return activity.mCurrencyNameDst;
    }

    public static void setFirstLoad(ExchangeRateActivity activity, boolean firstLoad) {
        activity.mIsFirstLoad = firstLoad;
    }

    public static ColorAdjustSizeEditText getDstEditText(ExchangeRateActivity activity) {
        return activity.mCurrencyDstEditText;
    }

    public static void setMccChanged(ExchangeRateActivity activity, boolean mccChanged) {
        activity.mMccChange = mccChanged;
    }

    public static ColorAdjustSizeEditText getSrcEditText(ExchangeRateActivity activity) {
        return activity.mCurrencySrcEditText;
    }

    public static void setMultiWindowChanged(ExchangeRateActivity activity,
                                             boolean multiWindowChanged) {
        activity.mIsMultiWindowChange = multiWindowChanged;
    }

    /**
     * Clearing the field after unregistering makes a second call do nothing.
     */
    private void unregisterZoomObserver() {
        if (mZoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(mZoomWindowObserver);
            mZoomWindowObserver = null;
        }
    }

    public static String getSrcCurrencyName(ExchangeRateActivity activity) {
        return activity.mCurrencyNameSrc;
    }

    public static void setDstRate(ExchangeRateActivity activity, double dstRate) {
        activity.mDstRate = dstRate;
    }

    /**
     * Makes the view focusable before requesting focus, because bindBoundViews sets focusability
     * from the focus flags and the field may currently refuse focus. Does nothing if the view
     * already has focus.
     */
    private void requestFocusOn(View editText) {
        if (!editText.hasFocus()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

    public static TextView getDstNameView(ExchangeRateActivity activity) {
        return activity.mCurrencyDstCurrencyName;
    }

    public static void setSrcRate(ExchangeRateActivity activity, double srcRate) {
        activity.mSrcRate = srcRate;
    }

    public static TextView getSrcNameView(ExchangeRateActivity activity) {
        return activity.mCurrencySrcCurrencyName;
    }

    public static String convertAmountStatic(ExchangeRateActivity activity, String amount, double from, double to) {
        return activity.convertAmount(amount, from, to);
    }

    public static Currency getSrcCurrency(ExchangeRateActivity activity) {
        return activity.mCurrencySrc;
    }

    public static void updateCurrencyLocationStatic(ExchangeRateActivity activity, Currency currency) {
        activity.updateCurrencyLocation(currency);
    }

    public static String getRegionCode(ExchangeRateActivity activity) {
        return activity.mRegionCode;
    }

    public static void checkNetworkAndRestoreStatic(ExchangeRateActivity activity) {
        activity.checkNetworkAndRestore();
    }

    /**
     * Persists the MCC first. When both currencies have names, it also saves the names and the
     * update-time text, and, when both amounts are non-empty, the amounts and focus flags. commit
     * writes synchronously. It runs from onStop and before each view rebuild.
     */
    private void saveStates() {
        LogUtils.debug(TAG, "saveStates");
        Context context = mContext;
        // Nothing is written until initData has opened mSharedPreferences.
        if (context != null && mSharedPreferences != null) {
            SharedPreferences.Editor mccEditor = context.getSharedPreferences("default_mcc_name",
                    Context.MODE_PRIVATE).edit();
            mccEditor.putString("default_mcc", mDefaultMcc);
            mccEditor.commit();
            LogUtils.debug(TAG, "saveStates  DEFAULT_MCC");
            Currency currencySrc = mCurrencySrc;
            if (currencySrc != null && mCurrencyDst != null) {
                String currencyNameSrc = currencySrc.getCurrencyName();
                String currencyNameDst = mCurrencyDst.getCurrencyName();
                // Names are saved only as a pair; an empty name on either side leaves the stored
                // values untouched.
                if (!TextUtils.isEmpty(currencyNameSrc) && !TextUtils.isEmpty(currencyNameDst)) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("currency_name_src_key", currencyNameSrc);
                    editor.putString("currency_name_dst_key", currencyNameDst);
                    TextView rateView = mRateUpdateTextView;
                    if (rateView != null) {
                        editor.putString("currency_rate_update_time_key", rateView.getText().toString());
                    }
                    EditText srcEdit = mCurrencySrcEditText;
                    if (srcEdit != null && mCurrencyDstEditText != null) {
                        // Grouping separators are stripped before saving. bindBoundViews puts them
                        // back with formatForDisplay.
                        String srcValue = ColorDisplay.normalizeInput(srcEdit.getText().toString());
                        String dstValue = ColorDisplay.normalizeInput(mCurrencyDstEditText.getText().toString());
                        if (!TextUtils.isEmpty(srcValue) && !TextUtils.isEmpty(dstValue)) {
                            editor.putString("currency_edit_src_key", srcValue);
                            editor.putString("currency_edit_dst_key", dstValue);
                            editor.putBoolean("currency_edit_focus_src_key", mEditFocusSrc);
                            editor.putBoolean("currency_edit_focus_dst_key", mEditFocusDst);
                        }
                    }
                    editor.commit();
                }
            }
        }
    }

    public static int getFloatWindowState(ExchangeRateActivity activity) {
        return activity.mFloatWindowState;
    }

    public static void swapCurrenciesStatic(ExchangeRateActivity activity) {
        activity.swapCurrencies();
    }

    public static boolean isDstFocused(ExchangeRateActivity activity) {
        return activity.mEditFocusDst;
    }

    public static void showCopiedToastStatic(ExchangeRateActivity activity) {
        activity.showCopiedToast();
    }

    public static boolean isSrcFocused(ExchangeRateActivity activity) {
        return activity.mEditFocusSrc;
    }

    public static void showServerOfflineStatic(ExchangeRateActivity activity) {
        activity.showServerOffline();
    }

    public static SharedPreferences getPrefs(ExchangeRateActivity activity) {
        return activity.mSharedPreferences;
    }

    public static void onRefreshCompletedStatic(ExchangeRateActivity activity) {
        activity.onRefreshCompleted();
    }

    public static ImageView getDstFlagView(ExchangeRateActivity activity) {
        return activity.mFlagDst;
    }

    public static void onEditTextDataLoadedStatic(ExchangeRateActivity activity) {
        activity.onEditTextDataLoaded();
    }

    public static ImageView getSrcFlagView(ExchangeRateActivity activity) {
        return activity.mFlagSrc;
    }

    public static void postEditTextDataLoadedStatic(ExchangeRateActivity activity) {
        activity.postEditTextDataLoaded();
    }

    /**
     * Sizes and wires the clear, delete and sign keypad buttons. The larger zoom buttons sit in
     * frames that forward touches to the regular buttons, and each regular button is linked to its
     * zoom twin with setAssociationView.
     */
    private void setupConvertButtons(int clearHeight, int clearWidth, int deleteHeight,
                                     int signHeight, int buttonWidth, boolean isScaled) {
        COUIButton clearButton = findViewById(com.oneplus.calculator.R.id.convert_clear);
        COUIButton zoomClearButton = findViewById(com.oneplus.calculator.R.id.convert_zoom_clear_img);
        COUIButton deleteButton = findViewById(com.oneplus.calculator.R.id.convert_delete);
        COUIButton zoomDeleteButton = findViewById(com.oneplus.calculator.R.id.convert_zoom_delete_img);
        COUIButton signButton = findViewById(com.oneplus.calculator.R.id.sign);
        COUIButton zoomSignButton = findViewById(com.oneplus.calculator.R.id.convert_zoom_sign_img);
        // The zoom size is the digit button's text size plus 3dp. Example: 60 px text plus 9 px
        // gives 69 px.
        int zoomButtonSize = (int) ((COUIButton) findViewById(com.oneplus.calculator.R.id.digit_0)).getTextSize()
                + getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_3dp);
        boolean inZoomWindow = WindowUtils.isZoomWindowMode(this);
        int zoomLevel = FeatureFlags.getAspectType(mContext);
        // In a zoom window other than aspect type 3, clear and delete are sized from the digit
        // text, with delete 2dp shorter. The sign button keeps its size in this branch.
        if (inZoomWindow && zoomLevel != 3 && zoomButtonSize > 0) {
            int offset = mContext.getResources()
                    .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_2dp);
            setButtonSize(zoomClearButton, true, zoomButtonSize, zoomButtonSize);
            setButtonSize(zoomDeleteButton, true, zoomButtonSize - offset, zoomButtonSize);
        } else if (isScaled) {
            FrameLayout.LayoutParams clearParams = (FrameLayout.LayoutParams) zoomClearButton.getLayoutParams();
            FrameLayout.LayoutParams deleteParams = (FrameLayout.LayoutParams) zoomDeleteButton.getLayoutParams();
            FrameLayout.LayoutParams signParams = (FrameLayout.LayoutParams) zoomSignButton.getLayoutParams();
            clearParams.height = clearHeight;
            clearParams.width = clearWidth;
            deleteParams.height = deleteHeight;
            deleteParams.width = buttonWidth;
            signParams.height = signHeight;
            signParams.width = buttonWidth;
            zoomClearButton.setLayoutParams(clearParams);
            zoomDeleteButton.setLayoutParams(deleteParams);
            zoomSignButton.setLayoutParams(signParams);
        } else if (signHeight != 0) {
            resetButtonSize(zoomClearButton, false);
            resetButtonSize(zoomDeleteButton, false);
            resetButtonSize(zoomSignButton, false);
        }
        InterceptFrameLayout clearFrame = findViewById(com.oneplus.calculator.R.id.frameLayout_convert_clear);
        InterceptFrameLayout deleteFrame = findViewById(com.oneplus.calculator.R.id.frameLayout_convert_zoom_delete);
        clearFrame.setOnClickListener(mKeypadClickListener);
        deleteFrame.setOnClickListener(mKeypadClickListener);
        zoomClearButton.setOnClickListener(mKeypadClickListener);
        zoomDeleteButton.setOnClickListener(mKeypadClickListener);
        // Forward touches on the enlarged frames to the real buttons for press feedback
        clearFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                clearButton.setMoveDown(clearFrame.isMovedDown());
                clearButton.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the frame's own click listener
                // still fires.
                return false;
            }
        });
        deleteFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                deleteButton.setMoveDown(deleteFrame.isMovedDown());
                deleteButton.onTouchEvent(event);
                return false;
            }
        });
        // Key-up feedback is turned off on the zoom buttons, and the regular buttons are linked to
        // them below.
        zoomClearButton.setKeyUpFeedback(false);
        zoomDeleteButton.setKeyUpFeedback(false);
        zoomSignButton.setKeyUpFeedback(false);
        clearButton.setAssociationView(zoomClearButton);
        deleteButton.setAssociationView(zoomDeleteButton);
        signButton.setAssociationView(zoomSignButton);
    }

    public static KeypadClickListener getKeypadClickListener(ExchangeRateActivity activity) {
        return activity.mKeypadClickListener;
    }

    public static void onFlagLoadedStatic(ExchangeRateActivity activity,
                                          String srcEditName,
                                          String dstEditName,
                                          boolean focusSrc,
                                          boolean focusDst) {
        activity.onFlagLoaded(srcEditName, dstEditName, focusSrc, focusDst);
    }

    /**
     * Gives the three container rows a round-corner outline using the given radius resources, and
     * adds press ripples to the two currency chooser rows. Each view is looked up and skipped when
     * absent, because the layout variants differ.
     */
    private void setupRipples(LinearLayout layout, int startRes, int endRes) {
        View currencyDstLayout = layout.findViewById(com.oneplus.calculator.R.id.currency_name_dst_relative_layout);
        View convertLayout = layout.findViewById(com.oneplus.calculator.R.id.convert_layout);
        View currencySrcLayout = layout.findViewById(com.oneplus.calculator.R.id.currency_name_src_relative_layout);
        if (currencyDstLayout != null) {
            WindowUtils.setRoundCornerOutline(currencyDstLayout, startRes, endRes, 0.99f);
        }
        if (convertLayout != null) {
            WindowUtils.setRoundCornerOutline(convertLayout, startRes, endRes, 0.99f);
        }
        if (currencySrcLayout != null) {
            WindowUtils.setRoundCornerOutline(currencySrcLayout, startRes, endRes, 0.99f);
        }
        View chooseDstLayout = layout.findViewById(com.oneplus.calculator.R.id.currency_name_dst_linear_layout);
        if (chooseDstLayout != null) {
            COUITextViewCompatUtil.setPressRippleDrawable(chooseDstLayout, true);
        }
        View chooseSrcLayout = layout.findViewById(com.oneplus.calculator.R.id.currency_name_src_linear_layout);
        if (chooseSrcLayout != null) {
            COUITextViewCompatUtil.setPressRippleDrawable(chooseSrcLayout, true);
        }
    }

    public static boolean isFirstLoad(ExchangeRateActivity activity) {
        return activity.mIsFirstLoad;
    }

    public static int getPrimaryTextColorStatic(ExchangeRateActivity activity) {
        return activity.getPrimaryTextColor();
    }

    public static boolean isInZoomWindow(ExchangeRateActivity activity) {
        return activity.mIsInZoomWindow;
    }

    public static int getAccentColorStatic(ExchangeRateActivity activity) {
        return activity.getAccentColor();
    }

    /**
     * Runs GetDataTask when a last update time exists and the MCC is unchanged, or whenever
     * mFirstEnter is set; otherwise it only logs. && binds tighter than ||, so mFirstEnter alone
     * is enough.
     */
    private void refreshIfNeeded() {
        mUpdateTimeEmpty = TextUtils.isEmpty(getLastUpdateTime());
        if (!mUpdateTimeEmpty && !mMccChange || mFirstEnter) {
            new GetDataTask().execute();
        } else {
            LogUtils.debug(TAG, "mBounceLayout autoRefresh");
        }
    }

    public static LinearLayout getSeekBarLayout(ExchangeRateActivity activity) {
        return activity.mSeekBarLayout;
    }

    public static String getLastUpdateTimeStatic(ExchangeRateActivity activity) {
        return activity.getLastUpdateTime();
    }

    /**
     * Fills a field with the default amount, faded to alpha 0.13, and chooses its text size. The
     * default is "100" unless an allowed intent carries a non-empty "srcCurrencyCount" other than
     * "0", which is regrouped for display.
     */
    private void initDefaultEditText(EditText editText) {
        LogUtils.debug(TAG, "initDefaultEditText");
        Intent intent = getIntent();
        boolean isAllowed = isExchangeIntentAllowed(intent);
        String defaultText = "100";
        if (isAllowed) {
            try {
                if (intent.hasExtra("srcCurrencyCount")) {
                    String count = intent.getStringExtra("srcCurrencyCount");
                    if (!TextUtils.isEmpty(count)
                            && !"0".equals(count) && mCurrencySrcEditText != null) {
                        defaultText = ColorDisplay.formatForDisplay(count);
                    }
                }
            } catch (Exception err) {
                LogUtils.debug(TAG, err.toString());
            }
        }

        editText.setText(defaultText);
        editText.setTextColor(getPrimaryTextColor());
        editText.setAlpha(0.13f);

        // Text size depends on height. In window layout type 6 the cutout height is subtracted
        // first, and a height under 460 dp counts as small.
        int[] winSize = LayoutUtils.getWindowSize(mContext, false);
        int windowHeight = winSize[1];
        int windowMode = WindowUtils.getWindowLayoutType(mContext);
        int screenHeight = windowMode == 6 ? windowHeight - WindowUtils.getCutoutHeight() : windowHeight;

        boolean isSmallHeight = DensityUtils.pxToDp(mContext, screenHeight) < 460;
        boolean inZoomMode = WindowUtils.isZoomWindowMode(this);
        int zoomLevel = FeatureFlags.getAspectType(mContext);
        // Zoom windows other than aspect type 3 keep the text size from the layout.
        if (inZoomMode && zoomLevel != 3) {
            return;
        }

        // Layouts that don't fit the window mode and aren't small use TD18, or 18dp in a zoom card
        // shorter than 520. All other cases use the multi-window source display size.
        if (!LayoutUtils.fitsLayoutMode(mContext, winSize, windowMode, true) && !isSmallHeight) {
            if (inZoomMode) {
                double[] windowSize = WindowUtils.getCardSizeRatios(mContext);
                if (windowSize.length == 3 && windowSize[1] < 520.0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources
                            .getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_18dp));
                    return;
                }
            }
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.TD18));
        } else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.multi_currency_name_src_display));
        }
    }

    public static LinearLayout getRateContent(ExchangeRateActivity activity) {
        return activity.mRateContent;
    }

    public static void refreshIfNeededStatic(ExchangeRateActivity activity) {
        activity.refreshIfNeeded();
    }

    public static Handler getHandler(ExchangeRateActivity activity) {
        return activity.mHandler;
    }

    public static void showServiceErrorStatic(ExchangeRateActivity activity) {
        activity.showServiceError();
    }

    public static String getDefaultMcc(ExchangeRateActivity activity) {
        return activity.mDefaultMcc;
    }

    public static void initViewStatic(ExchangeRateActivity activity) {
        activity.initView();
    }

    /**
     * In zoom aspect types 1 and 2, rescales the rows by card height. Cards shorter than 448 keep
     * their layout sizes.
     */
    private void adjustLandscapeLayout() {
        int zoomLevel = FeatureFlags.getAspectType(mContext);
        double[] windowSize = WindowUtils.getCardSizeRatios(mContext);
        if (zoomLevel == 1 || zoomLevel == 2) {
            double windowHeight = windowSize[1];
            if (!(windowHeight < 448.0)) {
                adjustTextSizes(mRateContent, windowHeight);
            }
        }
    }

    public static boolean isMccChangedFlag(ExchangeRateActivity activity) {
        return activity.mMccChange;
    }

    public static boolean isExchangeIntentAllowedStatic(ExchangeRateActivity activity, Intent intent) {
        return activity.isExchangeIntentAllowed(intent);
    }

    public static String getServerTip(ExchangeRateActivity activity) {
        return activity.mServerTip;
    }

    public static void initRefreshLayoutStatic(ExchangeRateActivity activity) {
        activity.initRefreshLayout();
    }

    public static COUIEmptyStateView getNetworkErrorView(ExchangeRateActivity activity) {
        return activity.mNetworkErrorView;
    }

    public static void hideLoadingStatic(ExchangeRateActivity activity) {
        activity.hideLoading();
    }

    public static boolean isMultiWindowChanged(ExchangeRateActivity activity) {
        return activity.mIsMultiWindowChange;
    }

    public static void handleIntentDataStatic(ExchangeRateActivity activity, Intent intent) {
        activity.handleIntentData(intent);
    }

    /**
     * Applies the given size, or the minimum zoom button size from resources when useGivenSize is
     * false.
     */
    private void setButtonSize(COUIButton button, boolean useGivenSize,
                               int imageHeight, int imageWidth) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        if (!useGivenSize) {
            layoutParams.height = mContext.getResources()
                    .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_button_image_height_min);
            layoutParams.width = mContext.getResources()
                    .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_button_image_width_min);
        } else {
            layoutParams.height = imageHeight;
            layoutParams.width = imageWidth;
        }
        button.setLayoutParams(layoutParams);
    }

    public static PrivacyPolicyDialog getPrivacyDialog(ExchangeRateActivity activity) {
        return activity.mPrivacyDialog;
    }

    public static void showNetworkTipStatic(ExchangeRateActivity activity) {
        activity.showNetworkTip();
    }

    /**
     * Only unfolded or tablet screens get a fixed keyboard height. Device type 4 in landscape gets
     * the medium height. Otherwise isWideFoldScreen picks the max fold height, and the regular
     * fold height applies in all other cases. Padding is stored with setSavedPadding.
     */
    private void setupKeyboardLayout() {
        ConvertGrid inputLand = findViewById(com.oneplus.calculator.R.id.input_land);
        boolean isUnfolded = WindowUtils.isMaxFoldScreen(mContext);
        if (isUnfolded || WindowUtils.isTablet(mContext)) {
            ViewGroup.LayoutParams params = inputLand.getLayoutParams();
            if (FeatureFlags.getWindowSizeClass(mContext) == 4
                    && getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                params.height = getResources()
                        .getDimensionPixelSize(com.oneplus.calculator.R.dimen.oslo_multi_medium_keyboard_height);
            } else if (WindowUtils.isWideFoldScreen(mContext, isUnfolded)) {
                params.height = getResources()
                        .getDimensionPixelSize(com.oneplus.calculator.R.dimen.max_calculator_keyboard_fold_height);
            } else {
                params.height = getResources()
                        .getDimensionPixelSize(com.oneplus.calculator.R.dimen.calculator_keyboard_fold_height);
            }

            // On a non-fold device that reports an unfolded screen, the keyboard is made 16dp
            // shorter and its bottom padding uses table_scroll_bottom.
            if (!WindowUtils.isFoldDevice() && isUnfolded) {
                params.height -= getResources()
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_16dp);
                inputLand.setSavedPadding(getResources()
                                .getDimensionPixelSize(
                                        com.oneplus.calculator.R.dimen.fold_convert_keyboard_padding_start),
                        0, getResources()
                                .getDimensionPixelSize(
                                        com.oneplus.calculator.R.dimen.fold_convert_keyboard_padding_end),
                        getResources().getDimensionPixelSize(
                                com.oneplus.calculator.R.dimen.table_scroll_bottom));
            } else {
                int windowMode = WindowUtils.getWindowLayoutType(mContext);
                // Otherwise fold padding is applied, except in window layout types 3 and 4, and
                // except in type 1 in portrait on a non-fold device.
                if ((windowMode != 1 || !WindowUtils.isPortrait(mContext) || WindowUtils.isFoldDevice())
                        && windowMode != 3 && windowMode != 4) {
                    inputLand.setSavedPadding(getResources()
                                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.fold_convert_keyboard_padding_start),
                            0, getResources()
                                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.fold_convert_keyboard_padding_end),
                            getResources()
                                    .getDimensionPixelSize(
                                            com.oneplus.calculator.R.dimen.fold_convert_keyboard_padding_bottom));
                }
            }

            inputLand.setLayoutParams(params);
        }

        // Runs for every device and layout. The decimal key shows the locale's decimal separator.
        WindowUtils.initKeyboard(inputLand, mKeypadClickListener, mContext, true);
        ((TextView) findViewById(com.oneplus.calculator.R.id.dec_point)).setText(LocaleSeparators.getDecimalSeparatorCompat());
    }

    public static CurrencyDataCallback getCurrencyCallback(ExchangeRateActivity activity) {
        return activity.mCurrencyCallback;
    }

    public static void clearRequestStateStatic(ExchangeRateActivity activity) {
        activity.clearRequestState();
    }

    public static double getDstRate(ExchangeRateActivity activity) {
        return activity.mDstRate;
    }

    public static void sendRateRequestStatic(ExchangeRateActivity activity, RateCallback rateCallback) {
        activity.sendRateRequest(rateCallback);
    }

    public static double getSrcRate(ExchangeRateActivity activity) {
        return activity.mSrcRate;
    }

    public static void loadFirstEntryFlagStatic(ExchangeRateActivity activity) {
        activity.loadFirstEntryFlag();
    }

    public static TextView getRateUpdateText(ExchangeRateActivity activity) {
        return activity.mRateUpdateTextView;
    }

    public static void updateFlagLocationStatic(ExchangeRateActivity activity, Currency currency,
                                                ImageView imageView, TextView textView) {
        activity.updateFlagLocation(currency, imageView, textView);
    }

    public static Resources getResourcesOf(ExchangeRateActivity activity) {
        return activity.mResources;
    }

    public static void startCardStoreStatic(ExchangeRateActivity activity) {
        activity.startCardStore();
    }

    /**
     * Starts the seek bar at the saved transparency and saves each change immediately, applying
     * the matching alpha. Touching the bar cancels the pending auto-hide; releasing it hides the
     * bar and restores the toolbar at once.
     */
    private void initSeekBar() {
        mSeekBar.setProgress(SettingUtils.getZoomTransparencySize(this));
        mSeekBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                float alpha = SettingUtils.getZoomScale(progress);
                SettingUtils.setZoomTransparencySize(getActivityContext(ExchangeRateActivity.this), progress);
                ExchangeRateActivity activity = ExchangeRateActivity.this;
                activity.setAlphaWithBar(alpha, getSeekBar(activity));
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
                LogUtils.debug(TAG, "onStartTrackingTouch");
                getSeekBarLayout(ExchangeRateActivity.this)
                        .removeCallbacks(getHideSeekBarRunnable(ExchangeRateActivity.this));
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                LogUtils.debug(TAG, "onStopTrackingTouch");
                getSeekBarLayout(ExchangeRateActivity.this).setVisibility(View.GONE);
                getToolbar(ExchangeRateActivity.this).setVisibility(View.VISIBLE);
            }
        });
    }

    public static Runnable getHideSeekBarRunnable(ExchangeRateActivity activity) {
        return activity.mHideSeekBarRunnable;
    }

    public static void showChooseCurrencySheetStatic(ExchangeRateActivity activity, int type) {
        activity.showChooseCurrencySheet(type);
    }

    public static SauUpdater getSauUpdater(ExchangeRateActivity activity) {
        return activity.mSauUpdater;
    }

    public static void showCardHintSnackBarStatic(ExchangeRateActivity activity) {
        activity.showCardHintSnackBar();
    }

    /**
     * Called from onCreateOptionsMenu after mFenteToItem has been set. Tapping the item swaps the
     * toolbar for the transparency seek bar and schedules mHideSeekBarRunnable for 2 seconds
     * later.
     */
    private void initToolbar() {
        updateToolbarState();
        LogUtils.debug(TAG, "initToolbar()");
        initSeekBar();
        mFenteToItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getToolbar(ExchangeRateActivity.this).setVisibility(View.GONE);
                getSeekBarLayout(ExchangeRateActivity.this).setVisibility(View.VISIBLE);
                getSeekBar(ExchangeRateActivity.this).setEnabled(true);
                getSeekBar(ExchangeRateActivity.this).setVisibility(View.VISIBLE);
                getSeekBarLayout(ExchangeRateActivity.this)
                        .postDelayed(getHideSeekBarRunnable(ExchangeRateActivity.this), 2000L);
                // Returning false leaves the click unconsumed, so normal menu handling continues.
                return false;
            }
        });
    }

    public static int getLastScreenHeight(ExchangeRateActivity activity) {
        return activity.mLastScreenHeight;
    }

    public static void updateCurrencyResultStatic(ExchangeRateActivity activity,
                                                  Currency currencySrc, Currency currencyDst, boolean srcChanged) {
        activity.updateCurrencyResult(currencySrc, currencyDst, srcChanged);
    }

    /**
     * Builds the screen inside mRateContent. Zoom mode gets the zoom layout. Multi-window (window
     * types 3 and 4 excluded), or a small non-tablet screen in type 0, gets the multi layout.
     * Everything else, including the full-screen feature case, gets the default layout. Views are
     * looked up only after inflation, and initToolbarAndViews creates the preferences and Currency
     * objects that loadSavedStates needs.
     */
    private void initView() {
        FeatureFlags.resetCache(this);
        LogUtils.debug(TAG, "  initView");
        boolean inZoomWindow = WindowUtils.isZoomWindowMode(this);
        int windowMode = WindowUtils.getWindowLayoutType(this);
        int[] windowSize = new int[2];
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean isMulti;
        if (inZoomWindow) {
            inflater.inflate(com.oneplus.calculator.R.layout.currency_convert_zoom, mRateContent, true);
            isMulti = false;
        } else {
            windowSize = LayoutUtils.getWindowSize(this, true);
            boolean useSmallApp = !WindowUtils.isMaxFoldScreen(this) && windowMode == 0
                    && !WindowUtils.isTabletDevice(this);
            isMulti = isInMultiWindowMode() && windowMode != 3 && windowMode != 4 || useSmallApp;
            boolean isTentMode = FeatureFlags.isPocketStudioFullScreen(this);
            if (isMulti && !isTentMode) {
                inflater.inflate(com.oneplus.calculator.R.layout.currency_convert_multi, mRateContent, true);
            } else {
                inflater.inflate(com.oneplus.calculator.R.layout.currency_convert_default, mRateContent, true);
                setupRipples(mRateContent,
                        com.oneplus.calculator.R.dimen.dimens_16dp,
                        com.oneplus.calculator.R.dimen.dimens_16dp);
            }
        }

        // Lets initRefreshLayout set up the new view tree after a rebuild.
        mRefreshLayoutInited = false;
        mCurrencyCallback = new CurrencyDataCallback(this);
        mNetworkErrorView = findViewById(com.oneplus.calculator.R.id.network_not_connect_tip_layout);
        mServiceErrorView = findViewById(com.oneplus.calculator.R.id.service_error_tip_layout);
        mLoadingView = findViewById(com.oneplus.calculator.R.id.loading_tip_layout);
        tv_again = findViewById(com.oneplus.calculator.R.id.tv_again);
        mContentView = findViewById(com.oneplus.calculator.R.id.content_rl);
        mRefreshIcon = findViewById(com.oneplus.calculator.R.id.refresh_icon);
        mSeekBarLayout = findViewById(com.oneplus.calculator.R.id.ll_seek_bar_default);
        mSeekBar = findViewById(com.oneplus.calculator.R.id.seek_bar_default);
        mRefreshIcon.setContentDescription(
                mContext.getString(com.oneplus.calculator.R.string.click_to_get_latest_currency));
        // Stored before the calls below, because they read it to choose zoom variants.
        mIsInZoomWindow = inZoomWindow;
        setNavigationState();
        inflateInputBoard();
        initToolbarAndViews();

        // Zoom mode scales the buttons and inflates a zoom header. Multi layouts scale the buttons
        // and inflate a multi header. The default layout resets the buttons and keeps its own
        // header.
        if (inZoomWindow) {
            setupConvertButtonSizes(false);
            setupZoomRefreshHeader();
        } else if (isMulti && !FeatureFlags.isPocketStudioFullScreen(this)) {
            setupConvertButtonSizes(true);
            setupRefreshHeader(windowSize, windowMode);
        } else {
            setupConvertButtonSizes(false);
        }

        // Looked up after the header setup, because those calls may inflate the stub that contains
        // it.
        mRefreshHeader = findViewById(com.oneplus.calculator.R.id.refresh_list_header);
        setupFlagAndNames();
        if (inZoomWindow) {
            adjustLandscapeLayout();
        }
        // Must follow setupFlagAndNames, because handleIntentData writes amounts into the edit
        // texts found there.
        loadSavedStates();
        initConvertViews();

        if (FeatureFlags.isTabletDevice() && windowMode == 0 && !WindowUtils.isZoomWindowMode(this)) {
            updateHeaderLayout();
        }

        // Device padding, short-edge cutout mode and alternative insets on the keypad grid are
        // applied last, after all views exist.
        adjustDragonflyPadding();
        DisplayCutoutHelper.enableShortEdgeCutout(getWindow());
        DisplayCutoutHelper.applyAltInsets(mConverGrid);
    }

    public static int getLastScreenWidth(ExchangeRateActivity activity) {
        return activity.mLastScreenWidth;
    }

    public static void refreshDisplayStatic(ExchangeRateActivity activity) {
        activity.refreshDisplay();
    }

    /**
     * Binds views to the restored values and sets up the keyboard early where ProductFeatures asks
     * for it. It then records the privacy policy source, shows the currency names, prepares the
     * privacy dialog, and reattaches listeners to a restored currency picker.
     */
    private void initConvertViews() {
        bindBoundViews();
        if (ProductFeatures.isEarlyKeyboardLayout()) {
            setupKeyboardLayout();
        }

        // The source is recorded as 1 when the intent's source flag is true or missing, and as 0
        // otherwise.
        if (isFromBreeno()) {
            WindowUtils.savePrivacyPolicySource(mContext, 1, true);
        } else {
            WindowUtils.savePrivacyPolicySource(mContext, 0, true);
        }

        Currency currencySrc = mCurrencySrc;
        // These are the translations on hand now; updateCurrencyDisplay sets the names again
        // later.
        if (currencySrc != null && mCurrencyDst != null) {
            mCurrencySrcCurrencyName.setText(currencySrc.getCurrencyTranslation());
            mCurrencyDstCurrencyName.setText(mCurrencyDst.getCurrencyTranslation());
        }

        initPrivacyDialog();
        // Reattach listeners to a currency panel restored by the fragment manager
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("bottom sheet");
        if (fragment instanceof BottomSheetDialogFragment) {
            mBottomSheetFragment = (COUIBottomSheetDialogFragment) fragment;
            Fragment panelFragment = mBottomSheetFragment.getChildFragmentManager()
                    .findFragmentById(com.oneplus.calculator.R.id.first_panel_container);
            // Walks from the bottom sheet to the panel fragment to the currency fragment by
            // container id and tag. A missing or different fragment at any level skips
            // reattaching.
            if (panelFragment instanceof ConvertPanelFragment) {
                Fragment currencyFragment = panelFragment.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG");
                if (currencyFragment instanceof CurrencyConvertFragment) {
                    CurrencyConvertFragment panel = (CurrencyConvertFragment) currencyFragment;
                    panel.setCurrencyItemClickListener(mCurrencyItemClickHandler);
                    panel.setOnMenuItemClickListener(item -> onPanelCurrencyPicked(item));
                    LogUtils.debug(TAG, "((ChooseCurrencyPanel) panel).setCurrencyItemClickListener");
                }
            }
        }
    }

    public static View getTabView(ExchangeRateActivity activity) {
        return activity.mTabView;
    }

    public static void showRateTextStatic(ExchangeRateActivity activity, String rateText) {
        activity.showRateText(rateText);
    }

    /**
     * Sets row padding, name text size, icon sizes and edit height from the card height in dp.
     * Above 570 it uses 26/11/48dp, above 544 23/9/38dp, above 520 18/7/32dp, and otherwise
     * 16/6/28dp. Example: 560 gives 23dp text, 9dp padding and 38dp-tall fields.
     */
    private void adjustTextSizes(View view, Double maxHeight) {
        LinearLayout currencySrcLayout = mRateContent
                .findViewById(com.oneplus.calculator.R.id.currency_name_src_relative_layout);
        LinearLayout currencyDstLayout = mRateContent
                .findViewById(com.oneplus.calculator.R.id.currency_name_dst_relative_layout);
        int textSize = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_16dp);
        int verticalPadding = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_6dp);
        int editHeight = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_28dp);
        if (maxHeight > 570.0) {
            textSize = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_26dp);
            verticalPadding = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_11dp);
            editHeight = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_48dp);
        } else if (maxHeight > 544.0) {
            textSize = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_23dp);
            verticalPadding = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_9dp);
            editHeight = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_38dp);
        } else if (maxHeight > 520.0) {
            textSize = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_18dp);
            verticalPadding = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_7dp);
            editHeight = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_32dp);
        }

        currencySrcLayout.setPadding(
                currencySrcLayout.getPaddingStart(), verticalPadding,
                currencySrcLayout.getPaddingEnd(), verticalPadding);
        currencyDstLayout.setPadding(currencyDstLayout.getPaddingStart(), verticalPadding,
                currencyDstLayout.getPaddingEnd(), verticalPadding);

        TextView srcNameView = this.mCurrencySrcCurrencyName;
        // Before setupFlagAndNames the name view is null, so only the padding is applied.
        if (srcNameView == null) {
            return;
        }
        float size = textSize;
        srcNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mCurrencyDstCurrencyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        ViewGroup.MarginLayoutParams srcNextParams = (ViewGroup.MarginLayoutParams) mSrcNext.getLayoutParams();
        srcNextParams.height = textSize;
        srcNextParams.width = textSize;
        mSrcNext.setLayoutParams(srcNextParams);
        ViewGroup.MarginLayoutParams dstNextParams = (ViewGroup.MarginLayoutParams) mDstNext.getLayoutParams();
        dstNextParams.height = textSize;
        dstNextParams.width = textSize;
        ViewGroup.MarginLayoutParams flagDstParams = (ViewGroup.MarginLayoutParams) mFlagDst.getLayoutParams();
        flagDstParams.height = textSize;
        flagDstParams.width = textSize;
        mFlagDst.setLayoutParams(flagDstParams);
        ViewGroup.MarginLayoutParams flagSrcParams = (ViewGroup.MarginLayoutParams) mFlagSrc.getLayoutParams();
        flagSrcParams.height = textSize;
        flagSrcParams.width = textSize;
        mFlagSrc.setLayoutParams(flagSrcParams);
        ViewGroup.MarginLayoutParams srcEditParams = (ViewGroup.MarginLayoutParams) mCurrencySrcEditText
                .getLayoutParams();
        srcEditParams.height = editHeight;
        mCurrencySrcEditText.setLayoutParams(srcEditParams);
        ViewGroup.MarginLayoutParams dstEditParams = (ViewGroup.MarginLayoutParams) mCurrencyDstEditText
                .getLayoutParams();
        dstEditParams.height = editHeight;
        mCurrencyDstEditText.setLayoutParams(dstEditParams);
    }

    /**
     * Lets long-press copy be refused while a pull refresh is running.
     */
    public boolean isPullRefreshing() {
        PullRefreshLayout refreshLayout = mRefreshLayout;
        if (refreshLayout != null) {
            return refreshLayout.isRefreshing();
        }
        return false;
    }

    /**
     * Accepts only the exchange-rate action or VIEW. On domestic builds the intent also waits
     * until the privacy consent callback sets the first-enter tips preference, which defaults to
     * true, to false. Other builds skip that wait. The intent must be non-null.
     */
    public final boolean isExchangeIntentAllowed(Intent intent) {
        boolean firstEnterTips;
        if (ProductFeatures.isDomesticVersion()) {
            firstEnterTips = PreferenceUtils.getBooleanPreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", true);
        } else {
            firstEnterTips = false;
        }
        String action = intent.getAction();
        LogUtils.debug(TAG, "  isPermit = " + firstEnterTips + "   action = " + action);
        return !firstEnterTips && ("oplus.intent.action.EXCHANGE_RATE".equals(action)
                || Intent.ACTION_VIEW.equals(action));
    }

    /**
     * Dismisses the restored picker after a menu item tap and reports the tap as handled.
     */
    public final boolean onPanelCurrencyPicked(MenuItem item) {
        COUIBottomSheetDialogFragment fragment = mBottomSheetFragment;
        if (fragment != null) {
            fragment.dismiss();
        }
        return true;
    }

    /**
     * Strips grouping separators before calculateRatio. Callers compare the result with "ERROR!"
     * and regroup it with formatForDisplay.
     */
    public final String convertAmount(String amount, double from, double to) {
        return ResultCalculator.calculateRatio(ColorDisplay.normalizeInput(amount), from, to, true);
    }

    /**
     * Stops the red dot animation, then either refreshes or shows the offline snack bar through
     * showNetworkTip.
     */
    public final void onRefreshClick(View v) {
        COUIRedDotFrameLayout redDotLayout = this.mRedDotLayout;
        if (redDotLayout != null && redDotLayout.getRedDotView() != null) {
            this.mRedDotLayout.getRedDotView().executeScaleAnim(false);
        }
        showNetworkTip();
    }

    /**
     * Inflates one of three multi-window header stubs and adds 12dp ripples. Layouts that fit the
     * window mode, except type 8, get the smaller header. Screens under 490 dp high, measured
     * after removing the cutout in type 6, get the portrait header; all others get the max
     * portrait header.
     */
    public void setupRefreshHeader(int[] winSize, int windowMode) {
        int screenHeight = winSize[1];
        if (windowMode == 6) {
            screenHeight -= WindowUtils.getCutoutHeight();
        }

        boolean isLandscape = windowMode == 8;
        if (LayoutUtils.fitsLayoutMode(this, winSize, windowMode, true) && !isLandscape) {
            ViewStub stub = findViewById(com.oneplus.calculator.R.id.multi_smaller_refresh_list_header);
            // A ViewStub leaves the hierarchy once inflated, so a null lookup means this header
            // already exists and nothing more is done.
            if (stub == null) {
                return;
            }
            stub.setVisibility(View.VISIBLE);
            setupRipples(mRateContent,
                    com.oneplus.calculator.R.dimen.dimens_12dp,
                    com.oneplus.calculator.R.dimen.dimens_12dp);
        } else if (DensityUtils.pxToDp(this, screenHeight) < 490) {
            ViewStub stub = findViewById(com.oneplus.calculator.R.id.multi_port_refresh_list_header);
            if (stub == null) {
                return;
            }
            stub.setVisibility(View.VISIBLE);
            setupRipples(mRateContent,
                    com.oneplus.calculator.R.dimen.dimens_12dp,
                    com.oneplus.calculator.R.dimen.dimens_12dp);
            // Type 8 headers get a 12dp top margin.
            if (isLandscape) {
                mRefreshHeader = findViewById(com.oneplus.calculator.R.id.refresh_list_header);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshHeader.getLayoutParams();
                layoutParams.topMargin = getResources()
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_12dp);
                mRefreshHeader.setLayoutParams(layoutParams);
            }
        } else {
            ViewStub stub = findViewById(com.oneplus.calculator.R.id.multi_max_port_refresh_list_header);
            if (stub == null) {
                return;
            }
            stub.setVisibility(View.VISIBLE);
            setupRipples(mRateContent,
                    com.oneplus.calculator.R.dimen.dimens_12dp,
                    com.oneplus.calculator.R.dimen.dimens_12dp);
            // In type 0 both currency rows are fixed at 93dp. In type 5 the header gets a 12dp top
            // margin.
            if (windowMode == 0) {
                LinearLayout currencySrcLayout = findViewById(com.oneplus.calculator.R.id.currency_name_src_relative_layout);
                ViewGroup.MarginLayoutParams currencySrcLayoutParams =
                        (ConstraintLayout.LayoutParams) currencySrcLayout.getLayoutParams();
                currencySrcLayoutParams.height = getResources()
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_93dp);
                currencySrcLayout.setLayoutParams(currencySrcLayoutParams);
                LinearLayout currencyDstLayout = findViewById(com.oneplus.calculator.R.id.currency_name_dst_relative_layout);
                ViewGroup.MarginLayoutParams currencyDstLayoutParams =
                        (ConstraintLayout.LayoutParams) currencyDstLayout.getLayoutParams();
                currencyDstLayoutParams.height = getResources()
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_93dp);
                currencyDstLayout.setLayoutParams(currencyDstLayoutParams);
            } else if (windowMode == 5) {
                mRefreshHeader = findViewById(com.oneplus.calculator.R.id.refresh_list_header);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshHeader.getLayoutParams();
                layoutParams.topMargin = getResources()
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_12dp);
                mRefreshHeader.setLayoutParams(layoutParams);
            }
        }
    }

    public final void onNetworkSettingsClick(View v) {
        NetworkUtils.openWirelessSettings(mContext);
    }

    /**
     * Sets the currency's show-location flag from shouldShowLocation. A null currency is ignored.
     */
    public final void updateCurrencyLocation(Currency currency) {
        LogUtils.debug(TAG, "changeCurrencyLocation");
        if (currency != null) {
            if (shouldShowLocation(currency)) {
                currency.setShowLocation(true);
            } else {
                currency.setShowLocation(false);
            }
            LogUtils.debug(TAG, "changeCurrencyLocation  " + currency.toString());
        }
    }

    /**
     * Dismisses the picker opened by showChooseCurrencySheet after a menu item tap and reports the
     * tap as handled.
     */
    public final boolean onMenuCurrencyPicked(MenuItem item) {
        COUIBottomSheetDialogFragment fragment = mBottomSheetFragment;
        if (fragment != null) {
            fragment.dismiss();
        }
        return true;
    }

    /**
     * On a locked screen, asks the keyguard to dismiss first and opens the card store only on
     * success. The success callback holds the activity only weakly.
     */
    public final void onAddCardClick(View v) {
        if (WindowUtils.isScreenLocked(this)) {
            ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                    .requestDismissKeyguard(this, new CardStoreDismissCallback(this));
        } else {
            startCardStore();
        }
    }

    /**
     * Online, it hides the error view, shows the content, rereads the first-entry flag and may
     * show the card hint. Offline, it shows the error view and the no-network text.
     */
    public final void checkNetworkAndRestore() {
        boolean hasNetwork = NetworkUtils.isNetworkConnected(this);
        LogUtils.debug(TAG, "checkNetworkAndRestore hasNetWork  " + hasNetwork);
        if (hasNetwork) {
            mNetworkErrorView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            loadFirstEntryFlag();
            showCardHintSnackBar();
        } else {
            showNetworkError();
            mRateUpdateTextView.setText(getResources()
                    .getText(com.oneplus.calculator.R.string.no_network_connect));
        }
    }

    /**
     * Runs once per view tree. The refresh root is moved up by the header height and the content
     * is padded down by the same amount, so the header space sits above the visible area. Example:
     * a 60 px header plus 12 px padding gives a -72 px margin and 72 px of top padding.
     */
    public final void initRefreshLayout() {
        if (mRefreshLayoutInited) {
            return;
        }
        mRefreshLayoutInited = true;
        FrameLayout root = findViewById(com.oneplus.calculator.R.id.fl_root);
        mRefreshLayout = new PullRefreshLayout(mContext, null, 0);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        int headerHeight = getResources().getDimensionPixelSize(com.oneplus.calculator.R.dimen.COUI_header_default_height)
                + getResources()
                .getDimensionPixelSize(com.oneplus.calculator.R.dimen.COUI_pull_refresh_head_top_padding);
        layoutParams.topMargin = -headerHeight;
        ConstraintLayout refreshContent = findViewById(com.oneplus.calculator.R.id.refresh_content);
        refreshContent.setPadding(0, headerHeight, 0, 0);
        refreshContent.setClipToPadding(false);

        // Zoom windows other than aspect types 1 and 2 set side margins by window size class.
        // Types 1 and 2 drop the padding and replace the margins with 2dp on top, which removes
        // the offset.
        if (WindowUtils.isZoomWindowMode(this)) {
            int zoomLevel = FeatureFlags.getAspectType(mContext);
            if (zoomLevel != 1 && zoomLevel != 2) {
                if (LayoutUtils.getWindowSizeClass(this) == 1) {
                    layoutParams.setMarginStart(getResources()
                            .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.unit_more_function_fold_start_end_margin));
                    layoutParams.setMarginEnd(getResources()
                            .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.unit_more_function_fold_start_end_margin));
                } else {
                    layoutParams.setMarginStart(getResources()
                            .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_0dp));
                    layoutParams.setMarginEnd(getResources()
                            .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_0dp));
                }
            } else {
                refreshContent.setPadding(0, 0, 0, 0);
                layoutParams.setMargins(0, getResources()
                        .getDimensionPixelSize(com.oneplus.calculator.R.dimen.dimens_2dp), 0, 0);
            }
            root.setLayoutParams(layoutParams);
        }

        // The keyboard layout is set up here unless initConvertViews already did it.
        if (!ProductFeatures.isEarlyKeyboardLayout()) {
            setupKeyboardLayout();
        }

        mRefreshIcon.setOnClickListener(v -> onRefreshClick(v));
    }

    /**
     * Creates the update agent and the privacy dialog on first use. If showPrivacyIfNeeded returns
     * false at that point, the method stops. Otherwise, and on later calls, the keypad is shown
     * and an update check runs, both only while the dialog is not showing.
     */
    public final void initPrivacyDialog() {
        if (mPrivacyDialog == null) {
            mSauUpdater = new SauUpdater.Builder(this, com.oneplus.calculator.R.style.COUIAlertDialog_Center).build();
            mPrivacyDialog = new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.PrivacyCallback() {
                @Override
                public void onChoice() {
                    // Storing false here is what lets isExchangeIntentAllowed accept intents on
                    // domestic builds.
                    PreferenceUtils.savePreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", Boolean.FALSE);
                    getConvertLayout(ExchangeRateActivity.this).setVisibility(View.VISIBLE);
                    ExchangeRateActivity.this.showRefreshing();
                    showCardHintSnackBarStatic(ExchangeRateActivity.this);
                    // A pending float window (state 1) is shown when overlay permission exists and
                    // the feature is enabled. Otherwise permission is requested and the state
                    // becomes 2.
                    if (getFloatWindowState(ExchangeRateActivity.this) == 1) {
                        if (!WindowUtils.isDisabledFeature()
                                && FloatPermissionManager.getInstance().hasOverlayPermission(ExchangeRateActivity.this)) {
                            FloatWindowServiceController.getInstance()
                                    .showFloatWindow(getActivityContext(ExchangeRateActivity.this),
                                            ExchangeRateActivity.this.isInMultiWindowMode());
                            setFloatWindowState(ExchangeRateActivity.this, 0);
                        } else {
                            FloatPermissionManager.getInstance().requestPermission(ExchangeRateActivity.this);
                            setFloatWindowState(ExchangeRateActivity.this, 2);
                        }
                    }
                    if (getSauUpdater(ExchangeRateActivity.this).isSupportUpdate()) {
                        getSauUpdater(ExchangeRateActivity.this).checkUpdate();
                        LogUtils.debug(TAG, "mSauUpdate: check update");
                    }
                    // The launch intent is processed again only for the exchange-rate action, now
                    // that it will be allowed.
                    Intent intent = ExchangeRateActivity.this.getIntent();
                    if ("oplus.intent.action.EXCHANGE_RATE".equals(intent.getAction())) {
                        handleIntentDataStatic(ExchangeRateActivity.this, intent);
                    }
                }
            });
            if (!mPrivacyDialog.showPrivacyIfNeeded()) {
                return;
            }
        }
        if (!mPrivacyDialog.isDialogShowing()) {
            mConverGrid.setVisibility(View.VISIBLE);
            UpdateAgent updateAgent = mSauUpdater;
            if (updateAgent != null && updateAgent.isSupportUpdate()) {
                mSauUpdater.checkUpdate();
                LogUtils.debug(TAG, "mSauUpdate: check update");
            }
        }
    }

    /**
     * Applies only in window layout type 6 when no cutout height is known. It waits for one layout
     * pass, records the tab view's top on screen as the cutout height, and rebuilds the views if
     * that value is non-zero. The listener removes itself, so it fires once.
     */
    public final void setupLayoutListener() {
        boolean noCutoutHeight = WindowUtils.getCutoutHeight() <= 0;
        if (mTabView != null && WindowUtils.getWindowLayoutType(mContext) == 6 && noCutoutHeight) {
            mTabView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int[] location = new int[2];
                            getTabView(ExchangeRateActivity.this).getLocationOnScreen(location);
                            getTabView(ExchangeRateActivity.this)
                                    .getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            WindowUtils.updateCutoutHeight(getActivityContext(ExchangeRateActivity.this), location[1]);
                            if (location[1] != 0) {
                                ExchangeRateActivity.this.recreateViews(true);
                            }
                        }
                    });
        }
    }

    /**
     * Swaps the shown names at once. The background thread then resolves both Currency objects
     * again with the names exchanged and rereads both rates. Back on the UI thread, the focused
     * field keeps its text, the other field is recomputed from it, and the location flags and flag
     * views are updated.
     */
    public final void swapCurrencies() {
        CharSequence srcText = mCurrencySrcCurrencyName.getText();
        CharSequence dstText = mCurrencyDstCurrencyName.getText();
        mCurrencySrcCurrencyName.setText(dstText);
        mCurrencyDstCurrencyName.setText(srcText);
        HandlerThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ExchangeRateActivity activity = ExchangeRateActivity.this;
                setSrcCurrency(activity,
                        CurrencyQuery.getCurrencyByName(getDstCurrencyName(activity),
                                getActivityContext(activity),
                                getRegionCode(activity)));
                setDstCurrency(activity,
                        CurrencyQuery.getCurrencyByName(getSrcCurrencyName(activity),
                                getActivityContext(activity),
                                getRegionCode(activity)));
                // The names come from the newly resolved objects, so the rate lookups below use
                // the swapped pair.
                setSrcCurrencyName(activity, getSrcCurrency(activity).getCurrencyName());
                setDstCurrencyName(activity, getDstCurrency(activity).getCurrencyName());
                setSrcRate(activity,
                        CurrencyDao.getExchangeRate(getActivityContext(activity),
                                getSrcCurrencyName(activity),
                                getDstCurrencyName(activity)));
                setDstRate(activity,
                        CurrencyDao.getExchangeRate(getActivityContext(activity),
                                getDstCurrencyName(activity),
                                getSrcCurrencyName(activity)));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With the source focused, its text is converted with the new source rate.
                        // Otherwise the destination text is converted with the new destination
                        // rate.
                        if (isSrcFocused(ExchangeRateActivity.this)) {
                            String valueSrc = getSrcEditText(ExchangeRateActivity.this).getText().toString();
                            String resultDst = convertAmountStatic(ExchangeRateActivity.this, valueSrc,
                                    getSrcRate(ExchangeRateActivity.this), 1.0);
                            getDstEditText(ExchangeRateActivity.this)
                                    .setTextWithTypeFace(ColorDisplay.formatForDisplay(resultDst));
                        } else {
                            String valueDst = getDstEditText(ExchangeRateActivity.this).getText().toString();
                            String resultSrc = convertAmountStatic(ExchangeRateActivity.this, valueDst,
                                    getDstRate(ExchangeRateActivity.this), 1.0);
                            getSrcEditText(ExchangeRateActivity.this)
                                    .setTextWithTypeFace(ColorDisplay.formatForDisplay(resultSrc));
                        }
                        updateCurrencyLocationStatic(ExchangeRateActivity.this,
                                getSrcCurrency(ExchangeRateActivity.this));
                        updateCurrencyLocationStatic(ExchangeRateActivity.this,
                                getDstCurrency(ExchangeRateActivity.this));
                        updateFlagLocationStatic(ExchangeRateActivity.this,
                                getSrcCurrency(ExchangeRateActivity.this),
                                getSrcFlagView(ExchangeRateActivity.this),
                                getSrcNameView(ExchangeRateActivity.this));
                        updateFlagLocationStatic(ExchangeRateActivity.this,
                                getDstCurrency(ExchangeRateActivity.this),
                                getDstFlagView(ExchangeRateActivity.this),
                                getDstNameView(ExchangeRateActivity.this));
                    }
                });
            }
        });
    }

    /**
     * Does nothing when loading is already hidden. Otherwise it shows the content, hides both
     * error views and the picker, and switches to the network error if the device is offline.
     */
    public final void hideLoading() {
        if (mLoadingView.getVisibility() == View.GONE) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mNetworkErrorView.setVisibility(View.GONE);
        mServiceErrorView.setVisibility(View.GONE);
        dismissBottomSheet();
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNetworkError();
        }
    }

    /**
     * True only when a saved MCC exists and differs from mDefaultMcc. Without a SIM value,
     * loadMccAndCurrency reads mDefaultMcc from that same preference, so the result is then false.
     */
    public final boolean isMccChanged() {
        String curMcc = mContext.getSharedPreferences("default_mcc_name",
                Context.MODE_PRIVATE).getString("default_mcc", null);
        LogUtils.debug(TAG, "mccChanged()");
        if (!TextUtils.isEmpty(curMcc) && !TextUtils.equals(mDefaultMcc, curMcc)) {
            LogUtils.debug(TAG, "mMccChange: true");
            return true;
        }
        return false;
    }

    /**
     * Skipped when the activity is finishing. On the UI thread it shows a long toast and the
     * offline text, runs the completion handling, and stores an offline flag written with apply.
     */
    public final void showServerOffline() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivityContext(ExchangeRateActivity.this),
                            getResourcesOf(ExchangeRateActivity.this)
                                    .getString(com.oneplus.calculator.R.string.server_data_off_line),
                            Toast.LENGTH_LONG).show();
                    if (getRateUpdateText(ExchangeRateActivity.this) != null) {
                        getRateUpdateText(ExchangeRateActivity.this)
                                .setText(com.oneplus.calculator.R.string.server_data_off_line);
                    }
                    onRefreshCompletedStatic(ExchangeRateActivity.this);
                    SharedPreferences.Editor editor = getActivityContext(ExchangeRateActivity.this)
                            .getSharedPreferences("server_data_off_line_sp", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("server_data_off_line_key", true);
                    editor.apply();
                }
            });
        }
    }

    /**
     * Returns whether the currency's name equals mLocalCurrencyName as it stands at call time.
     * When the local name isn't known yet, it also posts a background lookup that fills the name
     * and then sets both currencies' flags and flag views itself.
     */
    public final boolean shouldShowLocation(Currency currency) {
        if (TextUtils.isEmpty(mDefaultMcc)) {
            loadMccAndCurrency(mContext);
        }
        if (TextUtils.isEmpty(mLocalCurrencyName)) {
            HandlerThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Currency localCurrency = CurrencyQuery.getCurrency(getDefaultMcc(ExchangeRateActivity.this),
                            getActivityContext(ExchangeRateActivity.this),
                            getRegionCode(ExchangeRateActivity.this));
                    setLocalCurrencyName(ExchangeRateActivity.this, localCurrency.getCurrencyName());
                    getSrcCurrency(ExchangeRateActivity.this)
                            .setShowLocation(Objects.equals(localCurrency.getCurrencyName(),
                                    getSrcCurrency(ExchangeRateActivity.this).getCurrencyName()));
                    getDstCurrency(ExchangeRateActivity.this)
                            .setShowLocation(Objects.equals(localCurrency.getCurrencyName(),
                                    getDstCurrency(ExchangeRateActivity.this).getCurrencyName()));
                    // Views that are still null are looked up in the header, so the flag update
                    // below has targets.
                    if (getRefreshHeader(ExchangeRateActivity.this) == null) {
                        ExchangeRateActivity activity = ExchangeRateActivity.this;
                        setRefreshHeader(activity,
                                (ConstraintLayout) activity.findViewById(com.oneplus.calculator.R.id.refresh_list_header));
                    }
                    if (getSrcFlagView(ExchangeRateActivity.this) == null) {
                        ExchangeRateActivity activity = ExchangeRateActivity.this;
                        setSrcFlagView(activity,
                                (ImageView) getRefreshHeader(activity)
                                        .findViewById(com.oneplus.calculator.R.id.flag_location_src));
                    }
                    if (getDstFlagView(ExchangeRateActivity.this) == null) {
                        ExchangeRateActivity activity = ExchangeRateActivity.this;
                        setDstFlagView(activity,
                                (ImageView) getRefreshHeader(activity)
                                        .findViewById(com.oneplus.calculator.R.id.flag_location));
                    }
                    updateFlagLocationStatic(ExchangeRateActivity.this,
                            getSrcCurrency(ExchangeRateActivity.this),
                            getSrcFlagView(ExchangeRateActivity.this),
                            getSrcNameView(ExchangeRateActivity.this));
                    updateFlagLocationStatic(ExchangeRateActivity.this,
                            getDstCurrency(ExchangeRateActivity.this),
                            getDstFlagView(ExchangeRateActivity.this),
                            getDstNameView(ExchangeRateActivity.this));
                }
            });
        }

        if (TextUtils.equals(mLocalCurrencyName, currency.getCurrencyName())) {
            LogUtils.debug(TAG, "mccChangedItem() show location IMG");
            return true;
        }
        return false;
    }

    /**
     * Acts only on a sheet that is added and not hidden. The inner dialog is dismissed with false
     * before the fragment itself is dismissed.
     */
    public final void dismissBottomSheet() {
        Fragment fragment = mBottomSheetFragment;
        if (fragment != null && fragment.isAdded() && !mBottomSheetFragment.isHidden()) {
            if (mBottomSheetFragment.getBottomSheetDialog() != null) {
                mBottomSheetFragment.getBottomSheetDialog().dismiss(false);
            }
            mBottomSheetFragment.dismiss();
        }
    }

    /**
     * Does nothing when called with false. Otherwise it saves state and captures the normalized
     * amounts, then posts the rebuild so it runs after the current callback. The rebuild clears
     * mRateContent, reruns initView and the refresh layout, refreshes data when no names exist or
     * the MCC changed, and checks the network.
     */
    public void recreateViews(boolean recreate) {
        if (recreate) {
            WindowUtils.applyDisplayDensity(this);
            saveStates();
            EditText srcEdit = mCurrencySrcEditText;
            if (srcEdit != null && mCurrencyDstEditText != null) {
                mEditTextSrcName = ColorDisplay.normalizeInput(srcEdit.getText().toString());
                mEditTextDstName = ColorDisplay.normalizeInput(mCurrencyDstEditText.getText().toString());
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getRateContent(ExchangeRateActivity.this).removeAllViews();
                    initViewStatic(ExchangeRateActivity.this);
                    boolean currencyEmpty = TextUtils.isEmpty(getSrcCurrencyName(ExchangeRateActivity.this))
                            && TextUtils.isEmpty(getDstCurrencyName(ExchangeRateActivity.this));
                    initRefreshLayoutStatic(ExchangeRateActivity.this);
                    if (currencyEmpty || isMccChangedFlag(ExchangeRateActivity.this)) {
                        refreshIfNeededStatic(ExchangeRateActivity.this);
                    }
                    // Clearing the flag keeps the zoom observer's next callback from being taken
                    // as a multi-window change.
                    setMultiWindowChanged(ExchangeRateActivity.this, false);
                    checkNetworkAndRestoreStatic(ExchangeRateActivity.this);
                }
            });
        }
    }

    /**
     * Hides loading and writes the formatted update time. On the first entry, when the refresh
     * icon is visible and the device is online, it stores the flag and shows the red dot once.
     */
    public final void onRefreshCompleted() {
        hideLoading();
        Object[] args = {getLastUpdateTime()};
        String rateText = String.format(mRateUpdateTipFormat, args);
        mRateUpdateTextView.setText(rateText);
        View refreshIcon = this.mRefreshIcon;
        boolean isNotEmpty;
        if (refreshIcon != null && refreshIcon.getVisibility() == View.VISIBLE
                && NetworkUtils.isNetworkConnected(mContext)) {
            isNotEmpty = true;
        } else {
            isNotEmpty = false;
        }
        LogUtils.debug(TAG, "doRefreshCompleted()  mIsFirstEntry=" + mIsFirstEntry + "   isNotEmpty=" + isNotEmpty);
        if (mIsFirstEntry && isNotEmpty) {
            SharedPreferences.Editor editor = mFirstEntryPreferences.edit();
            editor.putBoolean("isFirstTimeEntry", false);
            editor.apply();
            mRedDotLayout.showReddot(1, "",
                    getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_16dp), 0);
            mIsFirstEntry = false;
        }
    }

    /**
     * Passes the activity as the callback, so the request handshake fields are updated.
     */
    public void showRefreshing() {
        mRateUpdateTextView.setText(mRefreshingTip);
        sendRateRequest(this);
    }

    /**
     * Reruns refreshDisplay. It reaches the UI thread through postEditTextDataLoaded.
     */
    public final void onEditTextDataLoaded() {
        refreshDisplay();
        LogUtils.debug(TAG, "editTextLoadData() notifyDataSetChanged");
    }

    /**
     * Applies currency names and an amount from an allowed intent. A restored activity only
     * reapplies the current names. Card launches pass their values as URI query parameters next to
     * "mCardId" and clear mIsFreshStart so the amount keeps its focus; other launches use extras.
     */
    public final void handleIntentData(Intent intent) {
        if (intent == null) {
            return;
        }
        if (mIsRestored) {
            mCurrencySrc.setCurrencyName(mCurrencyNameSrc);
            mCurrencyDst.setCurrencyName(mCurrencyNameDst);
            return;
        }
        Uri uri = intent.getData();
        if (isExchangeIntentAllowed(intent)) {
            // Replacing the activity's intent makes later getIntent calls, such as the one in
            // initDefaultEditText, see this intent.
            setIntent(intent);
            String nameSrc = "";
            String nameDst = "";
            String count = "";
            String order = "0";
            if (uri != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("mCardId"))) {
                    mIsFreshStart = false;
                    order = uri.getQueryParameter("mCardCurrencyOrder");
                    count = uri.getQueryParameter("mCardCurrencyNum");
                    nameSrc = uri.getQueryParameter("mCardCurrencySRD");
                    nameDst = uri.getQueryParameter("mCardCurrencyDST");
                    LogUtils.debug(TAG, "order = " + order + "   count = " + count + "  src = "
                            + nameSrc + "  dst = " + nameDst);
                }
            } else {
                // Extras are read inside a try. On an exception, values read so far are kept and
                // the rest stay empty.
                try {
                    nameSrc = intent.hasExtra("srcCurrency") ? intent.getStringExtra("srcCurrency") : "";
                    if (intent.hasExtra("destCurrency")) {
                        nameDst = intent.getStringExtra("destCurrency");
                    } else {
                        nameDst = "";
                    }
                    if (intent.hasExtra("srcCurrencyCount")) {
                        count = intent.getStringExtra("srcCurrencyCount");
                    }
                } catch (Exception err) {
                    LogUtils.debug(TAG, err.toString());
                }
            }
            // Only a complete pair replaces the names. It also clears mMccChange, so GetDataTask
            // keeps these names instead of choosing defaults.
            if (!TextUtils.isEmpty(nameSrc) && !TextUtils.isEmpty(nameDst)) {
                mCurrencyNameSrc = nameSrc;
                mCurrencyNameDst = nameDst;
                mMccChange = false;
            }
            if (!TextUtils.isEmpty(count) && !"0".equals(count)
                    && mCurrencySrcEditText != null) {
                int textColor = getPrimaryTextColor();
                int accentColor = getAccentColor();
                // Order "1" puts the amount in the destination field and focuses it. Any other
                // order, including a missing one, uses the source field.
                if (!TextUtils.isEmpty(order) && order.equals("1")) {
                    requestFocusOn(mCurrencyDstEditText);
                    mCurrencyDstEditText.setText(count);
                    mCurrencyDstEditText.setTextColor(accentColor);
                    mCurrencyDstEditText.setTextColor(textColor);
                    mEditFocusDst = true;
                    mEditFocusSrc = false;
                    mEditTextDstName = count;
                } else {
                    requestFocusOn(mCurrencySrcEditText);
                    mCurrencySrcEditText.setText(count);
                    mEditTextSrcName = count;
                    mEditFocusDst = false;
                    mEditFocusSrc = true;
                }
            }

            mCurrencySrc.setCurrencyName(mCurrencyNameSrc);
            mCurrencyDst.setCurrencyName(mCurrencyNameDst);
            LogUtils.debug(TAG, " data src =  " + nameSrc + " dst = "
                    + nameDst + " count " + count);
        }
    }

    /**
     * Moves onEditTextDataLoaded onto the UI thread unless the activity is finishing.
     * CurrencyDataCallback calls it from the callback's own thread.
     */
    public final void postEditTextDataLoaded() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onEditTextDataLoadedStatic(ExchangeRateActivity.this);
                }
            });
        }
    }

    /**
     * Clears mFirstEnter. Then, when online, it requests rates; when offline, it shows the
     * no-network text and a 5-second snack bar whose action opens wireless settings.
     */
    public final void showNetworkTip() {
        String noNetwork = getString(com.oneplus.calculator.R.string.no_network_connect);
        String setting = getString(com.oneplus.calculator.R.string.setting);
        mFirstEnter = false;
        if (NetworkUtils.isNetworkConnected(this)) {
            showRefreshing();
        } else {
            mRateUpdateTextView.setText(getResources()
                    .getText(com.oneplus.calculator.R.string.no_network_connect));
            mSnackBar = COUISnackBar.make(getWindow().getDecorView(), noNetwork, 5000);
            mSnackBar.setOnAction(setting, v -> onNetworkSettingsClick(v));
            mSnackBar.show();
        }
    }

    /**
     * Sets the toolbar as the action bar with an up button and sizes the update-time line for zoom
     * aspect types 1 and 2. It then places the tab view below the status bar and finishes with
     * initData.
     */
    public final void initToolbarAndViews() {
        mResources = getResources();
        mContext = this;
        mConverGrid = findViewById(com.oneplus.calculator.R.id.layout_currency_convert);
        mToolBar = findViewById(com.oneplus.calculator.R.id.toolbar);
        mToolBar.setTitle(com.oneplus.calculator.R.string.currency_exchange);
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTabView = findViewById(com.oneplus.calculator.R.id.tabView);
        zoom_length = com.oneplus.calculator.R.dimen.TD05;
        mRateUpdateTextView = findViewById(com.oneplus.calculator.R.id.rate_update_text_view);
        if (mIsInZoomWindow) {
            ViewGroup.MarginLayoutParams rateParams =
                    (ViewGroup.MarginLayoutParams) mRateUpdateTextView.getLayoutParams();
            int zoomLevel = FeatureFlags.getAspectType(mContext);
            if (zoomLevel == 1) {
                zoom_length = com.oneplus.calculator.R.dimen.land_zoom_refresh_text_max;
                rateParams.topMargin = mResources
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.land_zoom_refresh_hint_margin_top_max);
                rateParams.bottomMargin = mResources
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.land_zoom_refresh_hint_margin_bottom_max);
            } else if (zoomLevel == 2) {
                zoom_length = com.oneplus.calculator.R.dimen.land_zoom_refresh_text_min;
                rateParams.topMargin = mResources
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.land_zoom_refresh_hint_margin_top_min);
                rateParams.bottomMargin = mResources
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.land_zoom_refresh_hint_margin_bottom_min);
            }
        }
        mRedDotLayout = findViewById(com.oneplus.calculator.R.id.coui_reddot_layout);

        // Top padding is the status bar height plus tab_padding_top. Type 7 drops the extra
        // tab_padding_top part.
        int toolbarTopPadding = WindowUtils.getStatusBarHeight(this) + getResources()
                .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.tab_padding_top);
        int[] windowSize = LayoutUtils.getWindowSize(this, true);
        int windowMode = WindowUtils.getWindowLayoutType(this);
        LogUtils.debug(TAG, "mode=" + windowMode);

        // In a multi-window layout that fits the window mode, the tab view is hidden and the
        // content moves down by 8dp plus 10dp times the height scale (0 to 1). Example: 24px + 30px * 0.5 =
        // 24 + 15 = 39px.
        if (isInMultiWindowMode() && LayoutUtils.fitsLayoutMode(this, windowSize, windowMode, true)) {
            mTabView.setVisibility(View.GONE);
            RelativeLayout contentView = findViewById(com.oneplus.calculator.R.id.content_rl);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            int tipHeight = (int) (LayoutUtils.getScaleProgress(mContext)
                    * mContext.getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_10dp));
            params.topMargin = mContext.getResources()
                    .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_8dp) + tipHeight;
            contentView.setLayoutParams(params);
            zoom_length = com.oneplus.calculator.R.dimen.dimens_10dp;
        } else {
            if (windowMode == 7) {
                toolbarTopPadding -= getResources()
                        .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.tab_padding_top);
            }
            mTabView.setVisibility(View.VISIBLE);
        }
        mTabView.setPadding(0, toolbarTopPadding, 0, 0);
        initData();
    }

    /**
     * Loads saved state on the background thread: both currencies by name, saved amounts and
     * focus, the MCC currency name and both rates, then refreshes the display on the UI thread. On
     * the calling thread, the first call after mFirstEnter is cleared sends a rate request. It
     * uses the activity as callback when no update time exists, so loading and errors show, and
     * mCurrencyCallback otherwise.
     */
    public final void refreshRateData() {
        HandlerThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "refreshRateData thread run");
                ExchangeRateActivity activity = ExchangeRateActivity.this;
                setSrcCurrency(activity, CurrencyQuery.getCurrencyByName(
                        getSrcCurrencyName(activity),
                        getActivityContext(activity),
                        getRegionCode(activity)));
                setDstCurrency(activity, CurrencyQuery.getCurrencyByName(
                        getDstCurrencyName(activity),
                        getActivityContext(activity),
                        getRegionCode(activity)));
                String srcEditName = getPrefs(activity).getString("currency_edit_src_key", "");
                String dstEditName = getPrefs(activity).getString("currency_edit_dst_key", "");
                boolean focusDst = getPrefs(activity).getBoolean("currency_edit_focus_dst_key", false);
                boolean focusSrc = getPrefs(activity).getBoolean("currency_edit_focus_src_key", false);
                if (CurrencyDao.hasCurrencyForMcc(getActivityContext(activity), getDefaultMcc(activity))) {
                    Currency localCurrency = CurrencyQuery.getCurrency(getDefaultMcc(activity),
                            getActivityContext(activity),
                            getRegionCode(activity));
                    setMccCurrencyName(activity, localCurrency.getCurrencyName());
                }
                // Rates are read only when both names are non-null.
                if (getSrcCurrencyName(activity) != null && getDstCurrencyName(activity) != null) {
                    setSrcRate(activity,
                            CurrencyDao.getExchangeRate(getActivityContext(activity),
                                    getSrcCurrencyName(activity),
                                    getDstCurrencyName(activity)));
                    setDstRate(activity,
                            CurrencyDao.getExchangeRate(getActivityContext(activity),
                                    getDstCurrencyName(activity),
                                    getSrcCurrencyName(activity)));
                }
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFlagLoadedStatic(ExchangeRateActivity.this, srcEditName, dstEditName,
                                    focusSrc, focusDst);
                        }
                    });
                }
                // Location flags are set on the background thread, after the UI refresh has been
                // posted.
                updateCurrencyLocationStatic(activity, getSrcCurrency(activity));
                updateCurrencyLocationStatic(activity, getDstCurrency(activity));
            }
        });
        if (mCurrencyCallback != null && !mFirstEnter) {
            mUpdateTimeEmpty = TextUtils.isEmpty(getLastUpdateTime());
            if (mUpdateTimeEmpty) {
                sendRateRequest(this);
            } else {
                sendRateRequest(mCurrencyCallback);
            }
            mFirstEnter = true;
        }
    }

    /**
     * Creates the Currency objects only when missing, so they survive rebuilds. It loads the tip
     * strings and region code and opens "exchange_rate_sp". A new KeypadClickListener is created
     * on every call.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (mCurrencySrc == null) {
            mCurrencySrc = new Currency();
        }
        if (mCurrencyDst == null) {
            mCurrencyDst = new Currency();
        }
        mRateUpdateTipFormat = mResources.getString(com.oneplus.calculator.R.string.rate_update_tip_india_new);
        mRefreshingTip = mResources.getString(com.oneplus.calculator.R.string.refreshing);
        mRegionCode = WindowUtils.getCurrentLanguageCode(mContext);
        // If reading the extra throws, the menu stays shown.
        try {
            mHideMoreFunctionMenu = intent.getBooleanExtra("hide_more_function_menu", false);
        } catch (Exception err) {
            LogUtils.error(TAG, "eyescan " + err.getMessage());
            mHideMoreFunctionMenu = false;
        }
        mSharedPreferences = getSharedPreferences("exchange_rate_sp", Context.MODE_PRIVATE);
        mKeypadClickListener = new KeypadClickListener();
    }

    /**
     * Registers the receiver as not exported. If registration throws, the flag stays false, so the
     * next onStart tries again.
     */
    public final void registerNetworkReceiver() {
        if (!mNetworkListenerRegistered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("android.net.wifi.STATE_CHANGE");
                BroadcastReceiver receiver = mNetworkListener;
                if (receiver != null) {
                    registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                }
                mNetworkListenerRegistered = true;
            } catch (Exception err) {
                LogUtils.info(TAG, "onStart registerReceiver exception =" + err.toString());
            }
        }
    }

    public final void onFlagLoaded(String srcEditName, String dstEditName,
                                   boolean focusSrc, boolean focusDst) {
        refreshDisplay();
        LogUtils.debug(TAG, "flagAndTranslationLoadData notifyDataSetChanged");
    }

    /**
     * Returns the theme's neutral primary color, or black from resources when mContext is null.
     */
    public final int getPrimaryTextColor() {
        Context context = mContext;
        if (context != null) {
            return COUIContextUtil.getAttrColor(context,
                    com.oneplus.calculator.R.attr.couiColorPrimaryNeutral);
        }
        return mResources.getColor(com.oneplus.calculator.R.color.black);
    }

    /**
     * True when the launch flag is set, missing or unreadable, or when there is no intent.
     */
    public final boolean isFromBreeno() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                return intent.getBooleanExtra("isFromBreeno", true);
            } catch (Exception err) {
                LogUtils.error(TAG, "IsFromBreeno error" + err.getMessage());
                return true;
            }
        }
        return true;
    }

    public void resetEditFocus() {
        mEditFocusSrc = false;
        mEditFocusDst = false;
        LogUtils.debug(TAG, "resetEditFocus");
    }

    /**
     * Returns the theme's primary accent color, or the calculator primary color resource when
     * mContext is null.
     */
    public final int getAccentColor() {
        Context context = mContext;
        if (context != null) {
            return COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary);
        }
        return mResources.getColor(com.oneplus.calculator.R.color.calculator_primary_color);
    }

    /**
     * Resets the handshake so the next refresh starts from a clean state.
     */
    public final void clearRequestState() {
        mRequestStarted = false;
        mResponsePending = false;
        mDataLoaded = false;
        mServerTip = null;
    }

    /**
     * Reads the last update from "convert_version_record". With no millisecond time it returns the
     * legacy string, or "" when that string is the "xxxx-xx-xx" placeholder. With a time but no
     * translation version it returns "". Otherwise it returns the formatted date. Example: millis
     * 0 with the placeholder string gives "".
     */
    public final String getLastUpdateTime() {
        SharedPreferences versionRecord =
                mContext.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        String lastUpdateTime = versionRecord.getString("rate_update_time", "xxxx-xx-xx");
        long updateTimeMillis = versionRecord.getLong("rate_update_time2", 0L);
        if (updateTimeMillis == 0L) {
            if (!TextUtils.equals(lastUpdateTime, "xxxx-xx-xx")) {
                return lastUpdateTime;
            }
            return "";
        }
        if (versionRecord.getInt("currency_info_translation_version", -1) == -1) {
            return "";
        }
        return WindowUtils.formatDate(updateTimeMillis, mContext);
    }

    /**
     * Records the new size, font scale and density so an identical callback is skipped later. It
     * captures the amounts and posts the same rebuild as recreateViews, applying the density
     * inside the posted task.
     */
    public final void handleConfigChange(Configuration configuration) {
        saveStates();
        mLastScreenHeight = configuration.screenHeightDp;
        mLastScreenWidth = configuration.screenWidthDp;
        mFontScale = configuration.fontScale;
        mDensityDpi = configuration.densityDpi;
        EditText srcEdit = mCurrencySrcEditText;
        if (srcEdit != null && mCurrencyDstEditText != null) {
            mEditTextSrcName = ColorDisplay.normalizeInput(srcEdit.getText().toString());
            mEditTextDstName = ColorDisplay.normalizeInput(mCurrencyDstEditText.getText().toString());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WindowUtils.applyDisplayDensity(getActivityContext(ExchangeRateActivity.this));
                getRateContent(ExchangeRateActivity.this).removeAllViews();
                initViewStatic(ExchangeRateActivity.this);
                boolean currencyEmpty = TextUtils.isEmpty(getSrcCurrencyName(ExchangeRateActivity.this))
                        && TextUtils.isEmpty(getDstCurrencyName(ExchangeRateActivity.this));
                initRefreshLayoutStatic(ExchangeRateActivity.this);
                if (currencyEmpty || isMccChangedFlag(ExchangeRateActivity.this)) {
                    refreshIfNeededStatic(ExchangeRateActivity.this);
                }
                checkNetworkAndRestoreStatic(ExchangeRateActivity.this);
            }
        });
    }

    /**
     * A long press copies the field's shown text, separators included, to the clipboard under
     * "rate_clip_label" and shows a toast. During a pull refresh it returns false, so the press is
     * not consumed. Ends by wiring the other buttons.
     */
    public final void initLongClickCopy() {
        mCurrencySrcEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ExchangeRateActivity.this.isPullRefreshing()) {
                    LogUtils.debug(TAG, "moving or refreshing...");
                    return false;
                }
                String value = getSrcEditText(ExchangeRateActivity.this).getText().toString();
                ClipboardManager clipboardManager = (ClipboardManager) getActivityContext(ExchangeRateActivity.this)
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("rate_clip_label", value));
                    showCopiedToastStatic(ExchangeRateActivity.this);
                }
                return true;
            }
        });
        mCurrencyDstEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ExchangeRateActivity.this.isPullRefreshing()) {
                    LogUtils.debug(TAG, "moving or refreshing...");
                    return false;
                }
                String value = getDstEditText(ExchangeRateActivity.this).getText().toString();
                ClipboardManager clipboardManager = (ClipboardManager) getActivityContext(ExchangeRateActivity.this)
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("rate_clip_label", value));
                    showCopiedToastStatic(ExchangeRateActivity.this);
                }
                return true;
            }
        });
        initButtonListeners();
    }

    /**
     * The chooser rows open the picker with type 0 for the source and 1 for the destination. The
     * swap layout and the swap button both swap. The error view button opens wireless settings,
     * and tv_again retries through showNetworkTip.
     */
    public final void initButtonListeners() {
        mChooseSrcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseCurrencySheetStatic(ExchangeRateActivity.this, 0);
            }
        });
        mChooseDstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseCurrencySheetStatic(ExchangeRateActivity.this, 1);
            }
        });
        mSwapBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapCurrenciesStatic(ExchangeRateActivity.this);
            }
        });
        mSwapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapCurrenciesStatic(ExchangeRateActivity.this);
            }
        });
        mNetworkErrorView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.openWirelessSettings(getActivityContext(ExchangeRateActivity.this));
            }
        });
        tv_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNetworkTipStatic(ExchangeRateActivity.this);
            }
        });
    }

    /**
     * Sends a rate request unless WindowUtils reports the privacy dialog as still due on a
     * domestic build. Type 4 carries "src" and "dst" names to the pair endpoint; without both
     * names, type 1 uses the default endpoint. The type comes back in the callbacks.
     */
    public final void sendRateRequest(RateCallback callback) {
        if (WindowUtils.shouldShowPrivacyDialog(this) && ProductFeatures.isDomesticVersion()) {
            return;
        }
        // Only the first call after a fresh creation shows the loading view.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            showLoading();
        }
        dismissBottomSheet();
        String currencySrc = mCurrencySrc.getCurrencyName();
        String currencyDst = mCurrencyDst.getCurrencyName();
        RateRequest request;
        if (!TextUtils.isEmpty(currencySrc) && !TextUtils.isEmpty(currencyDst)) {
            LogUtils.debug(TAG, "sendRequest src = " + currencySrc + " , DST = " + currencyDst);
            request = new RateRequest(mContext, 4, ServerConfig.getInstance().getCurrencyRateUrl(), callback);
            Map params = request.getParams();
            if (params != null) {
                params.put("src", currencySrc);
                params.put("dst", currencyDst);
            }
        } else {
            request = new RateRequest(mContext, 1, ServerConfig.getInstance().getDefaultRateUrl(), callback);
        }
        RequestQueue.getInstance().add(request);
    }

    /**
     * Hides the keypad until the privacy check shows it, and loads saved rates when a name exists
     * and the MCC is unchanged. It then writes the update-time line and adjusts the header padding
     * and sizes for the device.
     */
    public final void setupInputBoard() {
        mConverGrid.setVisibility(View.INVISIBLE);
        LogUtils.debug(TAG, "inflateView.setAdapter");
        if ((!TextUtils.isEmpty(mCurrencyNameSrc) || !TextUtils.isEmpty(mCurrencyNameDst)) && !mMccChange) {
            refreshRateData();
        }

        Object[] args = new Object[1];
        String lastUpdateTime = getLastUpdateTime();
        args[0] = lastUpdateTime;
        String rateText = String.format(mRateUpdateTipFormat, args);
        // An empty update time goes through showRateText, which changes the text only while
        // offline.
        if (TextUtils.isEmpty(lastUpdateTime)) {
            showRateText(rateText);
        } else {
            mRateUpdateTextView.setText(rateText);
        }
        WindowUtils.setSuitableTextSize(mRateUpdateTextView, mContext, zoom_length, 2);
        // Outside multi-window the header gets a 12dp top margin, or 3dp in zoom aspect types 1
        // and 2.
        if (!isInMultiWindowMode()) {
            int topMargin = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_12dp);
            if (WindowUtils.isZoomWindowMode(this)) {
                int zoomLevel = FeatureFlags.getAspectType(this);
                if (zoomLevel == 1 || zoomLevel == 2) {
                    topMargin = getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_3dp);
                }
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRefreshHeader.getLayoutParams();
            params.topMargin = topMargin;
            mRefreshHeader.setLayoutParams(params);
        }
        setupFlagAndNames();

        // Unfolded and tablet screens cap the name widths and use fold paddings and margins.
        if (WindowUtils.isMaxFoldScreen(mContext) || WindowUtils.isTablet(mContext)) {
            mCurrencySrcCurrencyName.setMaxWidth(mContext.getResources()
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.convert_text_view_fold_max_width));
            mCurrencyDstCurrencyName.setMaxWidth(mContext.getResources()
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.convert_text_view_fold_max_width));
            mCurrencyDstNameLayout =
                    mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_name_dst_relative_layout);
            mRefreshHeader.setPadding(
                    getResources().getDimensionPixelSize(
                            com.oneplus.calculator.R.dimen.fold_convert_display_padding_start),
                    0,
                    getResources().getDimensionPixelSize(
                            com.oneplus.calculator.R.dimen.fold_convert_display_padding_end),
                    0);
            mRateUpdateTextView.setPadding(0,
                    getResources().getDimensionPixelSize(com.oneplus.calculator.R.dimen.currency_tip_padding_top),
                    0,
                    getResources().getDimensionPixelSize(com.oneplus.calculator.R.dimen.currency_fold_tip_padding_bottom));
            ViewGroup.MarginLayoutParams currencyDstLayoutParams =
                    (ConstraintLayout.LayoutParams) mCurrencyDstNameLayout.getLayoutParams();
            currencyDstLayoutParams.topMargin = getResources()
                    .getDimensionPixelSize(com.oneplus.calculator.R.dimen.convert_fold_item_margin_top);
            mCurrencyDstNameLayout.setLayoutParams(currencyDstLayoutParams);
        }
        // Tablets in multi-window use the function header padding for type 3 with window size
        // class 2, and the fold paddings otherwise.
        if (WindowUtils.isTabletDevice(this) && isInMultiWindowMode()) {
            if (WindowUtils.getWindowLayoutType(mContext) == 3 && FeatureFlags.getWindowSizeClass(mContext) == 2) {
                mRefreshHeader.setPadding(
                        getResources().getDimensionPixelSize(
                                com.oneplus.calculator.R.dimen.function_refresh_list_header_padding_horizontal),
                        0,
                        getResources().getDimensionPixelSize(
                                com.oneplus.calculator.R.dimen.function_refresh_list_header_padding_horizontal),
                        0);
            } else {
                mRefreshHeader.setPadding(
                        getResources().getDimensionPixelSize(
                                com.oneplus.calculator.R.dimen.fold_convert_display_padding_start),
                        0,
                        getResources().getDimensionPixelSize(
                                com.oneplus.calculator.R.dimen.fold_convert_display_padding_end),
                        0);
            }
        }
    }

    /**
     * Opens the preferences on first use. The flag defaults to true when nothing is stored.
     */
    public final void loadFirstEntryFlag() {
        if (mFirstEntryPreferences == null) {
            mFirstEntryPreferences = getSharedPreferences("FirstEntryPreferences", Context.MODE_PRIVATE);
        }
        mIsFirstEntry = mFirstEntryPreferences.getBoolean("isFirstTimeEntry", true);
    }

    /**
     * Finds the amount fields, displays, flags, names, chooser rows and swap controls inside
     * mRefreshHeader, so that field must be set first. It also clears the movement method on both
     * amount fields.
     */
    public final void setupFlagAndNames() {
        mDisplayCurrencySrc = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_name_src_display);
        mDisplayCurrencyDst = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_name_dst_display);
        mCurrencySrcEditText = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_name_src_edit_text);
        mCurrencyDstEditText = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_name_dst_edit_text);
        mCurrencySrcEditText.setMovementMethod(null);
        mCurrencyDstEditText.setMovementMethod(null);
        mFlagDst = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.flag_location);
        mFlagSrc = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.flag_location_src);
        mCurrencySrcCurrencyName = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_src_currency_name);
        mCurrencyDstCurrencyName = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_dst_currency_name);
        mChooseSrcLayout = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_name_src_linear_layout);
        mChooseDstLayout = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_name_dst_linear_layout);
        mSrcNext = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_name_src_next);
        mDstNext = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.currency_name_dst_next);
        mSwapBtnLayout = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.convert_layout);
        mSwapBtn = mRefreshHeader.findViewById(com.oneplus.calculator.R.id.convert_button);
    }

    /**
     * Unfolded large screens draw behind a coloured navigation bar, with the refresh content
     * padded by the bar's height; older SDKs use system UI flags instead of
     * setDecorFitsSystemWindows. Other screens fit the system bars as usual.
     */
    public final void setNavigationState() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (WindowUtils.isMaxFoldScreen(this)) {
            LogUtils.debug(TAG, "setNavigationState()");
            // Transparent navigation bar
            if (!WindowUtils.isSdkAtLeast(29)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            } else {
                window.setDecorFitsSystemWindows(false);
            }
            window.setNavigationBarColor(getResources().getColor(com.oneplus.calculator.R.color.calculator_bg));
            ((ConstraintLayout) findViewById(com.oneplus.calculator.R.id.refresh_content))
                    .setPadding(0, 0, 0, WindowUtils.getNavigationBarHeight(this));
        } else if (!WindowUtils.isSdkAtLeast(29)) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            window.setDecorFitsSystemWindows(true);
        }
    }

    /**
     * Connects the amount fields: header setup, display styles, a shared focus listener, the
     * keypad bound to the source display, long-press copy and text watchers, then it restores the
     * stashed amounts. The watchers are added before the restore, so restoring the focused field
     * recomputes the other one.
     */
    public final void bindBoundViews() {
        setupInputBoard();
        mDisplayCurrencySrc.applyStyle();
        mDisplayCurrencyDst.applyStyle();
        EditTextFocusListener focusListener = new EditTextFocusListener(mDisplayCurrencySrc,
                mDisplayCurrencyDst, mCurrencySrcEditText, mCurrencyDstEditText);
        mCurrencySrcEditText.setOnFocusChangeListener(focusListener);
        mCurrencyDstEditText.setOnFocusChangeListener(focusListener);
        mCurrencyDstEditText.clearFocus();
        mKeypadClickListener.init(mContext, mDisplayCurrencySrc, false);
        initLongClickCopy();
        addTextWatchers(mCurrencySrcEditText, mCurrencyDstEditText);
        mDisplayCurrencySrc.refreshStyle();
        mDisplayCurrencyDst.refreshStyle();
        if (WindowUtils.isRtlLayout()) {
            Drawable next = mContext.getDrawable(com.oneplus.calculator.R.drawable.coui_btn_next_rtl);
            mSrcNext.setImageDrawable(next);
            mDstNext.setImageDrawable(next);
        }
        if (!TextUtils.isEmpty(mEditTextSrcName)) {
            mCurrencySrcEditText.setText(ColorDisplay.formatForDisplay(mEditTextSrcName));
        }
        if (!TextUtils.isEmpty(mEditTextDstName)) {
            mCurrencyDstEditText.setText(ColorDisplay.formatForDisplay(mEditTextDstName));
        }
        // A field whose flag is false becomes non-focusable; requestFocusOn makes it focusable
        // again when needed.
        mCurrencySrcEditText.setFocusable(mEditFocusSrc);
        mCurrencyDstEditText.setFocusable(mEditFocusDst);
    }

    /**
     * Limits the name width so a flag fits, measured from the laid-out source row for both sides;
     * it is skipped before layout while the width is 0. Max width is the inner width minus the
     * arrow width minus 18dp, and a shown flag takes one more arrow width. Example: a 600 px row
     * with 24 px padding on each side, a 48 px arrow and 54 px for 18dp gives 552 - 48 - 54 = 450,
     * or 402 with the flag.
     */
    public final void updateFlagLocation(Currency currency, ImageView flagView, TextView nameView) {
        if (flagView != null && mSrcNext != null) {
            LinearLayout currencySrcLayout = findViewById(com.oneplus.calculator.R.id.currency_name_src_relative_layout);
            if (currencySrcLayout == null) {
                return;
            }
            if (currencySrcLayout.getWidth() == 0) {
                return;
            }
            int layoutWidth = currencySrcLayout.getWidth()
                    - currencySrcLayout.getPaddingStart() - currencySrcLayout.getPaddingEnd();
            int imageWidth = mSrcNext.getWidth();
            int maxWidth = layoutWidth - imageWidth
                    - mContext.getResources().getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_18dp);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currency.getShowLocation()) {
                        flagView.setVisibility(View.VISIBLE);
                        nameView.setMaxWidth(maxWidth - imageWidth);
                    } else {
                        flagView.setVisibility(View.GONE);
                        nameView.setMaxWidth(maxWidth);
                    }
                }
            });
        }
    }

    /**
     * Chooses keypad button sizes. In a zoom card with three ratios, cards taller than 700 use
     * 31/26/34dp, and all sizes are multiplied by the grid scale. In multi-window the grid scale
     * may be raised to (scale + 0.1) * 2 and is capped at 1: 0.35 becomes 0.9, and 0.45 becomes
     * 1.1, then 1.0. Other cases are unscaled.
     */
    public final void setupConvertButtonSizes(boolean isMultiWindow) {
        int imageHeight = getResources()
                .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_button_image_height);
        int imageWidth = getResources()
                .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_button_image_width);
        int delHeight = getResources()
                .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_button_image_height_del);
        int clsHeight = getResources()
                .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_button_image_height_cls);
        int clsWidth = getResources()
                .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_button_image_width_cls);
        if (WindowUtils.isZoomWindowMode(this)) {
            double[] winSize = WindowUtils.getCardSizeRatios(mContext);
            if (winSize.length == 3) {
                if (winSize[1] > 700.0) {
                    imageHeight = getResources()
                            .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_31dp);
                    imageWidth = getResources()
                            .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_31dp);
                    delHeight = getResources()
                            .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_26dp);
                    clsHeight = getResources()
                            .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_34dp);
                    clsWidth = getResources()
                            .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.dimens_34dp);
                }
                float scale = ConvertGrid.Companion.getGridScale();
                setupConvertButtons((int) (clsHeight * scale), (int) (clsWidth * scale),
                        (int) (delHeight * scale), (int) (imageHeight * scale),
                        (int) (scale * imageWidth), true);
            }
        } else if (isMultiWindow) {
            float scale = ConvertGrid.Companion.getGridScale();
            if (scale >= 0.3f && FeatureFlags.isPortraitFullWindow(mContext) && !FeatureFlags.isFoldRemapDisplayDisabled()) {
                scale = (scale + 0.1f) * 2.0f;
            }
            if (scale > 1.0f) {
                scale = 1.0f;
            }
            setupConvertButtons((int) (clsHeight * scale), (int) (clsWidth * scale),
                    (int) (delHeight * scale), (int) (imageHeight * scale),
                    (int) (scale * imageWidth), true);
        } else {
            setupConvertButtons(0, 0, 0, 0, 0, false);
        }
    }

    /**
     * Opens the card store detail page for this package through a VIEW intent in a new, cleared
     * task. Failures, such as no app handling the link, are only logged.
     */
    public final void startCardStore() {
        try {
            String cardStoreUri = "assistantscreen://cardstore/detailPage?astActivity=test&astPkg="
                    + ProductFeatures.getAppPackageName()
                    + "&cardType=201914";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cardStoreUri));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception err) {
            LogUtils.debug(TAG, "startChooseCardActivity errer");
        }
    }

    /**
     * Opens the picker for one side: type 1 passes only the destination name, any other type only
     * the source name. The picker sits in a panel fragment inside a new bottom sheet tagged
     * "bottom sheet", the tag initConvertViews searches for after a restore. Any existing sheet is
     * dismissed first.
     */
    public final void showChooseCurrencySheet(int type) {
        boolean hideMoreFunctionMenu = this.mHideMoreFunctionMenu;
        String dstName;
        String srcName;
        if (1 == type) {
            dstName = mCurrencyDst.getCurrencyName();
            srcName = null;
        } else {
            srcName = mCurrencySrc.getCurrencyName();
            dstName = null;
        }
        CurrencyConvertFragment fragment = CurrencyConvertFragment.newInstance(type, true,
                mLocalCurrencyName, srcName, dstName, hideMoreFunctionMenu);
        fragment.setCurrencyItemClickListener(mCurrencyItemClickHandler);
        fragment.setOnMenuItemClickListener(item -> onMenuCurrencyPicked(item));
        ConvertPanelFragment panelFragment = ConvertPanelFragment.newInstance(-1);
        panelFragment.setChildPanel(fragment);
        COUIBottomSheetDialogFragment bottomSheet = mBottomSheetFragment;
        if (bottomSheet != null) {
            if (bottomSheet.getBottomSheetDialog() != null) {
                mBottomSheetFragment.getBottomSheetDialog().dismiss(false);
            }
            mBottomSheetFragment.dismiss();
        }
        mBottomSheetFragment = new COUIBottomSheetDialogFragment();
        mBottomSheetFragment.setMainPanelFragment(panelFragment);
        mBottomSheetFragment.show(getSupportFragmentManager(), "bottom sheet");
    }

    /**
     * Key-down events go to KeyDispatchUtils with this activity as the handler. Other actions use
     * normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return KeyDispatchUtils.dispatchCalculatorKeyEvent(2, event, this, mKeypadClickListener, this);
        }
        LogUtils.debug(TAG, "dispatchKeyEvent action=" + event.getAction() + ",code = " + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows the add-card hint only when all of these hold: a fresh start, full window, no zoom, a
     * domestic non-export build on SDK 33 or later, no pending privacy dialog, and the assistant
     * screen available. It appears at most three times: counts 0, 1 and 2 pass and are
     * incremented, so at 3 it stops.
     */
    public final void showCardHintSnackBar() {
        if (!mIsInZoomWindow && !isInMultiWindowMode() && mIsFreshStart
                && WindowUtils.isSdkAtLeast(33)
                && ProductFeatures.isDomesticVersion()
                && !FeatureFlags2.isExportVersion()
                && !WindowUtils.shouldShowPrivacyDialog(this)
                && AssistantScreenChecker.isAvailable(this)) {
            SharedPreferences cardTipsSp = getSharedPreferences("card_hint_name", Context.MODE_PRIVATE);
            int shownTimes = cardTipsSp.getInt("card_hint_key_time", 0);
            if (shownTimes <= 2) {
                String hint = getString(com.oneplus.calculator.R.string.exchange_rate_hint);
                String addCard = getString(com.oneplus.calculator.R.string.card_add_hint);
                COUISnackBar snackBar = COUISnackBar.make(getWindow().getDecorView(), hint, 5000);
                snackBar.setOnAction(addCard, v -> onAddCardClick(v));
                snackBar.show();
                SharedPreferences.Editor editor = cardTipsSp.edit();
                shownTimes++;
                editor.putInt("card_hint_key_time", shownTimes);
                editor.apply();
            }
        }
    }

    /**
     * Inflates one keypad stub. Screens that aren't unfolded, and aren't tablets unless in
     * multi-window, get a phone board. Zoom aspects other than 3 use the landscape zoom board when
     * its stub exists, zoom cards taller than 700 use the zoom board, and the rest use the regular
     * board. Unfolded screens, full-screen tablets and the full-screen feature case use the unfold
     * board.
     */
    public final void inflateInputBoard() {
        boolean isUnfolded = WindowUtils.isMaxFoldScreen(mContext);
        int windowMode = WindowUtils.getWindowLayoutType(mContext);
        boolean useSmallApp = !isUnfolded && windowMode == 0 && !WindowUtils.isTabletDevice(this);
        boolean isMultiWindow = isInMultiWindowMode() && windowMode != 3 && windowMode != 4 || useSmallApp;
        if (!isUnfolded && (!WindowUtils.isTablet(mContext) || isMultiWindow)
                && !FeatureFlags.isPocketStudioFullScreen(mContext)) {
            double[] winSize = WindowUtils.getCardSizeRatios(mContext);
            int zoomLevel = FeatureFlags.getAspectType(mContext);
            if (mIsInZoomWindow && zoomLevel != 3) {
                ViewStub stub = findViewById(com.oneplus.calculator.R.id.convert_land_zoom_input_board);
                if (stub != null) {
                    stub.setVisibility(View.VISIBLE);
                    return;
                }
            }
            if (mIsInZoomWindow && winSize.length == 3 && winSize[1] > 700.0) {
                ((ViewStub) findViewById(com.oneplus.calculator.R.id.convert_zoom_input_board)).setVisibility(View.VISIBLE);
                return;
            }
            ((ViewStub) findViewById(com.oneplus.calculator.R.id.convert_input_board)).setVisibility(View.VISIBLE);
        } else {
            ((ViewStub) findViewById(com.oneplus.calculator.R.id.unfold_convert_input_board)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregistering errors are only logged, and the flag is cleared either way.
     */
    public final void unregisterNetworkReceiver() {
        if (mNetworkListenerRegistered) {
            try {
                unregisterReceiver(mNetworkListener);
            } catch (Exception err) {
                LogUtils.debug(TAG, "Exception:" + err.getMessage());
            }
            mNetworkListenerRegistered = false;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Handles its part of the handshake for types 1, 2 and 4. If onRequestStarted never ran, it
     * runs GetDataTask. If a response is already pending, it posts the server tip and completion.
     * Either way the state is then cleared. Example: a request starts and its data loads first, so
     * the state is cleared and the later onRateResponse, finding mRequestStarted false, finishes
     * the refresh itself.
     */
    @Override
    public void onDataLoaded(int type) {
        LogUtils.debug(TAG, "GetDataTask onLoaded()");
        mDataLoaded = true;
        if (type == 1 || type == 4 || type == 2) {
            if (mRequestStarted) {
                if (mResponsePending) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(getServerTip(ExchangeRateActivity.this))) {
                                getRateUpdateText(ExchangeRateActivity.this)
                                        .setText(getServerTip(ExchangeRateActivity.this));
                            }
                            onRefreshCompletedStatic(ExchangeRateActivity.this);
                        }
                    });
                    clearRequestState();
                } else {
                    clearRequestState();
                }
            } else {
                new GetDataTask().execute();
            }
        }
    }

    /**
     * Shows the translated names and flags, then fills the non-focused field from the focused one.
     * With neither field focused, it shows the default amount, fades both fields, converts into
     * the destination and marks the source as focused. updateInputBoxColors then applies colours
     * and focus.
     */
    public final void updateCurrencyDisplay() {
        mCurrencySrcCurrencyName.setText(mCurrencySrc.getCurrencyTranslation());
        mCurrencyDstCurrencyName.setText(mCurrencyDst.getCurrencyTranslation());
        int textColor = getPrimaryTextColor();
        updateCurrencyLocation(mCurrencySrc);
        updateCurrencyLocation(mCurrencyDst);
        updateFlagLocation(mCurrencySrc, mFlagSrc, mCurrencySrcCurrencyName);
        updateFlagLocation(mCurrencyDst, mFlagDst, mCurrencyDstCurrencyName);
        if (mEditFocusDst) {
            String valueDst = mCurrencyDstEditText.getText().toString();
            // When convertAmount reports "ERROR!" for the current text, the field is trimmed with
            // sanitizeInput and regrouped before the conversion below.
            if ("ERROR!".equals(convertAmount(valueDst, mDstRate, 1.0))) {
                valueDst = ColorDisplay.formatForDisplay(ColorDisplay.sanitizeInput(valueDst));
                mCurrencyDstEditText.setText(valueDst);
            }
            // When both sides are the same currency, the amount is copied after normalizing and
            // regrouping, with no rate applied.
            if (TextUtils.equals(mCurrencySrc.getCurrencyName(), mCurrencyDst.getCurrencyName())) {
                mCurrencySrcEditText.setTextWithTypeFace(ColorDisplay.formatForDisplay(ColorDisplay.normalizeInput(valueDst)));
            } else {
                String resultSrc = convertAmount(valueDst, mDstRate, 1.0);
                mCurrencySrcEditText.setTextWithTypeFace(ColorDisplay.formatForDisplay(resultSrc));
            }
        } else if (mEditFocusSrc) {
            String valueSrc = mCurrencySrcEditText.getText().toString();
            if ("ERROR!".equals(convertAmount(valueSrc, mSrcRate, 1.0))) {
                valueSrc = ColorDisplay.formatForDisplay(ColorDisplay.sanitizeInput(valueSrc));
                mCurrencySrcEditText.setText(valueSrc);
            }
            if (TextUtils.equals(mCurrencySrc.getCurrencyName(), mCurrencyDst.getCurrencyName())) {
                mCurrencyDstEditText.setTextWithTypeFace(ColorDisplay.formatForDisplay(ColorDisplay.normalizeInput(valueSrc)));
            } else {
                String resultDst = convertAmount(valueSrc, mSrcRate, 1.0);
                mCurrencyDstEditText.setTextWithTypeFace(ColorDisplay.formatForDisplay(resultDst));
            }
        } else {
            initDefaultEditText(mCurrencySrcEditText);
            mCurrencySrcEditText.autoSize(mContext);
            String valueSrc = mCurrencySrcEditText.getText().toString();
            if (TextUtils.equals(mCurrencySrc.getCurrencyName(), mCurrencyDst.getCurrencyName())) {
                mCurrencyDstEditText.setTextWithTypeFace(valueSrc);
            } else {
                String resultDst = convertAmount(valueSrc, mSrcRate, 1.0);
                mCurrencyDstEditText.setTextWithTypeFace(ColorDisplay.formatForDisplay(resultDst));
            }
            mCurrencySrcEditText.setTextColor(textColor);
            mCurrencySrcEditText.setAlpha(0.13f);
            mCurrencyDstEditText.setTextColor(textColor);
            mCurrencyDstEditText.setAlpha(0.13f);
            mEditFocusDst = false;
            mEditFocusSrc = true;
        }
        updateInputBoxColors(textColor);
    }

    /**
     * Stores the response message as the server tip. For a started request whose data has not
     * loaded yet, it only marks the response pending. Otherwise it posts the update-time or tip
     * text and the completion handling. Types 1, 2 and 4 also post a service error, which
     * showServiceError shows only while online.
     */
    @Override
    public void onRateResponse(int type, RateResponse response) {
        mRateResponded = true;
        if (type == 1 || type == 2 || type == 4) {
            mServerTip = response.getMessage();
            if (mRequestStarted) {
                if (!mDataLoaded && !mResponsePending) {
                    mResponsePending = true;
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String lastUpdateTime = getLastUpdateTimeStatic(ExchangeRateActivity.this);
                            // With no update time, the response message goes through showRateText
                            // instead.
                            if (TextUtils.isEmpty(lastUpdateTime)) {
                                showRateTextStatic(ExchangeRateActivity.this, response.getMessage());
                            } else {
                                String rateText = String.format(getRateUpdateTipFormat(ExchangeRateActivity.this),
                                        lastUpdateTime);
                                getRateUpdateText(ExchangeRateActivity.this).setText(rateText);
                            }
                            onRefreshCompletedStatic(ExchangeRateActivity.this);
                            clearRequestStateStatic(ExchangeRateActivity.this);
                        }
                    });
                }
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String lastUpdateTime = getLastUpdateTimeStatic(ExchangeRateActivity.this);
                        if (TextUtils.isEmpty(lastUpdateTime)) {
                            showRateTextStatic(ExchangeRateActivity.this, response.getMessage());
                        } else {
                            String rateText = String.format(getRateUpdateTipFormat(ExchangeRateActivity.this),
                                    lastUpdateTime);
                            getRateUpdateText(ExchangeRateActivity.this).setText(rateText);
                        }
                        onRefreshCompletedStatic(ExchangeRateActivity.this);
                    }
                });
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showServiceErrorStatic(ExchangeRateActivity.this);
                }
            });
        }
    }

    /**
     * Gives the focused field the accent colour and the other the primary colour, both at full
     * opacity, and shows the header only when both currencies have names. Focus goes to the other
     * field first, then the edited one; the focus listener updates the flags each time, so they
     * end on the edited side. The keypad is bound to that side's display.
     */
    public final void updateInputBoxColors(int textColor) {
        int accentColor = getAccentColor();
        if (mEditFocusDst) {
            mCurrencyDstEditText.setTextColor(accentColor);
            mCurrencySrcEditText.setTextColor(textColor);
        } else {
            mCurrencySrcEditText.setTextColor(accentColor);
            mCurrencyDstEditText.setTextColor(textColor);
        }
        mCurrencySrcEditText.setAlpha(1.0f);
        mCurrencyDstEditText.setAlpha(1.0f);
        LogUtils.debug(TAG, "upDateInputBoxViewOther: mCurrencySrc =" + mCurrencySrc.getCurrencyName()
                + " mCurrencyDst=" + mCurrencyDst.getCurrencyName());
        if (!TextUtils.isEmpty(mCurrencySrc.getCurrencyName()) && !TextUtils.isEmpty(mCurrencyDst.getCurrencyName())) {
            mRefreshHeader.setVisibility(View.VISIBLE);
        } else {
            mRefreshHeader.setVisibility(View.INVISIBLE);
        }
        if (mEditFocusSrc) {
            requestFocusOn(mCurrencyDstEditText);
            requestFocusOn(mCurrencySrcEditText);
            mKeypadClickListener.init(this, mDisplayCurrencySrc, false);
        } else {
            requestFocusOn(mCurrencySrcEditText);
            requestFocusOn(mCurrencyDstEditText);
            mKeypadClickListener.init(this, mDisplayCurrencyDst, false);
        }
    }

    /**
     * Each watcher acts only while its own field is focused, so text that a conversion writes into
     * the other field does not convert back. Same-currency pairs copy the raw text.
     */
    public final void addTextWatchers(ColorAdjustSizeEditText srcEdit, ColorAdjustSizeEditText dstEdit) {
        srcEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (isSrcFocused(ExchangeRateActivity.this)) {
                    String inputSrc = editable.toString();
                    LogUtils.debug(TAG, "initEditTextWatcher afterTextChanged inputStrSrc=" + inputSrc);
                    if (TextUtils.equals(getSrcCurrency(ExchangeRateActivity.this).getCurrencyName(),
                            getDstCurrency(ExchangeRateActivity.this).getCurrencyName())) {
                        dstEdit.setTextWithTypeFace(inputSrc);
                    } else {
                        ExchangeRateActivity activity = ExchangeRateActivity.this;
                        String resultDst = ColorDisplay.formatForDisplay(convertAmountStatic(activity, inputSrc,
                                getSrcRate(activity), 1.0));
                        dstEdit.setTextWithTypeFace(resultDst);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        dstEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (isDstFocused(ExchangeRateActivity.this)) {
                    String inputDst = editable.toString();
                    LogUtils.debug(TAG, "initEditTextWatcher afterTextChanged inputStrDst=" + inputDst);
                    if (TextUtils.equals(getSrcCurrency(ExchangeRateActivity.this).getCurrencyName(),
                            getDstCurrency(ExchangeRateActivity.this).getCurrencyName())) {
                        srcEdit.setTextWithTypeFace(inputDst);
                    } else {
                        ExchangeRateActivity activity = ExchangeRateActivity.this;
                        String resultSrc = ColorDisplay.formatForDisplay(convertAmountStatic(activity, inputDst,
                                getDstRate(activity), 1.0));
                        srcEdit.setTextWithTypeFace(resultSrc);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
    }

    /**
     * On the background thread, stores both names from the chosen pair and reads both rates. It
     * resolves the unchanged side again by name, the destination when the source changed and the
     * source otherwise, then applies everything on the UI thread.
     */
    public final void updateCurrencyResult(Currency src, Currency dst, boolean srcChanged) {
        HandlerThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "updateActivityResult thread run");
                setSrcCurrencyName(ExchangeRateActivity.this, src.getCurrencyName());
                setDstCurrencyName(ExchangeRateActivity.this, dst.getCurrencyName());
                double srcRate = CurrencyDao.getExchangeRate(getActivityContext(ExchangeRateActivity.this),
                        getSrcCurrencyName(ExchangeRateActivity.this),
                        getDstCurrencyName(ExchangeRateActivity.this));
                double dstRate = CurrencyDao.getExchangeRate(getActivityContext(ExchangeRateActivity.this),
                        getDstCurrencyName(ExchangeRateActivity.this),
                        getSrcCurrencyName(ExchangeRateActivity.this));
                if (srcChanged) {
                    Currency currency = CurrencyQuery.getCurrencyByName(getDstCurrencyName(ExchangeRateActivity.this),
                            getActivityContext(ExchangeRateActivity.this),
                            getRegionCode(ExchangeRateActivity.this));
                    applyCurrencyRatesStatic(ExchangeRateActivity.this, src, currency, srcRate, dstRate);
                } else {
                    Currency currency = CurrencyQuery.getCurrencyByName(getSrcCurrencyName(ExchangeRateActivity.this),
                            getActivityContext(ExchangeRateActivity.this),
                            getRegionCode(ExchangeRateActivity.this));
                    applyCurrencyRatesStatic(ExchangeRateActivity.this, currency, dst, srcRate, dstRate);
                }
            }
        });
    }

    @Override
    public void onServerOffline() {
        showServerOffline();
    }

    /**
     * Does nothing when the error is already showing. Otherwise it shows the error, hides the
     * content and dismisses the picker.
     */
    public final void showNetworkError() {
        if (mNetworkErrorView.getVisibility() == View.VISIBLE) {
            return;
        }
        mNetworkErrorView.setVisibility(View.VISIBLE);
        mServiceErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.INVISIBLE);
        mRateUpdateTextView.setText(com.oneplus.calculator.R.string.no_network_connect);
        dismissBottomSheet();
    }

    /**
     * Only the first call after a fresh start clears the focus flags, so the default-amount branch
     * runs just once.
     */
    public final void refreshDisplay() {
        if (mIsFreshStart) {
            resetEditFocus();
            mIsFreshStart = false;
        }
        updateCurrencyDisplay();
    }

    /**
     * Acts only while offline. Statuses 0 to 3 show the network error unless the connection has
     * just come back. Status -1 shows the refreshing tip while no update time exists and no
     * response has arrived, and the given text otherwise.
     */
    public final void showRateText(String rateText) {
        if (mRateUpdateTextView != null && !NetworkUtils.isNetworkConnected(this)) {
            int networkState = NetworkUtils.getNetworkStatus(mContext, null);
            if (networkState != -1) {
                if ((networkState == 0 || networkState == 1 || networkState == 2 || networkState == 3)
                        && !mNetworkRecovered) {
                    showNetworkError();
                }
            } else {
                if (mUpdateTimeEmpty && !mRateResponded) {
                    mRateUpdateTextView.setText(mRefreshingTip);
                    return;
                }
                mRateUpdateTextView.setText(rateText);
            }
        }
    }

    /**
     * Inflates a zoom header stub by card height. For other aspect types with three ratios, the
     * bounds are 520, 600 and 700: 650 picks the third stub, and 720 picks the fold header with an
     * 18dp text size. Aspect types 1 and 2 split at 448.
     */
    public final void setupZoomRefreshHeader() {
        int zoomLevel = FeatureFlags.getAspectType(mContext);
        double[] winSize = WindowUtils.getCardSizeRatios(mContext);
        if (zoomLevel != 1 && zoomLevel != 2) {
            if (winSize.length == 3) {
                double windowHeight = winSize[1];
                if (windowHeight < 520.0) {
                    ((ViewStub) findViewById(com.oneplus.calculator.R.id.zoom_refesh_list_header_min))
                            .setVisibility(View.VISIBLE);
                } else if (windowHeight < 600.0) {
                    ((ViewStub) findViewById(com.oneplus.calculator.R.id.zoom_refesh_list_header))
                            .setVisibility(View.VISIBLE);
                } else if (windowHeight < 700.0) {
                    ((ViewStub) findViewById(com.oneplus.calculator.R.id.refesh_list_header))
                            .setVisibility(View.VISIBLE);
                } else {
                    ((ViewStub) findViewById(com.oneplus.calculator.R.id.zoom_fold_refresh_list_header))
                            .setVisibility(View.VISIBLE);
                    zoom_length = com.oneplus.calculator.R.dimen.dimens_18dp;
                }
            }
        } else if (winSize[1] < 448.0) {
            ((ViewStub) findViewById(com.oneplus.calculator.R.id.zoom_land_refresh_max)).setVisibility(View.VISIBLE);
        } else {
            ((ViewStub) findViewById(com.oneplus.calculator.R.id.zoom_land_refresh_min)).setVisibility(View.VISIBLE);
        }
        setupRipples(mRateContent,
                com.oneplus.calculator.R.dimen.dimens_16dp,
                com.oneplus.calculator.R.dimen.dimens_16dp);
    }

    public final void notifyViewDataChanged() {
        refreshDisplay();
        LogUtils.debug(TAG, "viewLoadData() notifyDataSetChanged");
    }

    /**
     * Applies device-specific side padding to the header and the keypad when the device check in
     * this method passes.
     */
    public final void adjustDragonflyPadding() {
        ConstraintLayout refreshHeader = findViewById(com.oneplus.calculator.R.id.refresh_list_header);
        if (refreshHeader != null && WindowUtils.isDragonflyDevice(mContext)) {
            int padding = mContext.getResources()
                    .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.multi_port_convert_layout_padding_start_end_dragonfly);
            refreshHeader.setPadding(padding, 0, padding, 0);
        }
        ConvertGrid inputLand = findViewById(com.oneplus.calculator.R.id.input_land);
        if (inputLand != null && WindowUtils.isDragonflyDevice(mContext)) {
            int padding = mContext.getResources()
                    .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_common_board_start_padding_dragonfly);
            inputLand.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * Skipped when the activity is finishing. On the UI thread it stores the rates and currencies,
     * updates the location flags, redraws, and calls showNetworkTip, which requests fresh rates
     * when online.
     */
    public final void applyCurrencyRates(Currency currencySrc, Currency currencyDst,
                                         double srcRate, double dstRate) {
        LogUtils.debug(TAG, "viewLoadData");
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSrcRate(ExchangeRateActivity.this, srcRate);
                    setDstRate(ExchangeRateActivity.this, dstRate);
                    setSrcCurrency(ExchangeRateActivity.this, currencySrc);
                    setDstCurrency(ExchangeRateActivity.this, currencyDst);
                    updateCurrencyLocationStatic(ExchangeRateActivity.this,
                            getSrcCurrency(ExchangeRateActivity.this));
                    updateCurrencyLocationStatic(ExchangeRateActivity.this,
                            getDstCurrency(ExchangeRateActivity.this));
                    refreshDisplayStatic(ExchangeRateActivity.this);
                    showNetworkTipStatic(ExchangeRateActivity.this);
                    LogUtils.debug(TAG, "viewLoadData(x x x x ) notifyDataSetChanged");
                }
            });
        }
    }

    /**
     * Resets the button to the minimum zoom button size unless keepSize is true.
     */
    public final void resetButtonSize(COUIButton button, boolean keepSize) {
        if (!keepSize) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            layoutParams.height = mContext.getResources()
                    .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_button_image_height_min);
            layoutParams.width = mContext.getResources()
                    .getDimensionPixelOffset(com.oneplus.calculator.R.dimen.zoom_convert_button_image_width_min);
            button.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rebuilds only when size, font scale or density changed, or when the full-screen feature
     * check holds. mFontScale and mDensityDpi stay 0 until handleConfigChange first records them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.screenHeightDp == mLastScreenHeight && newConfig.screenWidthDp == mLastScreenWidth
                && !FeatureFlags.isPocketStudioFullScreen(mContext)
                && newConfig.fontScale == mFontScale && newConfig.densityDpi == mDensityDpi) {
            LogUtils.debug(TAG, "onConfigurationChanged ExchangeRateActivity currentWindowMetrics , "
                    + newConfig);
            return;
        }
        LogUtils.debug(TAG, " onConfigurationChanged ");
        handleConfigChange(newConfig);
    }

    /**
     * A saved bundle restores focus, amounts and flags, and turns off the loading overlay and the
     * default focus reset. Without an intent the method stops before setting content. Allowed
     * intents are pushed onto ActivityStack, the zoom observer is registered, and then the layout
     * is inflated and initView runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIsFreshStart = false;
            mIsRefreshing = false;
            mEditFocusDst = savedInstanceState.getBoolean("currency_edit_focus_dst_key", false);
            mEditFocusSrc = savedInstanceState.getBoolean("currency_edit_focus_src_key", false);
            mEditTextSrcName = savedInstanceState.getString("currency_edit_src_key");
            mEditTextDstName = savedInstanceState.getString("currency_edit_dst_key");
            mFirstEnter = savedInstanceState.getBoolean("firstEnter", false);
            mFirstShowDialog = savedInstanceState.getBoolean("firstShowDialog", false);
        }
        // Makes handleIntentData ignore the intent's content on a restore.
        mIsRestored = savedInstanceState != null;
        mIsFirstLoad = true;
        StatisticsUtils.logRateFunction(this, 1);
        LogUtils.debug(TAG, "  onCreate()=" + mFirstEnter + "    mIsRefreshing = " + mIsRefreshing);
        mHandler = new ActivityHandler(this);
        mLastScreenHeight = getResources().getConfiguration().screenHeightDp;
        mLastScreenWidth = getResources().getConfiguration().screenWidthDp;
        mOldWindowMode = 0;
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (isExchangeIntentAllowed(intent)) {
            ActivityStack.getInstance().push(this);
        }
        if (mZoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(mZoomWindowObserver);
        }
        setContentView(com.oneplus.calculator.R.layout.actvity_currency_convert);
        mRateContent = findViewById(com.oneplus.calculator.R.id.rate_content);
        initView();
        // The first-entry flag is read here only when online; otherwise checkNetworkAndRestore
        // reads it later.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadFirstEntryFlag();
        }
        WindowUtils.setupBottomSheetInsets(this, false);
    }

    /**
     * Returning false shows no menu and leaves mFenteToItem null, which updateToolbarState checks
     * for.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.debug(TAG, "onCreateOptionsMenu()");
        if (ProductFeatures.isZoomMenuHidden()) {
            mSeekBarLayout.setVisibility(View.GONE);
            return false;
        }
        getMenuInflater().inflate(com.oneplus.calculator.R.menu.zoom_setting_menu, menu);
        mFenteToItem = menu.findItem(com.oneplus.calculator.R.id.item_zoom_transparency);
        initToolbar();
        return true;
    }

    /**
     * Dismisses the picker before calling super, and drops pending handler work so no rebuild runs
     * after destruction. It then closes the privacy dialogs, unregisters the zoom observer and
     * removes the seek bar hide task. Insets listeners are kept across configuration changes.
     */
    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        dismissBottomSheet();
        super.onDestroy();
        mRefreshLayoutInited = false;
        mCurrencyCallback = null;
        mHandler.removeCallbacksAndMessages(null);
        PrivacyPolicyDialog privacyDialog = mPrivacyDialog;
        if (privacyDialog != null) {
            privacyDialog.dismissDialogs();
        }
        unregisterZoomObserver();
        View seekBarLayout = this.mSeekBarLayout;
        if (seekBarLayout != null) {
            seekBarLayout.removeCallbacks(mHideSeekBarRunnable);
        }
        if (!isChangingConfigurations()) {
            DisplayCutoutHelper.clearInsetsListener(mConverGrid);
        }
    }

    /**
     * Marks a multi-window change for the zoom observer. It rebuilds the views when entering
     * multi-window or when the tablet full-screen check holds.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        LogUtils.debug(TAG, " onMultiWindowModeChanged " + isInMultiWindowMode);
        mIsMultiWindowChange = true;
        boolean isPadMultiWindow = WindowUtils.isPadPocketStudio(mContext);
        if (isInMultiWindowMode || isPadMultiWindow) {
            recreateViews(true);
        }
    }

    /**
     * Resets the privacy dialog flag, applies the new intent's data and requests rates.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, " onNewIntent ");
        mFirstShowDialog = false;
        handleIntentData(intent);
        showRefreshing();
    }

    /**
     * The up button finishes the activity; the event still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        LogUtils.debug(TAG, "onRestart");
        super.onRestart();
        WindowUtils.applyDisplayDensity(this);
        // Rebuild the layout when the window mode differs from the one saved in onSaveInstanceState
        boolean changeFromNone = mOldWindowMode == 0
                && (isInMultiWindowMode()
                || WindowUtils.isMultiWindowLayout(mContext, WindowUtils.isFoldedNotMultiWindow(mContext)));
        // State 1 rebuilds after leaving multi-window, and state 2 rebuilds after leaving the
        // multi-window layout.
        boolean changeFromMultiWindow = mOldWindowMode == 1 && !isInMultiWindowMode();
        boolean changeFromFullWindow = mOldWindowMode == 2
                && !WindowUtils.isMultiWindowLayout(mContext, WindowUtils.isFoldedNotMultiWindow(mContext));
        if (changeFromNone || changeFromMultiWindow || changeFromFullWindow) {
            recreateViews(true);
        }
    }

    /**
     * Installs the cutout listener on the first two resumes and sets up the refresh layout once.
     * It refreshes data when no names exist or the MCC changed, checks the network, and requests
     * rates on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean currencyEmpty = TextUtils.isEmpty(mCurrencyNameSrc) && TextUtils.isEmpty(mCurrencyNameDst);
        LogUtils.debug(TAG, "onResume currencyEmpty:" + currencyEmpty);
        int resumeCount = this.mResumeCount;
        if (resumeCount < 2) {
            this.mResumeCount = resumeCount + 1;
            setupLayoutListener();
        }
        initRefreshLayout();
        if (currencyEmpty || mMccChange) {
            refreshIfNeeded();
        }
        checkNetworkAndRestore();
        showRefreshing();
    }

    /**
     * Records the window state for onRestart. It saves the normalized amounts and focus only when
     * both amounts are non-empty, and always saves mFirstEnter.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mOldWindowMode = 0;
        if (isInMultiWindowMode()) {
            mOldWindowMode = 1;
        } else if (WindowUtils.isMultiWindowLayout(this, WindowUtils.isFoldedNotMultiWindow(mContext))) {
            mOldWindowMode = 2;
        }
        EditText srcEdit = mCurrencySrcEditText;
        if (srcEdit != null && mCurrencyDstEditText != null) {
            String srcValue = ColorDisplay.normalizeInput(srcEdit.getText().toString());
            String dstValue = ColorDisplay.normalizeInput(mCurrencyDstEditText.getText().toString());
            if (!TextUtils.isEmpty(srcValue) && !TextUtils.isEmpty(dstValue)) {
                outState.putString("currency_edit_src_key", srcValue);
                outState.putString("currency_edit_dst_key", dstValue);
                outState.putBoolean("currency_edit_focus_src_key", mEditFocusSrc);
                outState.putBoolean("currency_edit_focus_dst_key", mEditFocusDst);
            }
        }
        outState.putBoolean("firstEnter", mFirstEnter);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(TAG, "onStart");
        registerNetworkReceiver();
    }

    /**
     * Saves state before unregistering the network receiver; onStart registers it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveStates();
        unregisterNetworkReceiver();
    }

    /**
     * Starts the handshake that onRateResponse and onDataLoaded check.
     */
    @Override
    public void onRequestStarted(int type) {
        mRequestStarted = true;
    }

    /**
     * Does nothing when loading is already showing. Otherwise it hides the content and both error
     * views.
     */
    public final void showLoading() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        mNetworkErrorView.setVisibility(View.GONE);
        mServiceErrorView.setVisibility(View.GONE);
    }

    /**
     * Loads the MCC before comparing it, reads the saved names, lets an intent override them,
     * applies them to the Currency objects and sets the location flags. The click handler is
     * created here so initConvertViews, which runs next, can attach it to a restored picker.
     */
    public final void loadSavedStates() {
        loadMccAndCurrency(this);
        mMccChange = isMccChanged();
        mCurrencyNameSrc = mSharedPreferences.getString("currency_name_src_key", "");
        mCurrencyNameDst = mSharedPreferences.getString("currency_name_dst_key", "");
        handleIntentData(getIntent());
        LogUtils.debug(TAG, "mEditFocusSrc=" + mEditFocusSrc);
        mCurrencySrc.setCurrencyName(mCurrencyNameSrc);
        mCurrencyDst.setCurrencyName(mCurrencyNameDst);
        updateCurrencyLocation(mCurrencySrc);
        updateCurrencyLocation(mCurrencyDst);
        mCurrencyItemClickHandler = new CurrencyItemClickHandler(this);
    }

    /**
     * Falls back to "460" when no MCC is stored.
     */
    public final void loadDefaultMcc(Context context) {
        mDefaultMcc = context.getSharedPreferences("default_mcc_name",
                Context.MODE_PRIVATE).getString("default_mcc", "460");
    }

    /**
     * Goes straight to the superclass dispatch, so a fallback from KeyDispatchUtils cannot
     * re-enter this class's dispatchKeyEvent.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Takes the MCC from SIM slot 0, then slot 1, skipping empty values and "0"; otherwise it
     * reads it from preferences. When the local currency name is unknown, it is looked up on the
     * background thread.
     */
    public final void loadMccAndCurrency(Context context) {
        String firstSimMcc = WindowUtils.getMccChangeAction(0);
        String secondSimMcc = WindowUtils.getMccChangeAction(1);
        if (!TextUtils.isEmpty(firstSimMcc) && !firstSimMcc.equals("0")) {
            mDefaultMcc = firstSimMcc;
            mHasSimMcc = true;
        } else if (!TextUtils.isEmpty(secondSimMcc) && !secondSimMcc.equals("0")) {
            mDefaultMcc = secondSimMcc;
            mHasSimMcc = true;
        } else {
            mHasSimMcc = false;
            loadDefaultMcc(context);
        }
        if (TextUtils.isEmpty(mLocalCurrencyName)) {
            HandlerThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Currency localCurrency = CurrencyQuery.getCurrency(getDefaultMcc(ExchangeRateActivity.this),
                            getActivityContext(ExchangeRateActivity.this),
                            getRegionCode(ExchangeRateActivity.this));
                    setLocalCurrencyName(ExchangeRateActivity.this, localCurrency.getCurrencyName());
                }
            });
        }
    }

    /**
     * Acts only while online and when the service error is not already shown. It then shows the
     * error, hides the content and dismisses the picker.
     */
    public final void showServiceError() {
        if (NetworkUtils.isNetworkConnected(this) && mServiceErrorView.getVisibility() != View.VISIBLE) {
            mServiceErrorView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mNetworkErrorView.setVisibility(View.GONE);
            mContentView.setVisibility(View.INVISIBLE);
            mRateUpdateTextView.setText(com.oneplus.calculator.R.string.service_error);
            dismissBottomSheet();
        }
    }

    /**
     * Zoom window callbacks that hold the activity only weakly, so registering them does not keep
     * it alive. A callback that arrives after the activity is collected does nothing.
     */
    public static class ZoomWindowObserver extends IOplusZoomWindowObserver.Stub {
        public WeakReference activityRef;

        public ZoomWindowObserver(ExchangeRateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onInputMethodChanged(boolean shown) {
            LogUtils.debug(TAG, " onInputMethodChanged");
        }

        @Override
        public void onZoomWindowDied(String name) {
            LogUtils.debug(TAG, " onZoomWindowDied");
        }

        @Override
        public void onZoomWindowHide(OplusZoomWindowInfo zoomWindowInfo) {
            LogUtils.debug(TAG, " onZoomWindowHide ");
            ExchangeRateActivity activity = (ExchangeRateActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            if (zoomWindowInfo != null && activity.getPackageName().equals(zoomWindowInfo.zoomPkg)) {
                return;
            }
            LogUtils.debug(TAG, " onZoomWindowHide is error");
        }

        @Override
        public void onZoomWindowShow(OplusZoomWindowInfo zoomWindowInfo) {
            ExchangeRateActivity activity = (ExchangeRateActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            LogUtils.debug(TAG, " onZoomWindowShow ");
            // For this app's own zoom window, rebuilds unless a multi-window change is already
            // under way, or the window was already zoomed at the same dp size. Example: already
            // zoomed, same size, no flag, so nothing happens. If the flag is set, it is cleared
            // instead of rebuilding.
            if (zoomWindowInfo != null && activity.getPackageName().equals(zoomWindowInfo.zoomPkg)) {
                Configuration configuration = activity.getResources().getConfiguration();
                boolean sameSize = configuration.screenHeightDp == getLastScreenHeight(activity)
                        && configuration.screenWidthDp == getLastScreenWidth(activity);
                if (!isMultiWindowChanged(activity) && (!isInZoomWindow(activity) || !sameSize)) {
                    activity.recreateViews(true);
                    return;
                }
                setMultiWindowChanged(activity, false);
                return;
            }
            LogUtils.debug(TAG, " onZoomWindowShow is error");
            // Another package's window triggers a rebuild only when a multi-window change is
            // flagged.
            activity.recreateViews(isMultiWindowChanged(activity));
        }
    }

    /**
     * A Handler created on the main thread in onCreate and used only to post runnables. It keeps
     * the activity only weakly.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference activityRef;

        public ActivityHandler(ExchangeRateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Opens the card store after the keyguard is dismissed, if the activity still exists.
     */
    public static class CardStoreDismissCallback extends KeyguardManager.KeyguardDismissCallback {
        public WeakReference activityRef;

        public CardStoreDismissCallback(ExchangeRateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDismissSucceeded() {
            ExchangeRateActivity activity = (ExchangeRateActivity) activityRef.get();
            if (activity != null) {
                startCardStoreStatic(activity);
            }
        }
    }

    /**
     * The quieter callback, which leaves the handshake flags alone. For types 1 and 4 it notifies
     * the app's currency content URI, rereads both rates and redraws; responses also show the
     * update time and a service error. An offline server gets the offline message.
     */
    public static class CurrencyDataCallback implements RateCallback {
        public WeakReference activityRef;

        public CurrencyDataCallback(ExchangeRateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDataLoaded(int type) {
            if (type == 1 || type == 4) {
                ExchangeRateActivity activity = (ExchangeRateActivity) activityRef.get();
                if (activity != null) {
                    try {
                        // notifyChange tells registered observers of that URI about the change;
                        // failures are logged.
                        Uri uri = Uri.parse("content://com.android.calculator2.currency/card_query_currency_default");
                        activity.getContentResolver().notifyChange(uri, null);
                    } catch (Exception err) {
                        LogUtils.error(TAG, "change provider uri " + err.toString());
                    }
                    // Rates are reread on the callback's thread, and the redraw is moved to the UI
                    // thread.
                    setSrcRate(activity,
                            CurrencyDao.getExchangeRate(getActivityContext(activity),
                                    getSrcCurrencyName(activity), getDstCurrencyName(activity)));
                    setDstRate(activity,
                            CurrencyDao.getExchangeRate(getActivityContext(activity),
                                    getDstCurrencyName(activity), getSrcCurrencyName(activity)));
                    postEditTextDataLoadedStatic(activity);
                    getHandler(activity).post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                hideLoadingStatic(activity);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onRateResponse(int type, RateResponse response) {
            if (type == 1 || type == 4) {
                ExchangeRateActivity activity = (ExchangeRateActivity) activityRef.get();
                if (activity != null) {
                    getHandler(activity).post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                Object[] args = {getLastUpdateTimeStatic(activity)};
                                String rateText = String.format(getRateUpdateTipFormat(activity), args);
                                getRateUpdateText(activity).setText(rateText);
                                hideLoadingStatic(activity);
                                showServiceErrorStatic(activity);
                            }
                        }
                    });
                    setSrcRate(activity,
                            CurrencyDao.getExchangeRate(getActivityContext(activity),
                                    getSrcCurrencyName(activity), getDstCurrencyName(activity)));
                    setDstRate(activity,
                            CurrencyDao.getExchangeRate(getActivityContext(activity),
                                    getDstCurrencyName(activity), getSrcCurrencyName(activity)));
                    postEditTextDataLoadedStatic(activity);
                }
            }
        }

        @Override
        public void onServerOffline() {
            ExchangeRateActivity activity = (ExchangeRateActivity) activityRef.get();
            if (activity != null) {
                showServerOfflineStatic(activity);
                hideLoadingStatic(activity);
            }
        }

        @Override
        public void onRequestStarted(int type) {
        }
    }

    /**
     * Applies a currency chosen in the sheet. The sheet is dismissed at once. On the background
     * thread, when updateMode is 1, the chosen item becomes the new source (type 0) or destination
     * (type 1), and the other side keeps the current currency. A null item reapplies the current
     * pair. Any other type and mode pair passes two empty Currency objects.
     */
    public static class CurrencyItemClickHandler implements OnCurrencyItemClickListener {
        public WeakReference activityRef;

        public CurrencyItemClickHandler(ExchangeRateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(int type, ExchangeRateData.ExchangeRateItem currencyInfo, int updateMode) {
            LogUtils.debug(TAG, "onItemClick");
            ExchangeRateActivity activity = (ExchangeRateActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            getBottomSheetFragment(activity).dismiss();
            HandlerThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Currency src = new Currency();
                    Currency dst = new Currency();
                    String regionCode = WindowUtils.getCurrentLanguageCode(activity);
                    if (currencyInfo != null) {
                        boolean srcChanged = false;
                        if (type == 0 && updateMode == 1) {
                            if (currencyInfo != null) {
                                String currencyName = currencyInfo.getCurrencyName();
                                src.setCurrencyName(currencyName);
                                src.setCurrencyTranslation(currencyInfo.getTranslation());
                                src.setFlagIconName(currencyInfo.getFlagIconName());
                                src.setMccCode(currencyInfo.getMccCode());
                                // The second setMccCode replaces the item's MCC with the value
                                // from the lookup by name.
                                src.setMccCode(CurrencyQuery.getCurrencyByName(currencyName, activity,
                                        regionCode).getMccCode());
                                StatisticsUtils.logCurrencyChoice(activity, currencyName);
                                srcChanged = true;
                            }
                            dst = getDstCurrency(activity);
                        }
                        if (type == 1 && updateMode == 1) {
                            if (currencyInfo != null) {
                                String currencyName = currencyInfo.getCurrencyName();
                                dst.setCurrencyName(currencyName);
                                dst.setCurrencyTranslation(currencyInfo.getTranslation());
                                dst.setFlagIconName(currencyInfo.getFlagIconName());
                                dst.setMccCode(currencyInfo.getMccCode());
                                dst.setMccCode(CurrencyQuery.getCurrencyByName(currencyName, activity,
                                        regionCode).getMccCode());
                                StatisticsUtils.logCurrencyChoice(activity, currencyName);
                            }
                            src = getSrcCurrency(activity);
                        }
                        updateCurrencyResultStatic(activity, src, dst, srcChanged);
                    } else {
                        applyCurrencyRatesStatic(activity, getSrcCurrency(activity), getDstCurrency(activity),
                                getSrcRate(activity), getDstRate(activity));
                    }
                    updateCurrencyLocationStatic(activity, getSrcCurrency(activity));
                    updateCurrencyLocationStatic(activity, getDstCurrency(activity));
                }
            });
        }
    }

    /**
     * Type 0 means the source and 1 the destination, matching showChooseCurrencySheet; updateMode
     * 1 applies the chosen item.
     */
    public interface OnCurrencyItemClickListener {
        void onItemClick(int type, ExchangeRateData.ExchangeRateItem currencyInfo, int updateMode);
    }

    /**
     * Inner listener shared by both amount fields. When a field gains focus it is marked as
     * edited, the keypad is bound to its display, and it gets the accent colour. Focus loss, and
     * focus gained by the side already marked, are ignored.
     */
    public class EditTextFocusListener implements View.OnFocusChangeListener {
        public ColorDisplay srcDisplay;
        public ColorDisplay dstDisplay;
        public ColorAdjustSizeEditText srcEdit;
        public ColorAdjustSizeEditText dstEdit;

        public EditTextFocusListener(ColorDisplay srcDisplay, ColorDisplay dstDisplay,
                                     ColorAdjustSizeEditText srcEdit, ColorAdjustSizeEditText dstEdit) {
            this.srcDisplay = srcDisplay;
            this.dstDisplay = dstDisplay;
            this.srcEdit = srcEdit;
            this.dstEdit = dstEdit;
        }

        @Override
        public void onFocusChange(View view, boolean focused) {
            if (focused) {
                int id = view.getId();
                if (id != com.oneplus.calculator.R.id.currency_name_dst_edit_text) {
                    if (id == com.oneplus.calculator.R.id.currency_name_src_edit_text
                            && !isSrcFocused(ExchangeRateActivity.this)) {
                        setSrcFocused(ExchangeRateActivity.this, true);
                        setDstFocused(ExchangeRateActivity.this, false);
                        getKeypadClickListener(ExchangeRateActivity.this)
                                .init(getActivityContext(ExchangeRateActivity.this), srcDisplay, true);
                        srcEdit.setTextColor(getAccentColorStatic(ExchangeRateActivity.this));
                        dstEdit.setTextColor(getPrimaryTextColorStatic(ExchangeRateActivity.this));
                        srcEdit.setAlpha(1.0f);
                        dstEdit.setAlpha(1.0f);
                    }
                } else if (!isDstFocused(ExchangeRateActivity.this)) {
                    setDstFocused(ExchangeRateActivity.this, true);
                    setSrcFocused(ExchangeRateActivity.this, false);
                    getKeypadClickListener(ExchangeRateActivity.this)
                            .init(getActivityContext(ExchangeRateActivity.this), dstDisplay, true);
                    srcEdit.setTextColor(getPrimaryTextColorStatic(ExchangeRateActivity.this));
                    dstEdit.setTextColor(getAccentColorStatic(ExchangeRateActivity.this));
                    dstEdit.setAlpha(1.0f);
                    srcEdit.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Loads currencies and rates from local data off the UI thread and redraws on it. It runs from
     * refreshIfNeeded and from onDataLoaded when no request was started.
     */
    public class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            LogUtils.debug(TAG, "GetDataTask doInBackground() start");
            LogUtils.debug(TAG,
                    "doInBackground: mCurrencyNameSrc = " + getSrcCurrencyName(ExchangeRateActivity.this)
                            + "  mCurrencyNameDst = " + getDstCurrencyName(ExchangeRateActivity.this));
            Intent intent = ExchangeRateActivity.this.getIntent();
            // After the first load the MCC change is dropped, so on later runs only empty names
            // lead to the default pair.
            if (!isFirstLoad(ExchangeRateActivity.this)) {
                setMccChanged(ExchangeRateActivity.this, false);
            }
            // && binds tighter than ||: defaults are chosen when both names are empty, or when the
            // MCC changed and the intent is not an allowed exchange intent.
            if (TextUtils.isEmpty(getSrcCurrencyName(ExchangeRateActivity.this))
                    && TextUtils.isEmpty(getDstCurrencyName(ExchangeRateActivity.this))
                    || isMccChangedFlag(ExchangeRateActivity.this)
                    && !isExchangeIntentAllowedStatic(ExchangeRateActivity.this, intent)) {
                setMccChanged(ExchangeRateActivity.this, false);
                boolean hasMccCurrency = CurrencyDao.hasCurrencyForMcc(getActivityContext(ExchangeRateActivity.this),
                        getDefaultMcc(ExchangeRateActivity.this));
                // When the DAO has a currency for the MCC, the destination is that local currency
                // and the source depends on it. Otherwise the destination is MCC "222" and the
                // source MCC "310".
                if (hasMccCurrency) {
                    LogUtils.debug(TAG, "doInBackground : add default USA  mMccChange = "
                            + isMccChangedFlag(ExchangeRateActivity.this));
                    Currency localCurrency = CurrencyQuery.getCurrency(getDefaultMcc(ExchangeRateActivity.this),
                            getActivityContext(ExchangeRateActivity.this),
                            getRegionCode(ExchangeRateActivity.this));
                    setMccCurrencyName(ExchangeRateActivity.this, localCurrency.getCurrencyName());
                    setDstCurrency(ExchangeRateActivity.this,
                            CurrencyQuery.getCurrencyByMcc(getDefaultMcc(ExchangeRateActivity.this),
                                    getActivityContext(ExchangeRateActivity.this),
                                    getRegionCode(ExchangeRateActivity.this)));
                    // Fall back to another source currency when the local one is already USD
                    String srcMcc = !"USD".equals(getDstCurrency(ExchangeRateActivity.this).getCurrencyName())
                            ? "310" : "222";
                    setSrcCurrency(ExchangeRateActivity.this,
                            CurrencyQuery.getCurrencyByMcc(srcMcc,
                                    getActivityContext(ExchangeRateActivity.this),
                                    getRegionCode(ExchangeRateActivity.this)));
                } else {
                    setDstCurrency(ExchangeRateActivity.this,
                            CurrencyQuery.getCurrencyByMcc("222",
                                    getActivityContext(ExchangeRateActivity.this),
                                    getRegionCode(ExchangeRateActivity.this)));
                    setSrcCurrency(ExchangeRateActivity.this,
                            CurrencyQuery.getCurrencyByMcc("310",
                                    getActivityContext(ExchangeRateActivity.this),
                                    getRegionCode(ExchangeRateActivity.this)));
                }
                LogUtils.debug(TAG, "doInBackground: mCurrencySrc = " + getSrcCurrency(ExchangeRateActivity.this));
            } else {
                setSrcCurrency(ExchangeRateActivity.this,
                        CurrencyQuery.getCurrencyByName(getSrcCurrencyName(ExchangeRateActivity.this),
                                getActivityContext(ExchangeRateActivity.this),
                                getRegionCode(ExchangeRateActivity.this)));
                setDstCurrency(ExchangeRateActivity.this,
                        CurrencyQuery.getCurrencyByName(getDstCurrencyName(ExchangeRateActivity.this),
                                getActivityContext(ExchangeRateActivity.this),
                                getRegionCode(ExchangeRateActivity.this)));
            }
            // Names are copied back only when both lookups returned names.
            if (!TextUtils.isEmpty(getSrcCurrency(ExchangeRateActivity.this).getCurrencyName())
                    && !TextUtils.isEmpty(getDstCurrency(ExchangeRateActivity.this).getCurrencyName())) {
                setSrcCurrencyName(ExchangeRateActivity.this,
                        getSrcCurrency(ExchangeRateActivity.this).getCurrencyName());
                setDstCurrencyName(ExchangeRateActivity.this,
                        getDstCurrency(ExchangeRateActivity.this).getCurrencyName());
            }
            setSrcRate(ExchangeRateActivity.this,
                    CurrencyDao.getExchangeRate(getActivityContext(ExchangeRateActivity.this),
                            getSrcCurrencyName(ExchangeRateActivity.this),
                            getDstCurrencyName(ExchangeRateActivity.this)));
            setDstRate(ExchangeRateActivity.this,
                    CurrencyDao.getExchangeRate(getActivityContext(ExchangeRateActivity.this),
                            getDstCurrencyName(ExchangeRateActivity.this),
                            getSrcCurrencyName(ExchangeRateActivity.this)));
            LogUtils.debug(TAG, "GetDataTask doInBackground() end");
            // When both rates come back 0.0, a request is sent with mCurrencyCallback as its
            // callback.
            if (getDstRate(ExchangeRateActivity.this) == 0.0 && getSrcRate(ExchangeRateActivity.this) == 0.0) {
                sendRateRequestStatic(ExchangeRateActivity.this, getCurrencyCallback(ExchangeRateActivity.this));
            }
            setFirstLoad(ExchangeRateActivity.this, false);
            return null;
        }

        /**
         * Runs on the UI thread: completion handling, the update-time line, location flags and a
         * redraw.
         */
        @Override
        protected void onPostExecute(String[] strings) {
            LogUtils.debug(TAG, "GetDataTask onPostExecute() start");
            super.onPostExecute(strings);
            onRefreshCompletedStatic(ExchangeRateActivity.this);
            String lastUpdateTime = getLastUpdateTimeStatic(ExchangeRateActivity.this);
            if (!TextUtils.isEmpty(getRateUpdateTipFormat(ExchangeRateActivity.this))) {
                String rateText = String.format(getRateUpdateTipFormat(ExchangeRateActivity.this), lastUpdateTime);
                if (TextUtils.isEmpty(lastUpdateTime)) {
                    showRateTextStatic(ExchangeRateActivity.this, rateText);
                } else {
                    setUpdateTimeEmpty(ExchangeRateActivity.this, false);
                    getRateUpdateText(ExchangeRateActivity.this).setText(rateText);
                }
            }
            updateCurrencyLocationStatic(ExchangeRateActivity.this, getSrcCurrency(ExchangeRateActivity.this));
            updateCurrencyLocationStatic(ExchangeRateActivity.this, getDstCurrency(ExchangeRateActivity.this));
            notifyViewDataChangedStatic(ExchangeRateActivity.this);
            LogUtils.debug(TAG, "GetDataTask onPostExecute() end");
        }
    }
}
