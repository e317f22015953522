/*
 * Base screen for unit conversion. onCreate reads units from the launching intent, lays out the
 * toolbar and tab, then adds a UnitConvertBaseFragment or finds the one the fragment manager
 * restored. Subclasses supply the title, unit defaults and the rate and translation preference
 * keys, and convertUnit passes values to ResultCalculator.calculateRatio. Key-down events go to
 * the fragment's input listener through KeyDispatchUtils. The zoom menu item swaps the toolbar for
 * a transparency seek bar, which hideSeekBarRunnable hides after two seconds unless a drag starts
 * first.
 */
package com.android.calculator2.activity.unit;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentContainerView;

import androidx.appcompat.app.AlertDialog;
import fenteto.UnitData;
import app.util.FeatureFlags2;
import app.util.KeyDispatchUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.DisplayCutoutHelper;
import app.util.PreferenceUtils;
import app.util.PrivacyPolicyDialog;
import app.util.ResultCalculator;
import app.util.SettingUtils;
import app.util.WindowUtils;

import com.android.calculator2.activity.BaseActivity;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oneplus.calculator.R;

public abstract class UnitConvertBaseActivity extends BaseActivity implements KeyDispatchUtils.KeyEventHandler {
    public Context context;
    public Resources resources;
    public String srcUnit;
    public String srcUnitCount;
    public String destUnit;
    /**
     * Set in onCreate, either newly created or looked up by container id after recreation;
     * dispatchKeyEvent checks it for null before routing keys.
     */
    public UnitConvertBaseFragment converterFragment;
    public COUIToolbar toolbar;
    public MenuItem zoomMenuItem;
    public LinearLayout seekBarLayout;
    public COUISeekBar seekBar;
    public LinearLayout parentView;
    public View tabView;
    // Tab position is only measured on the first two resumes.
    public int resumeCount = 0;

