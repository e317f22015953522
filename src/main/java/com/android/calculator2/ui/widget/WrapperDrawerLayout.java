/*
 * Drawer layout that fixes its own height. At construction, drawerHeight comes from getZoomHeight.
 * That method picks the space left under the formula area on zoom-density devices, a fixed or
 * window-derived height per window layout type, or a fraction of the window on full-window
 * portrait screens. Subclasses override getZoomHeight or overwrite drawerHeight afterwards, and
 * landscape tablets outside zoom mode recompute it from the measured width on each measure pass.
 * onMeasure passes the parent's width, plus drawerHeight, foldScreenHeight on wide fold screens or
 * the parent's height in that order of preference, all as exact sizes.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.oneplus.calculator.R;

import app.util.LogUtils;
import app.util.DensityUtils;
import app.util.FeatureFlags;
import app.util.LayoutUtils;
import app.util.WindowUtils;

/**
 * Drawer layout whose height is computed from the keypad grid and the window size.
 */
public class WrapperDrawerLayout extends BaseDrawerLayout {
    // Keypad grid columns and rows of the normal, scientific and wide layouts
    public int normalColumns = 4;
    public int scienceColumns = 5;
    public int wideColumns = 7;
    public int normalRows = 5;
    public int scienceRows = 7;
    /**
     * Last cell size computed by computeGridHeight.
     */
    public int cellHeight;
    public int cellWidth;
    /**
     * Set from shouldApplyZoomDensity. It turns on the calculateAvailableHeight path in
     * getZoomHeight and turns off computeGridHeight in onMeasure.
     */
    public boolean isFoldable = false;
    /**
     * Only consulted when drawerHeight is not positive.
     */
    public boolean useFoldHeight = false;
    /**
     * Shared with subclasses, in px; zero or less means no fixed height.
     */
    public int drawerHeight = 0;
    /**
     * Field initializers run after the superclass constructor, so getResources already works here,
     * and these values are ready when the constructor calls getZoomHeight.
     */
    public int verticalSpacing = getResources().getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical);
    public int startPadding = getResources().getDimensionPixelOffset(R.dimen.formula_padding_start_land);
    public int endPadding = getResources().getDimensionPixelOffset(R.dimen.formula_padding_end_land);
    public int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom);

    public int foldScreenHeight = getResources().getDimensionPixelOffset(R.dimen.max_fold_port_calculator_history_height);

    public WrapperDrawerLayout(Context context) {
        super(context);
        // Must be set before getZoomHeight runs, because that method branches on it.
        this.isFoldable = FeatureFlags.shouldApplyZoomDensity(context);
        this.drawerHeight = getZoomHeight();
        this.useFoldHeight = WindowUtils.isWideFoldScreen(getContext(), false);
        LogUtils.debug("WrapperDrawerLayout", "mHeight = " + this.drawerHeight + "  mFoldScreenHeight =" + this.foldScreenHeight);
    }

    public WrapperDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isFoldable = FeatureFlags.shouldApplyZoomDensity(context);
        this.drawerHeight = getZoomHeight();
        this.useFoldHeight = WindowUtils.isWideFoldScreen(getContext(), false);
        LogUtils.debug("WrapperDrawerLayout", "2mHeight = " + this.drawerHeight + "  mFoldScreenHeight =" + this.foldScreenHeight);
    }

    public WrapperDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.isFoldable = FeatureFlags.shouldApplyZoomDensity(context);
        this.drawerHeight = getZoomHeight();
        this.useFoldHeight = WindowUtils.isWideFoldScreen(getContext(), false);
        LogUtils.debug("WrapperDrawerLayout", "3mHeight = " + this.drawerHeight + "  mFoldScreenHeight =" + this.foldScreenHeight);
    }


    /**
     * Both arguments are measure specs. Landscape splits the padded width over wideColumns, with
     * cells 0.42 as tall as wide below 800 dp of height and 0.48 otherwise; portrait uses
     * normalColumns and 0.62. Either way, drawerHeight is normalRows cells plus the gaps and
     * bottomPadding. For example, portrait with 1000 px after padding and 20 px spacing gives 235
     * px cells, 145 px rows and 145*5 + 80 + bottomPadding.
     */
    public final void computeGridHeight(int paramInt1, int paramInt2) {
        int height = 0;
        int grid_screen_width = MeasureSpec.getSize(paramInt1);
        int grid_screen_height = MeasureSpec.getSize(paramInt2);
        if (FeatureFlags.isLandscapeRotation()) {
            grid_screen_width -= startPadding + endPadding;
            cellWidth = ((grid_screen_width - (wideColumns - 1) * verticalSpacing) / wideColumns);
            if (DensityUtils.pxToDp(getContext(), grid_screen_height) < 800) {
                height = (int) (cellWidth * 0.42D);
                cellHeight = height;
            } else {
                height = (int) (cellWidth * 0.48D);
                cellHeight = height;
            }
        } else {
            grid_screen_width -= startPadding + endPadding;
            cellWidth = ((grid_screen_width - (normalColumns - 1) * verticalSpacing) / normalColumns);
            height = (int) (cellWidth * 0.62D);
            cellHeight = height;
        }
        drawerHeight = (height * normalRows + (normalRows - 1) * verticalSpacing + bottomPadding);
    }

    /**
     * Returns the window height less the formula and result area, the toolbar plus status bar, the
     * zoom bar offset and an extra margin, and sets the bottom padding as a side effect. Aspect
     * types 1 and 2 use the max or min landscape formula height, bottom padding of
     * land_zoom_drawer_padding_bottom less any positive offset, and no cap. Other types add
     * more_function_margin_top and use 8dp bottom padding when the offset is positive. They also
     * add a 30dp margin from 520 to under 600 dp or 35dp from 600 dp, and cap the result at
     * calculator_zoom_grid_limit_height.
     */
    public final int calculateAvailableHeight() {
        int availableHeight = FeatureFlags.getWindowHeight(getContext());
        double availableHeightDp = DensityUtils.pxToDp(getContext(), availableHeight);
        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + FeatureFlags.getStatusBarHeight();
        int calculatorZoomFormulaAndResultHeight = getResources().getDimensionPixelSize(R.dimen.calculator_zoom_formula_and_result_height);
        int screenLayoutMode = FeatureFlags.getZoomBarOffset();
        int cardStyleType = FeatureFlags.getAspectType(this.getContext());
        int landZoomDrawerPaddingBottom = getResources().getDimensionPixelSize(R.dimen.land_zoom_drawer_padding_bottom);
        int extraMargin = 0;
        int limitHeight;
        int rotation, dp;
        switch (cardStyleType) {
            case 1:
                calculatorZoomFormulaAndResultHeight = getResources().getDimensionPixelSize(R.dimen.land_zoom_formula_and_result_height_max);
                rotation = screenLayoutMode > 0 ? landZoomDrawerPaddingBottom - screenLayoutMode : landZoomDrawerPaddingBottom;
                setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(), rotation);
                limitHeight = 0;
                break;
            case 2:
                calculatorZoomFormulaAndResultHeight = getResources().getDimensionPixelSize(R.dimen.land_zoom_formula_and_result_height_min);
                rotation = screenLayoutMode > 0 ? landZoomDrawerPaddingBottom - screenLayoutMode : landZoomDrawerPaddingBottom;
                setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(), rotation);
                limitHeight = 0;
                break;

            default:
                toolbarHeight += getResources().getDimensionPixelSize(R.dimen.more_function_margin_top);
                if (screenLayoutMode > 0) {
                    dp = getResources().getDimensionPixelSize(R.dimen.dimens_8dp);
                    setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(), dp);
                }
                limitHeight = getResources().getDimensionPixelSize(R.dimen.calculator_zoom_grid_limit_height);
                if (availableHeightDp >= 520) {
                    if (availableHeightDp < 600) {
                        extraMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_30dp);
                    } else {
                        extraMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_35dp);
                    }
                }
                break;
        }
        // For example, a 2000 px window with 600 formula, 200 toolbar, offset 0 and 90 margin
        // gives 1110, cut to 1000 if that limit is set. The result can be zero or negative.
        availableHeight = availableHeight - calculatorZoomFormulaAndResultHeight - toolbarHeight - screenLayoutMode - extraMargin;
        if (limitHeight > 0 && availableHeight > limitHeight) {
            return limitHeight;
        } else {
            return availableHeight;
        }
    }


    /**
     * Zoom-density devices take calculateAvailableHeight when it is positive; otherwise this falls
     * through to the window-based rules.
     */
    public int getZoomHeight() {
        if (isFoldable) {
            int availableHeight = calculateAvailableHeight();
            if (availableHeight > 0) {
                return availableHeight;
            }
        }
        int baseHeight;
        // Outside portrait full window and pocket studio full screen, type 1 starts from
        // oslo_multi_min_port_height. It subtracts the navigation bar for top-offset windows
        // outside tablet full screen, or 20dp with gesture navigation.
        if (!FeatureFlags.isPortraitFullWindow(getContext()) && !FeatureFlags.isPocketStudioFullScreen(getContext())) {
            int type = FeatureFlags.getWindowLayoutType(getContext());
            if (type == 1) {
                baseHeight = getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_port_height);
                int padding;
                int height;
                if (FeatureFlags.isTopOffsetMultiWindow(getContext()) && !FeatureFlags.isTabletFullScreen()) {
                    padding = FeatureFlags.getNavigationBarHeight();
                    baseHeight -= padding;
                } else if (FeatureFlags.hasGestureNavigationBar()) {
                    baseHeight -= getResources().getDimensionPixelOffset(R.dimen.dimens_20dp);
                }
                int[] screen = FeatureFlags.getWindowSize(getContext());
                if (screen != null && screen.length == 2) {
                    int minScreenHeight = getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height);
                    height = screen[1];
                    // A window shorter than the minimum screen height shrinks the drawer by the
                    // shortfall, floored at the minimum grid height. For example, base 900,
                    // minimum 1200 and window 1100 give 800.
                    if (height < minScreenHeight) {
                        baseHeight -= minScreenHeight - height;
                        if (baseHeight < getContext().getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height_grid)) {
                            baseHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height_grid);
                        }
                    }
                }
                return baseHeight;
            } else if (type == 3) {
                return getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_land_science_height);
            } else if(type == 5) {
                return (int) (FeatureFlags.getWindowHeight(getContext()) * 0.6f);
            }
            // Other types return 0, so onMeasure falls back to the fold or parent height.
            return 0;
        } else {
            if (FeatureFlags.isMaxFoldScreen(getContext())) {
                return getContext().getResources().getDimensionPixelOffset(R.dimen.max_fold_port_calculator_history_height);
            }
            // Uses integer math, so a 2400 px window gives 2400*5/9 = 1333 px.
            return LayoutUtils.getWindowSize(getContext(), true)[1] * 5 / 9;
        }
    }



    @Override
    public void onMeasure(int paramInt1, int paramInt2) {
        int type = FeatureFlags.getWindowLayoutType(getContext());
        // This runs on every measure pass, so on non-zoom tablets in layout type 0 outside
        // portrait layout it replaces whatever the constructors or subclasses set.
        if (!isFoldable && FeatureFlags.isTablet() && type == 0 && !FeatureFlags.isPortraitLayout(getContext())) {
            computeGridHeight(paramInt1, paramInt2);
        }

        int i = MeasureSpec.getSize(paramInt1);
        int j = MeasureSpec.makeMeasureSpec(i, MeasureSpec.EXACTLY);
        i = MeasureSpec.getSize(paramInt2);
        int k = MeasureSpec.makeMeasureSpec(i, MeasureSpec.EXACTLY);

        if (this.drawerHeight > 0) {
            super.onMeasure(j, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.drawerHeight), MeasureSpec.EXACTLY));
        } else {
            if(this.useFoldHeight) {
                super.onMeasure(j, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.foldScreenHeight), MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(j, k);
            }
        }
    }
}
