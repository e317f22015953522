/*
 * Builds a grid of convert functions sized to the current window, and lets the user change window
 * transparency from a slider that replaces the toolbar. onCreate registers a zoom-window observer,
 * sets the layout and calls initView, which sets the padding and tab views for the window mode,
 * builds the items from resource arrays and then has initFunctionListView lay out a freshly
 * inflated GridView. Configuration, multi-window, restart and zoom-window events set
 * refreshPending and call refreshFunctionList, which posts a full initView rebuild to the handler.
 * onCreateOptionsMenu inflates the transparency item and wires the slider panel, which hides
 * itself two seconds after opening unless the user is dragging.
 */
package com.android.calculator2.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oneplus.calculator.R;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import app.fenteto.FenteToListAdapter;

import app.util.LayoutUtils;
import app.util.SettingUtils;
import app.util.WindowUtils;
import app.util.FeatureFlags;
import app.util.FeatureFlags2;
import app.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FenteToActivity extends BaseActivity {
    /**
     * Compared with Locale.getDefault().getLanguage() in isMortgageVisible; the mortgage entry can
     * only appear for these language codes.
     */
    public static final List mortgageLanguages = List.of("zh", "ug", "bo");
    /**
     * Gate read by refreshFunctionList: each caller sets it to true first, and initView clears it
     * at the end, so a rebuild happens only after an event asked for one.
     */
    public boolean refreshPending = false;
    /**
     * Posts the rebuild runnable in refreshFunctionList; onDestroy drops anything still queued.
     */
    public Handler handler = new ActivityHandler(this);
    public GridView functionGridView;
    public LinearLayout contentLayout;
    public View tabView;
    /**
     * Float compared with the int densityDpi in onConfigurationChanged; it starts at 0 and is set
     * only in that branch, so the first change outside multi-window with a nonzero density
     * triggers a refresh.
     */
    public float lastDensityDpi;
    /**
     * Set to this in onCreate before initView; isMortgageVisible and the slider listener read it,
     * so they rely on onCreate having run.
     */
    public Context context;
    public View paddingView;
    /**
     * Rebuilt by each initView; calculateRowCount divides its size by the column count.
     */
    public ArrayList functionItems;
    public FenteToListAdapter adapter;

    /**
     * Set only when initView finds a multi-window layout that fits: the padding view height plus
     * the more_function_margin_top dimension.
     */
    public int gridTopOffset = 0;

    public boolean isZoomWindowMode = false;

    /**
     * 0, 1 or 2 as recorded by onSaveInstanceState; onRestart compares it with the current window
     * state to decide whether to rebuild, and onCreate resets it to 0.
     */
    public int savedWindowMode = 0;

    /**
     * Caps registerLayoutListener to the first two onResume calls of this instance.
     */
    public int resumeCount = 0;
    /**
     * Registered in onCreate; unregisterZoomObserver nulls it so a second unregister is skipped.
     */
    public IOplusZoomWindowObserver zoomWindowObserver = new ZoomWindowObserver(this);

    public COUIToolbar toolbar;
    public MenuItem transparencyMenuItem;
    public LinearLayout seekBarLayout;
    public COUISeekBar seekBar;
    /**
     * Posted with a 2000 ms delay when the transparency item is tapped; it swaps the panel back to
     * the toolbar, and returns early if the panel was not found or is already gone, for example
     * after a drag ended.
     */
    public Runnable hideSeekBarTask =  new Runnable() {
        @Override
        public void run() {
            if (seekBarLayout == null || seekBarLayout.getVisibility() == View.GONE) {
                return;
            }
            seekBarLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Captured in initView and compared in onConfigurationChanged to detect a window size change.
     */
    public int lastScreenHeightDp;
    public int lastScreenWidthDp;
    public Resources resources;
    public int fixedTopOffset = 0;

    /**
     * Handler subclass that keeps the activity in a WeakReference and adds no message handling, so
     * it only runs the runnables posted to it, on the looper of the thread that created the
     * activity.
     */
    public class ActivityHandler extends Handler {
        public WeakReference activityRef;
        public ActivityHandler(FenteToActivity activity) {
            activityRef = new WeakReference(activity);
        }
    }

    /**
     * Called from initToolbar and on every configuration change. Before initView has found the
     * panel only the toolbar is shown; otherwise the icon visibility is reread from settings,
     * window alpha is reapplied and the slider panel is hidden, so a rotation closes an open
     * slider.
     */
    private void resetToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (seekBarLayout == null) {
            return;
        }
        if (transparencyMenuItem != null) {
            transparencyMenuItem.setVisible(SettingUtils.shouldShowZoomTransparencyIcon(this));
        }
        updateWindowAlpha();
        seekBarLayout.setVisibility(View.GONE);
    }

    /**
     * Loads the stored progress first so the slider opens at the saved level. Each progress change
     * is persisted and turned into a scale for setAlphaWithBar; touching cancels the pending
     * auto-hide, and releasing swaps back at once.
     */
    private void initSeekBar() {
        seekBar.setProgress(SettingUtils.getZoomTransparencySize(this));
        seekBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress is what gets saved; only the scale from
                // SettingUtils.getZoomScale is applied to the window.
                float scale = SettingUtils.getZoomScale(progress);
                SettingUtils.setZoomTransparencySize(FenteToActivity.this.context, progress);
                FenteToActivity.this.setAlphaWithBar(scale, FenteToActivity.this.seekBar);
    
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
                LogUtils.debug("FenteToActivity", "onStartTrackingTouch");
                // Cancels the 2-second hide posted by the menu click, so the panel cannot vanish
                // in the middle of a drag.
                seekBarLayout.removeCallbacks(hideSeekBarTask);
    
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                // Hides the panel as soon as the finger lifts; no new hide task is posted here.
                seekBarLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
    
            }
        });
    }

    /**
     * Runs only when the tab view exists, the layout type is 6 and the cutout height is zero or
     * less. It waits for the next layout pass, reads the tab view's on-screen y, stores it with
     * updateCutoutHeight, and when y is nonzero invalidates the adapter so the item views are
     * redrawn with the new value.
     */
    private void registerLayoutListener() {
        int cutoutHeight = WindowUtils.getCutoutHeight();
        boolean hasCutout = cutoutHeight <= 0;
        if (tabView != null && WindowUtils.getWindowLayoutType(context) == 6 && hasCutout) {
            tabView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int[] location = new int[2];
                            tabView.getLocationOnScreen(location);
                            // The listener removes itself on its first call, so each registration
                            // measures once; with resumeCount that is at most two measurements.
                            tabView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            WindowUtils.updateCutoutHeight(context, location[1]);
                            if (location[1] != 0) {
                                // 刷新列表数据
                                if (adapter != null) {
                                    adapter.notifyDataSetInvalidated();
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Called from onCreateOptionsMenu once transparencyMenuItem has been found; it also needs the
     * slider views that initView looked up. resetToolbar runs first so the panel starts hidden and
     * the icon matches settings.
     */
    private void initToolbar() {
        resetToolbar();
        LogUtils.debug("FenteToActivity", "initToolbar()");
        initSeekBar();
        transparencyMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Swaps the toolbar for the slider panel and schedules hideSeekBarTask for 2000 ms
                // later. Returning false leaves the click unconsumed, so onOptionsItemSelected
                // also sees it.
                toolbar.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                seekBar.setVisibility(View.VISIBLE);
                seekBarLayout.postDelayed(hideSeekBarTask, 2000);
                return false;
            }
        }
        );
    }

    /**
     * Runs from onCreate and from every posted refresh. Padding and tab handling has three cases:
     * multi-window where the layout fits, other multi-window, and full window, which further
     * splits on zoom density and aspect type.
     */
    private void initView() {
        FeatureFlags.resetCache(this);
        LogUtils.debug("FenteToActivity", "initView");
        // Items are rebuilt before the grid so calculateRowCount in initFunctionListView sees the
        // new count.
        functionItems = buildFunctionItems();
        WindowUtils.applyDisplayDensity(this);
        // Read after the display density is applied, because the zoom check depends on that state.
        isZoomWindowMode = FeatureFlags.shouldApplyZoomDensity(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.convert);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        paddingView = findViewById(R.id.view_function_padding);
        // softwindow start
        seekBarLayout = findViewById(R.id.ll_seek_bar_default);
        seekBar = findViewById(R.id.seek_bar_default);
        // softwindow end
        tabView = findViewById(R.id.tabView);
        // Top padding is the status bar height plus tab_padding_top; with an 80 px bar and 24 px
        // dimension the tab row starts 104 px down.
        tabView.setPadding(0,
                WindowUtils.getStatusBarHeight(this) + this.getResources()
                    .getDimensionPixelOffset(R.dimen.tab_padding_top),
                0, 0);
        // Stored for onConfigurationChanged, which refreshes only when these dp sizes change
        // outside multi-window.
        Configuration configuration = getResources().getConfiguration();
        lastScreenHeightDp = configuration.screenHeightDp;
        lastScreenWidthDp = configuration.screenWidthDp;
        int[] ints = LayoutUtils.getWindowSize(this, true);
        int type = WindowUtils.getWindowLayoutType(this);
        if (isInMultiWindowMode()) {
            boolean fitsLayoutMode = LayoutUtils.fitsLayoutMode(this, ints, type, false);
            // Fitting layouts hide the tab row and let the padding view stand in for it: status
            // bar height, plus tab_padding_top unless the type is 7. With 80 + 24 and a 16 px
            // margin_top, the padding is 104 px and gridTopOffset 120 px.
            if (fitsLayoutMode) {
                tabView.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)paddingView.getLayoutParams();
                int height = WindowUtils.getStatusBarHeight(this);
                if (type != 7) {
                    height += this.getResources()
                    .getDimensionPixelOffset(R.dimen.tab_padding_top);
                }
                params.height = height;
                paddingView.setLayoutParams(params);
                paddingView.setVisibility(View.VISIBLE);
                // 加上顶部和状态栏的高度
                gridTopOffset = height + this.getResources()
                    .getDimensionPixelOffset(R.dimen.more_function_margin_top);
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)paddingView.getLayoutParams();
                params.height = this.getResources()
                        .getDimensionPixelOffset(R.dimen.more_function_margin_top);
                paddingView.setLayoutParams(params);
                // For types 8, 6 and 7 the padding view is hidden, although its height is still
                // set for when it is shown again.
                if (type == 8 || type == 6 || type == 7) {
                    paddingView.setVisibility(View.GONE);
                } else {
                    paddingView.setVisibility(View.VISIBLE);
                }
                tabView.setVisibility(View.VISIBLE);
            }
        } else {
            // In zoom density with an aspect type other than 3 only the padding view is hidden;
            // tabView keeps whatever visibility a previous pass gave it.
            if(isZoomWindowMode &&
                    FeatureFlags.getAspectType(this) != 3) {
                paddingView.setVisibility(View.GONE);
            } else{
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)paddingView.getLayoutParams();
                params.height = this.getResources()
                        .getDimensionPixelOffset(R.dimen.more_function_margin_top);
                paddingView.setLayoutParams(params);
                paddingView.setVisibility(View.VISIBLE);
                tabView.setVisibility(View.VISIBLE);
            }
        }
        // The grid is built last, after the padding and tab views have their final sizes.
        this.initFunctionListView();
        this.refreshPending = false;
    }

    private void unregisterZoomObserver() {
        if (zoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(zoomWindowObserver);
            zoomWindowObserver = null;
        }
    }

    /**
     * Static class that holds the activity weakly, so the registered callback object does not keep
     * the activity reachable; once the activity is collected, onZoomWindowShow does nothing. The
     * other callbacks only log.
     */
    public static class ZoomWindowObserver extends IOplusZoomWindowObserver.Stub {
        public WeakReference activityRef;

        public ZoomWindowObserver(FenteToActivity activity) {
            activityRef = new WeakReference(activity);
        }

        public void onZoomWindowShow(OplusZoomWindowInfo info) {
            LogUtils.debug("FenteToActivity", " onZoomWindowShow ");
            FenteToActivity activity = (FenteToActivity)this.activityRef.get();
            if (activity == null) {
                return;
            }
            // A zoom window for this app's own package forces a rebuild; for any other package
            // refreshFunctionList runs with refreshPending as it stands, so it rebuilds only if an
            // earlier event left the flag set.
            if (info != null && activity.getPackageName().equals(info.zoomPkg)) {
                activity.refreshPending = true;
                activity.refreshFunctionList();
            } else {
                activity.refreshFunctionList();
            }
        }

        public void onZoomWindowHide(OplusZoomWindowInfo info) {
            LogUtils.debug("FenteToActivity", " onZoomWindowHide");
        }

        public void onZoomWindowDied(String pkg) {
            LogUtils.debug("FenteToActivity", " onZoomWindowDied");
        }

        public void onInputMethodChanged(boolean show) {
            LogUtils.debug("FenteToActivity", " onInputMethodChanged");
        }
    }

    /**
     * Rereads the icon IDs and inserts the mortgage icon at index 1, so [a, b, c] becomes [a,
     * mortgage, b, c]. The list needs at least one entry or add(1, …) throws, and the names and
     * flags must get the same insert to stay aligned.
     */
    public final List getIconsWithMortgage(TypedArray iconResources) {
        List iconResourceIds = getIconResourceIds(iconResources);
        iconResourceIds.add(1, R.drawable.svg_mortgage);
        return iconResourceIds;
    }

    /**
     * Returns a copy one longer, with element at index 1 and later entries shifted right: ["A",
     * "B", "C"] with "M" gives ["A", "M", "B", "C"]. original needs at least one element, because
     * index 0 is always copied.
     */
    public final String[] insertAtIndexOne(String[] original, String element) {
        String[] newArray = new String[original.length + 1];
        for (int i = 0; i < newArray.length; i++) {
            if (i < 1) {
                newArray[i] = original[i];
            } else if (i == 1){
                newArray[i] = element;
            } else {
                newArray[i] = original[i - 1];
            }
        }
        return newArray;
    }

    /**
     * Icons, names and flags are parallel arrays matched by index; when mortgage is visible each
     * gets its extra entry at index 1 so index i still describes one function. Both loops run up
     * to the icon count, so the names and flags arrays must be at least that long.
     */
    public final ArrayList buildFunctionItems() {
        ArrayList result = new ArrayList();
        TypedArray iconResources = resources.obtainTypedArray(R.array.function_icons);

        // getIconResourceIds drops entries with no resource, which would shift icons against names
        // and flags, so the icon array must hold only resolvable entries.
        List iconResourceIds = getIconResourceIds(iconResources);
        if (isMortgageVisible()) {
            // Reads the typed array a second time; this must happen before the recycle below.
            iconResourceIds = getIconsWithMortgage(iconResources);
        }
        String[] functionNames = resources.getStringArray(R.array.function_names);
        String[] functionFlags = resources.getStringArray(R.array.function_flags);

        int iconCount = iconResourceIds.size();
        int[] iconResourcesArray = new int[iconCount];
        // Starting at 1 skips entry 0 in both loops, leaving iconResourcesArray[0] as 0 and
        // unused.
        int index = FeatureFlags2.hasRateEmptyFlag() ? 1 : 0;
        for (int i = index; i < iconCount; i++) {
            iconResourcesArray[i] = ((Integer) iconResourceIds.get(i)).intValue();
        }
        // Recycled after its last read; the typed array must not be touched after this.
        iconResources.recycle();

        if (isMortgageVisible()) {
            functionNames = this.insertAtIndexOne(functionNames, this.getString(R.string.mortgage));
            functionFlags = this.insertAtIndexOne(functionFlags, "mortgage");
        }
        for (int i = index; i < iconCount; i++) {
            // Drops a "mortgage" flag that comes from the resource arrays themselves whenever the
            // mortgage conditions fail.
            if (isHiddenFunction(functionFlags[i])){
                continue;
            }
            FenteToListAdapter.FunctionItem item = new FenteToListAdapter.FunctionItem();
            item.setIconRes(iconResourcesArray[i]);
            item.setTitle(functionNames[i]);
            item.setKey(functionFlags[i]);
            result.add(item);
        }
        LogUtils.debug("FenteToActivity", "funcListItemData=" + Arrays.toString(result.toArray()));
        return result;
    }

    /**
     * This is never shown in the zoom window with card style 1 or 2. Otherwise it needs the
     * language to be in mortgageLanguages, the flag to be false and the size check to pass. It reads
     * this.context, which onCreate sets before initView.
     */
    public final boolean isMortgageVisible() {
        String currentLanguage = Locale.getDefault().getLanguage();
        boolean isMultiWindow = FeatureFlags.shouldApplyZoomDensity(this.context);
        if (isMultiWindow) {
            int style = FeatureFlags.getAspectType(this.context);
            if (style == 1 || style == 2) {
                return false;
            }
        }

        return (mortgageLanguages.contains(currentLanguage))
            && !FeatureFlags2.hasAlwaysTrueFlag()
            && MortgageConvertActivity.Companion.isWindowSizeAvailable(this);
    }
    public final boolean isHiddenFunction(String flag) {
        return flag.equals("mortgage") && !isMortgageVisible();
    }

    /**
     * Each call makes a new adapter over functionItems and clears contentLayout, then sets start
     * and end margins, inflates the grid, sets spacing and attaches the adapter. The item height
     * from calculateItemSize reaches the adapter through setUnfoldHeight.
     */
    public final void initFunctionListView() {
        adapter = new FenteToListAdapter(this, functionItems);
        if (WindowUtils.isFullScreenPhone(this)) {
            adapter.setForceOrientation(getMode());
        }
        contentLayout.removeAllViews();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        int windowSizeClass = LayoutUtils.getWindowSizeClass(this);
        LogUtils.debug("FenteToActivity", "initFunctionListView screenMode = " + windowSizeClass);
        boolean isMultiWindow = FeatureFlags.shouldApplyZoomDensity(this);
        int cardStyle = FeatureFlags.getAspectType(this);

        int itemSize = this.calculateItemSize(this, windowSizeClass, isMultiWindow, cardStyle);
        this.adapter.setUnfoldHeight(itemSize);
        int windowLayoutType = WindowUtils.getWindowLayoutType(this);
        boolean isFlod = windowLayoutType == 8;
        boolean isPort = WindowUtils.isPortraitLayout(this);
        boolean isMultiWindowMode = isInMultiWindowMode();
        boolean isTablet = WindowUtils.isTablet(this);
        // Outside zoom, or with card style 3, the first matching case picks the margin, so a
        // portrait tablet outside multi-window with size class 2 takes the second, port margin.
        // Zoom styles 1 and 2 use their own margins; other zoom styles keep whatever margins the
        // layout params already had.
        if (!isMultiWindow || cardStyle == 3) {
            if (!isMultiWindowMode && !isPort && windowSizeClass == 2) {
                int margin_h = getResources().getDimensionPixelOffset(R.dimen.more_function_erhai_land_margin_start);
                params.setMarginStart(margin_h);
                params.setMarginEnd(margin_h);
            } else if (isPort && isTablet && !isMultiWindow) {
                int margin_h = getResources().getDimensionPixelOffset(R.dimen.more_function_erhai_port_margin_start);
                params.setMarginStart(margin_h);
                params.setMarginEnd(margin_h);
            } else if (!isFlod && windowSizeClass == 2) {
                int margin_h = getResources().getDimensionPixelOffset(R.dimen.more_function_oslo_land_margin_start);
                params.setMarginStart(margin_h);
                params.setMarginEnd(margin_h);
            } else if (!isFlod && windowSizeClass == 1) {
                int margin_h = getResources().getDimensionPixelOffset(R.dimen.more_function_fold_start_end_margin);
                params.setMarginStart(margin_h);
                params.setMarginEnd(margin_h);
            } else {
                int margin_h = getResources().getDimensionPixelOffset(R.dimen.more_function_start_end_margin);
                params.setMarginStart(margin_h);
                params.setMarginEnd(margin_h);
            }
        } else {
            if (cardStyle == 1) {
                int margin_h = getResources().getDimensionPixelOffset(R.dimen.land_zoom_padding_start_max);
                params.setMarginStart(margin_h);
                params.setMarginEnd(margin_h);
            } else if (cardStyle == 2) {
                int margin_h = getResources().getDimensionPixelOffset(R.dimen.land_zoom_padding_start_min);
                params.setMarginStart(margin_h);
                params.setMarginEnd(margin_h);
            }
        }

        contentLayout.setLayoutParams(params);

        // Inflated against contentLayout so the root gets that parent's layout params, but not
        // attached by inflate; addView attaches it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View commonGridView = inflater.inflate(R.layout.choose_function_common_gv, contentLayout, false);
        contentLayout.addView(commonGridView);
        functionGridView = (GridView)commonGridView.findViewById(R.id.choose_function_common_grid_view);
        // Zoom styles other than 1 and 2 use 8dp spacing; style 1 forces 4 columns, matching the 4
        // columns calculateItemSize assumes for it, and style 2 uses its own spacing. Outside zoom
        // both directions use the grid's vertical spacing dimension.
        if (isMultiWindow) {
            if (cardStyle != 1 && cardStyle != 2) {
                int spacing = getResources().getDimensionPixelOffset(R.dimen.dimens_8dp);
                functionGridView.setHorizontalSpacing(spacing);
                functionGridView.setVerticalSpacing(spacing);
            } else if (cardStyle == 1) {
                int dpi = getResources().getDimensionPixelOffset(R.dimen.land_zoom_vertical_spacing_max);
                functionGridView.setHorizontalSpacing(dpi);
                functionGridView.setVerticalSpacing(dpi);
                functionGridView.setNumColumns(4);
            } else if (cardStyle == 2) {
                int dpi = getResources().getDimensionPixelOffset(R.dimen.land_zoom_horizontal_spacing_min);
                functionGridView.setHorizontalSpacing(dpi);
                functionGridView.setVerticalSpacing(dpi);
            }
        } else {
            int primaryDpi = getResources().getDimensionPixelOffset(R.dimen.more_function_grid_view_space_vertical);
            functionGridView.setHorizontalSpacing(primaryDpi);
            functionGridView.setVerticalSpacing(primaryDpi);
        }
        functionGridView.setClipToPadding(false);
        functionGridView.setAdapter(adapter);
    }

    /**
     * Returns the height in px of one grid item. Columns are 3, or 4 for zoom card style 1, which
     * gives the row count. Usable height is the window height minus toolbar, status bar,
     * margin_top and bottom padding; zoom styles other than 3 return early, and the rest cap that
     * height by screenMode before splitting it into rows.
     */
    public int calculateItemSize(Context context, int screenMode, boolean isMultiWindow, int cardStyle) {
        int columnCount = 3;
        if (isMultiWindow && cardStyle == 1) {
            columnCount = 4;
        }
        int rowCount = this.calculateRowCount(columnCount);
        int[] ints = LayoutUtils.getWindowSize(context, false);
        int windowHeight = ints[1];
        int windowWidth = ints[0];
        int toolbarHeight = this.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        int statusBarHeight = WindowUtils.getStatusBarHeight(this);
        int heightOffset = toolbarHeight + statusBarHeight;
        int marginTop = this.getResources().getDimensionPixelSize(R.dimen.more_function_margin_top);
        int availableHeight = windowHeight - (heightOffset + marginTop);
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.layout_padding_bottom);
        int height = availableHeight - paddingBottom;
        int itemSpacing = this.getResources().getDimensionPixelOffset(R.dimen.more_function_grid_view_space_vertical);
        boolean isPort = WindowUtils.isPortraitLayout(this);
        boolean isMultiWindowMode = isInMultiWindowMode();
        boolean hasBlackRoom = isPort && WindowUtils.isTopOffsetMultiWindow(this);

        // Zoom card layouts fill the window height below the toolbar
        if (isMultiWindow && cardStyle != 3) {
            // With a window height of 1000, toolbar plus status bar 200, 10dp of 30, spacing 20
            // and 3 rows: (1000 − 200 − 30 − 40) / 3 = 243.
            return (windowHeight - heightOffset - this.getResources()
                    .getDimensionPixelSize(R.dimen.dimens_10dp) - (itemSpacing * (rowCount - 1))) / rowCount;
        }

        // The navigation bar height is kept only in portrait multi-window without a top offset;
        // every other case subtracts it.
        if (hasBlackRoom || !isPort || !isMultiWindowMode) {
            height -= WindowUtils.getNavigationBarHeight(this);
        }
        int calculatedHeight;
        // Size class 1 uses the medium cap, and a portrait full window loses another 24dp of
        // height.
        if (screenMode == 1) {
            calculatedHeight = this.getResources().getDimensionPixelSize(R.dimen.more_function_medium_screen_height_limit);
            if(WindowUtils.isPortraitFullWindow(this)) {
                int  offset = this.getResources().getDimensionPixelSize(R.dimen.dimens_24dp);
                height -= offset;
            }
        } else if (screenMode == 2) {
            // Portrait size class 2 outside multi-window sizes by width: width 1600, margin 200
            // each side, spacing 20, 3 columns gives (1600 − 400 − 40) / 3 = 386 by integer
            // division, times 0.8 = 308.
            if (isPort && !isMultiWindowMode) {
                int margin_h = this.getResources().getDimensionPixelOffset(R.dimen.more_function_erhai_port_margin_start);
                return (int) ((windowWidth - margin_h - margin_h
                                - (itemSpacing * (columnCount - 1))) / columnCount * 0.8F);
            }
            calculatedHeight = this.getResources().getDimensionPixelSize(R.dimen.more_function_max_screen_height_limit);
        } else {
            // Type 5, or type 0 outside zoom, uses the fold cap and recomputes height from
            // availableHeight minus the navigation bar and its bottom padding, ignoring
            // layout_padding_bottom. Other types outside zoom add the bar back for type 8; in zoom
            // the height is availableHeight minus the zoom bar offset.
            int windowLayoutType = WindowUtils.getWindowLayoutType(this);
            if (windowLayoutType != 5 && (windowLayoutType != 0 || isMultiWindow)) {
                if (!isMultiWindow) {
                    if (windowLayoutType == 8) {
                        height += WindowUtils.getNavigationBarHeight(this);
                    }
                    calculatedHeight = this.getResources()
                            .getDimensionPixelSize(R.dimen.more_function_other_screen_height_limit);
                } else {
                    calculatedHeight = this.getResources()
                            .getDimensionPixelSize(R.dimen.more_function_multi_zoom_height_limit);
                    height = availableHeight - WindowUtils.getZoomBarOffset(context);
                }
            } else {
                calculatedHeight = this.getResources()
                        .getDimensionPixelSize(R.dimen.more_function_multi_fold_screen_height_limit);
                availableHeight -= WindowUtils.getNavigationBarHeight(this);
                int view_bottom_padding = this.getResources()
                        .getDimensionPixelSize(R.dimen.navigation_bar_padding_bottom);
                height = availableHeight - view_bottom_padding;
            }
        }
        // The smaller of height and cap is split across the rows: with a cap of 1200, height 1500,
        // spacing 20 and 4 rows, (1200 − 60) / 4 = 285; with height 900 the result is (900 − 60) /
        // 4 = 210.
        return height >= calculatedHeight ? ((calculatedHeight - (itemSpacing * (rowCount - 1))) / rowCount)
                : ((height - (itemSpacing * (rowCount - 1))) / rowCount);
    }


    public final List getIconResourceIds(TypedArray iconResources) {
        List iconResourceIds = new ArrayList();
        for (int i = 0; i < iconResources.length(); i++) {
            int resourceId = iconResources.getResourceId(i, -1); // 使用默认值-1表示无效ID
            if (resourceId != -1) { // 检查是否是有效资源ID
                iconResourceIds.add(resourceId);
            }
        }
        return iconResourceIds;
    }

    /**
     * Does nothing unless refreshPending is set. Density is applied at once, while the rebuild is
     * posted so it runs after the current callback returns. The flag is cleared only inside
     * initView, so several calls before the post runs each queue a rebuild.
     */
    public void refreshFunctionList() {
        if (this.refreshPending) {
            WindowUtils.applyDisplayDensity(this);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FenteToActivity.this.contentLayout.removeAllViews();
                    FenteToActivity.this.initView();
                }
            });
        }
    }
    /**
     * Rounds up: 10 items in 3 columns give 4 rows. An empty list gives 0, which is replaced by 4
     * so calculateItemSize never divides by zero.
     */
    public final int calculateRowCount(int columnCount) {
        int rowCount = (int)Math.ceil((double)this.functionItems.size() / columnCount);
        return rowCount == 0 ? 4 : rowCount;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfigure) {
        super.onConfigurationChanged(newConfigure);
        // Runs on every change, so an open slider panel closes before any refresh.
        resetToolbar();
        // Multi-window always rebuilds; otherwise a rebuild needs a change in dp size or density,
        // or the pocket-studio full-screen state. The dp sizes are re-captured by the posted
        // initView, and the density right here.
        if (isInMultiWindowMode()) {
            refreshPending = true;
            refreshFunctionList();
        } else if (newConfigure.screenHeightDp != lastScreenHeightDp
                || newConfigure.screenWidthDp != lastScreenWidthDp
                || WindowUtils.isPocketStudioFullScreen(this.context)
                ||  newConfigure.densityDpi != lastDensityDpi) {
            LogUtils.debug("FenteToActivity", " onConfigurationChanged() ");
            refreshPending = true;
            refreshFunctionList();
            lastDensityDpi = newConfigure.densityDpi;
        } else {
            LogUtils.debug("FenteToActivity", "onConfigurationChanged currentWindowMetrics , "
                    + newConfigure);
        }
    }

    /**
     * Order matters: context is set before initView because isMortgageVisible reads it, and
     * contentLayout and resources are assigned before initView because buildFunctionItems and
     * initFunctionListView use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (zoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(zoomWindowObserver);
        }
        setContentView(R.layout.more_function_activity);
        contentLayout = findViewById(R.id.rate_content);
        resources = getResources();
        savedWindowMode = 0;
        initView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.debug("FenteToActivity", "onCreateOptionsMenu()");
        // With system alpha adjust the panel is hidden and false is returned, so no menu is shown
        // and the transparency item is never wired.
        if (FeatureFlags2.isSystemAlphaAdjust()) {
            seekBarLayout.setVisibility(View.GONE);
        } else {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.zoom_setting_menu, menu);
            transparencyMenuItem = menu.findItem(R.id.item_zoom_transparency);
            initToolbar();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued rebuilds and the pending auto-hide before the observer is unregistered.
        this.handler.removeCallbacksAndMessages(null);

        if (this.seekBarLayout != null) {
            this.seekBarLayout.removeCallbacks(hideSeekBarTask);
        }
        this.unregisterZoomObserver();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);

        // The flag is set on every change, but a rebuild runs only when entering multi-window or
        // on a pad pocket device; after leaving, the flag stays set for the next
        // refreshFunctionList call.
        this.refreshPending = true;
        boolean isPadPocket = WindowUtils.isPadPocketStudio(context);
        if (isInMultiWindowMode || isPadPocket) {
            this.refreshFunctionList();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        // Reloads the saved transparency so the slider matches a value changed elsewhere while
        // stopped.
        if (this.seekBar != null) {
            this.seekBar.setProgress(SettingUtils.getZoomTransparencySize(this));
        }
        super.onRestart();
        boolean needRefresh = false;
        // Saved mode 0 rebuilds if the window is now multi-window or a multi-window layout; mode 1
        // rebuilds once multi-window has ended; mode 2 rebuilds once the multi-window layout is
        // gone.
        if (this.savedWindowMode == 0) {
            if (this.isInMultiWindowMode()) {
                needRefresh = true;
            } else {
                Context currentContext = this.context;
                if (WindowUtils.isMultiWindowLayout(currentContext, FeatureFlags.isFoldedNotMultiWindow(currentContext))) {
                    needRefresh = true;
                }
            }
        }
        if (this.savedWindowMode == 1 && !this.isInMultiWindowMode()) {
            needRefresh = true;
        }
        if (this.savedWindowMode == 2) {
            Context currentContext = this.context;
            if (!WindowUtils.isMultiWindowLayout(currentContext, FeatureFlags.isFoldedNotMultiWindow(currentContext))) {

                needRefresh = true;
            }
        }
        if (needRefresh) {
            this.refreshPending = true;
            LogUtils.debug("FenteToActivity", "onRestart");
            this.refreshFunctionList();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first two resumes register the cutout listener.
        if (this.resumeCount < 2) {
            ++this.resumeCount;
            registerLayoutListener();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode is kept in the field, not written to outState, so only this instance's
        // onRestart sees it; 1 means multi-window, 2 a multi-window layout without it.
        this.savedWindowMode = 0;
        if (this.isInMultiWindowMode()) {
            this.savedWindowMode = 1;
        } else if (WindowUtils.isMultiWindowLayout(this, FeatureFlags.isFoldedNotMultiWindow(this.context))) {
            this.savedWindowMode = 2;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
    }
}