    /**
     * Assigned 2 in onCreate and handed unchanged to KeyDispatchUtils on every key-down event.
     */
    public int inputMode;
    public String unitTitle;
    public PrivacyPolicyDialog firstEnterTipsHelper;
    /**
     * Created in showFirstEnterTips and dismissed there or in the privacy callback, but only if it
     * is showing.
     */
    public AlertDialog alertDialog;
    // Hides the transparency seek bar and brings the toolbar back.
    public Runnable hideSeekBarRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // The visibility check means the toolbar is only restored if the seek bar is
                    // still up, for example after onStopTrackingTouch has already hidden it.
                    if (seekBarLayout != null
                            && seekBarLayout.getVisibility() != View.GONE) {
                        seekBarLayout.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }
            };

    /**
     * Starts the bar at the saved transparency progress; each change saves the new progress and
     * passes its derived scale to setAlphaWithBar, so the window alpha follows the drag live.
     */
    private void setupSeekBar() {
        seekBar.setProgress(SettingUtils.getZoomTransparencySize(this));
        seekBar.setOnSeekBarChangeListener(
                new COUISeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                            COUISeekBar couiSeekBar, int progress, boolean fromUser) {
                        float scale = SettingUtils.getZoomScale(progress);
                        SettingUtils.setZoomTransparencySize(context, progress);
                        setAlphaWithBar(scale, seekBar);
                    }

                    @Override
                    public void onStartTrackingTouch(COUISeekBar couiSeekBar) {
                        // Cancels the pending two-second auto-hide so the bar cannot disappear
                        // mid-drag.
                        seekBarLayout.removeCallbacks(hideSeekBarRunnable);
                    }

                    @Override
                    public void onStopTrackingTouch(COUISeekBar couiSeekBar) {
                        LogUtils.debug("UnitConvertBaseActivity", "onStopTrackingTouch");
                        // The auto-hide was cancelled when the drag began, so the bar has to be
                        // hidden here on release.
                        seekBarLayout.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Runs only when the layout type is 6 and no positive cutout height is stored. It waits for
     * the next layout pass, reads the tab's on-screen y position and stores it with
     * WindowUtils.updateCutoutHeight. The listener removes itself, so each call measures once.
     */
    private void watchTabPosition() {
        boolean transparentActionBar = WindowUtils.getCutoutHeight() <= 0;

        if (tabView == null || WindowUtils.getWindowLayoutType(context) != 6 || !transparentActionBar) {
            return;
        }
        tabView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        tabView.getLocationOnScreen(location);
                        tabView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        WindowUtils.updateCutoutHeight(context, location[1]);
                    }
                });
    }

    /**
     * Needs zoomMenuItem to be assigned first; onCreateOptionsMenu does this before calling here.
     */
    private void initToolbar() {
        refreshMenu();

        LogUtils.debug("UnitConvertBaseActivity", "initToolbar()");
        setupSeekBar();
        zoomMenuItem.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        toolbar.setVisibility(View.GONE);
                        seekBarLayout.setVisibility(View.VISIBLE);
                        seekBar.setEnabled(true);
                        seekBar.setVisibility(View.VISIBLE);
                        // Schedules the auto-hide for 2000 ms after the bar appears.
                        seekBarLayout.postDelayed(hideSeekBarRunnable, 2000);
                        // Returning false leaves the click unconsumed, so normal menu item
                        // handling still runs.
                        return false;
                    }
                });
    }

    /**
     * Called again on configuration and multi-window changes, so it looks the views up again and
     * recomputes padding each time. The tab is hidden only in multi-window mode when
     * LayoutUtils.fitsLayoutMode accepts the window size.
     */
    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleText());
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        tabView = findViewById(R.id.tabView);
        seekBarLayout = findViewById(R.id.ll_seek_bar_default);
        seekBar = findViewById(R.id.seek_bar_default);

        FragmentContainerView container = findViewById(R.id.fragment_container_view);

        int tabViewPaddingTop = WindowUtils.getStatusBarHeight(this) + this.getResources().getDimensionPixelOffset(R.dimen.tab_padding_top);
        int[] windowSize = LayoutUtils.getWindowSize(this, true);
        int layoutType = WindowUtils.getWindowLayoutType(this);

        boolean shouldHideTab = isInMultiWindowMode()
                && LayoutUtils.fitsLayoutMode(this, windowSize, layoutType, false);

        if (shouldHideTab) {
            tabView.setVisibility(View.GONE);
        } else {
            // Layout type 7 takes tab_padding_top off again, leaving only the status bar height.
            // For example, with an 80 px status bar and 24 px tab_padding_top, the padding is 104
            // px normally and 80 px for type 7.
            int paddingTop =
                    layoutType == 7
                            ? tabViewPaddingTop
                            - this.getResources().getDimensionPixelOffset(R.dimen.tab_padding_top)
                            : tabViewPaddingTop;
            tabView.setVisibility(View.VISIBLE);
            tabView.setPadding(0, paddingTop, 0, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupViews();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (converterFragment != null && converterFragment.getInputListener() != null) {
                return KeyDispatchUtils.INSTANCE.dispatchCalculatorKeyEvent(
                        inputMode, event, this, converterFragment.getInputListener(), this);
            }
        }
        LogUtils.debug("UnitConvertBaseActivity", "dispatchKeyEvent action=" + event.getAction() + ",code = " + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_unit_convert);
        parentView = findViewById(R.id.parentView);
        DisplayCutoutHelper.enableShortEdgeCutout(getWindow());
        DisplayCutoutHelper.applyDefaultInsets(parentView);

        applyIntent(getIntent());
        resources = getResources();
        setupViews();
        // A null bundle means a fresh start, so a new fragment is added. Otherwise the fragment
        // manager has already restored one into the container.
        if (savedInstanceState == null) {
            converterFragment = UnitConvertBaseFragment.FACTORY.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(
                            R.id.fragment_container_view,
                            converterFragment,
                            null)
                    .commit();
        } else {
            converterFragment = (UnitConvertBaseFragment) getSupportFragmentManager().findFragmentById(
                    R.id.fragment_container_view);
        }
        inputMode = 2;
        WindowUtils.setupBottomSheetInsets(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.debug("UnitConvertBaseActivity", "onCreateOptionsMenu()");
        // With system alpha adjustment on, no menu is shown and zoomMenuItem stays null, so
        // refreshMenu returns early after showing the toolbar.
        if (FeatureFlags2.isSystemAlphaAdjust()) {
            seekBarLayout.setVisibility(View.GONE);
            return false;
        }
        getMenuInflater().inflate(R.menu.zoom_setting_menu, menu);
        zoomMenuItem = menu.findItem(R.id.item_zoom_transparency);
        initToolbar();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending auto-hide so it does not run after the activity is destroyed.
        if (seekBarLayout != null) {
            seekBarLayout.removeCallbacks(hideSeekBarRunnable);
        }
        DisplayCutoutHelper.clearInsetsListener(parentView);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        setupViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
        converterFragment.reloadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        WindowUtils.applyDisplayDensity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each call to watchTabPosition registers a one-shot layout listener, so this caps
        // registrations at two.
        if (resumeCount < 2) {
            resumeCount += 1;
            watchTabPosition();
        }
    }

    public abstract String getRateKey();
    public abstract String getTranslationKey();
    public abstract String convert(String source, double rate, double translation);
    /**
     * Shared conversion that subclasses call from convert; the final argument passed to
     * calculateRatio is always false here.
     */
    public String convertUnit(String source, double rate, double translation) {
        return ResultCalculator.calculateRatio(source, rate, translation, false);
    }
    public abstract String getTitleText();
    public abstract String getDestUnit();
    public abstract String getSrcUnit();
    public abstract String getSrcUnitCount();

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Always shows the toolbar. When the zoom item exists, its visibility follows the saved
     * setting, the window alpha is reapplied and the seek bar is hidden.
     */
    public void refreshMenu() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (zoomMenuItem == null) {
            return;
        }
        zoomMenuItem.setVisible(SettingUtils.shouldShowZoomTransparencyIcon(this));
        updateWindowAlpha();
        seekBarLayout.setVisibility(View.GONE);
    }

    public interface ItemSelectListener {
        void onItemSelected(int position, UnitData.Item item, int type);
    }

    /**
     * Does nothing for a null intent or one with an empty action. Each extra only overwrites its
     * field when present, so missing extras keep the defaults or earlier values. Every accepted
     * intent, including one from onNewIntent, runs the first-enter tips check.
     */
    public final void applyIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (intent.hasExtra("srcUnit")) {
            srcUnit = intent.getStringExtra("srcUnit");
        }
        if (intent.hasExtra("destUnit")) {
            destUnit = intent.getStringExtra("destUnit");
        }
        if (intent.hasExtra("srcUnitCount")) {
            srcUnitCount = intent.getStringExtra("srcUnitCount");
        }
        showFirstEnterTips();
    }

    /**
     * When showPrivacyIfNeeded returns true, the content is shown at once. Otherwise the content
     * stays invisible until onChoice saves the preference as false and reveals it. Both paths
     * dismiss alertDialog only if it is showing.
     */
    public final void showFirstEnterTips() {
        alertDialog = new AlertDialog.Builder(this, R.style.COUIAlertDialog_Center).create();
        firstEnterTipsHelper = new PrivacyPolicyDialog(this,
                new PrivacyPolicyDialog.PrivacyCallback() {
                    @Override
                    public void onChoice() {
                        PreferenceUtils.savePreference(
                                "SP_NAME_FIRST_ENTER_TIPS",
                                "SP_KEY_FIRST_ENTER_TIPS", false);
                        parentView.setVisibility(View.VISIBLE);
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });
        if (firstEnterTipsHelper.showPrivacyIfNeeded()) {
            parentView.setVisibility(View.VISIBLE);
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } else {
            parentView.setVisibility(View.INVISIBLE);
        }
    }
}
