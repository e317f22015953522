/*
 * Portrait drawer layout that replaces the height WrapperDrawerLayout's constructor derived with
 * one chosen from the window layout type, the window height in dp and device flags. Each
 * constructor calls getPortHeight after super, so drawerHeight ends up holding the portrait value.
 * onMeasure passes the parent's width as an exact size, and also drawerHeight as an exact height
 * when it is positive. It delegates to WrapperDrawerLayout.onMeasure, which can still recompute
 * drawerHeight from the grid before measuring.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.oneplus.calculator.R;

import app.util.DensityUtils;
import app.util.LogUtils;
import app.util.FeatureFlags;
import app.util.LayoutUtils;
import app.util.WindowUtils;

public class PortWrapperDrawerLayout extends WrapperDrawerLayout {
    public PortWrapperDrawerLayout(Context paramContext) {
        super(paramContext);
        getPortHeight();
        LogUtils.debug("PortWrapperDrawerLayout", "mHeight = " + this.drawerHeight);
    }

    public PortWrapperDrawerLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        getPortHeight();
        LogUtils.debug("PortWrapperDrawerLayout", "2mHeight = " + this.drawerHeight);
    }

    public PortWrapperDrawerLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        getPortHeight();
        LogUtils.debug("PortWrapperDrawerLayout", "3mHeight = " + this.drawerHeight);
    }

    /**
     * windows holds the window width and height in px, value is the window layout type, and height
     * is the window height in dp. Compact windows get 60% of the height, windows under 480 dp get
     * about half with per-type trims, and all others get 55%. For example, a 1000 px, 450 dp
     * window of type 6 outside tablet full screen gets 500 px minus 8dp, then the step below.
     */
    public final void computePortHeight(int[] windows, int value, int height) {
        if (LayoutUtils.isCompactSize(getContext(), windows)) {
            this.drawerHeight = ((int)(0.6F * windows[1]));
            if ((value == 7) && (!FeatureFlags.isTabletFullScreen())) {
                this.drawerHeight -= getResources().getDimensionPixelSize(R.dimen.dimens_20dp);
            }
        } else if (height < 480) {
            if(value == 7) {
                if (FeatureFlags.isTabletFullScreen()) {
                    this.drawerHeight = ((int)((windows[1] - FeatureFlags.getNavigationBarHeight()) * 0.5F));
                } else {
                    this.drawerHeight = (((int)((windows[1] - FeatureFlags.getNavigationBarHeight()) * 0.5F)) - getResources().getDimensionPixelSize(R.dimen.dimens_8dp));
                }
            } else if ((value == 8) && ((FeatureFlags.getDeviceFoldState() != 0) || (!FeatureFlags.isFoldDevice()))) {
                this.drawerHeight = ((int)((windows[1] - getResources().getDimensionPixelOffset(R.dimen.multi_min_fold_port_top_padding)) * 0.5F));
            } else if ((value == 6) && (!FeatureFlags.isTabletFullScreen())) {
                this.drawerHeight = ((int)(windows[1] * 0.5F - getResources().getDimensionPixelSize(R.dimen.dimens_8dp)));
            } else {
                this.drawerHeight = ((int)(windows[1] * 0.5F));
            }
        } else {
            this.drawerHeight = ((int)(windows[1] * 0.55F));
        }
        // This runs after every branch, so type 6 loses the bottom padding even in compact
        // windows.
        if (value == 6) {
            this.drawerHeight -= getResources().getDimensionPixelOffset(R.dimen.multi_port_padding_bottom);
        }
    }

    /**
     * Cells are square. The window width less both side paddings is split over normalColumns with
     * space-wide gaps, then normalRows cells plus their gaps give the height. For example, 1000 px
     * left, 20 px space and 4 columns give 235 px cells and 235*5 + 20*4 = 1255 px.
     */
    public int getNormalHeight()
    {
        int space = getResources().getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical);
        int keyBoardHorizontal = getResources().getDimensionPixelOffset(R.dimen.input_port_start_end_padding);
        int paddingEnd = getResources().getDimensionPixelOffset(R.dimen.input_port_start_end_padding);
        getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom);
        int grid_screen_width = View.MeasureSpec.getSize(WindowUtils.getWindowSize(getContext())[0]);
        grid_screen_width = grid_screen_width - keyBoardHorizontal - paddingEnd;
        int grid_width = (grid_screen_width - (normalColumns - 1) * space) / normalColumns;
        return grid_width * normalRows + space * (normalRows - 1);
    }

    /**
     * Type 3 uses a fixed dimen, and windows up to 600 dp high go to computePortHeight. Taller
     * windows get the science grid height for type 0, or for type 5 narrower than 360 dp;
     * otherwise they get 60% of the height. Type 5 outside tablet full screen then loses the
     * navigation bar height.
     */
    public final void getPortHeight()
    {
        int docSize = FeatureFlags.getWindowLayoutType(getContext());
        if (docSize != 3)
        {
            Context localContext = getContext();
            int[] windowsSize = LayoutUtils.getWindowSize(localContext, false);
            int heightDp = DensityUtils.pxToDp(getContext(), windowsSize[1]);
            if (heightDp <= 600) {
                computePortHeight(windowsSize, docSize, heightDp);
            } else {
                int isMinSizeScience;
                if ((docSize == 5) && (DensityUtils.pxToDp(getContext(), windowsSize[0]) < 360)) {
                    isMinSizeScience = 1;
                } else {
                    isMinSizeScience = 0;
                }
                if ((docSize == 0) || (isMinSizeScience != 0)) {
                    this.drawerHeight = getScienceHeight();
                } else {
                    this.drawerHeight = ((int)(windowsSize[1] * 0.6F));
                }
                if ((docSize == 5) && (!FeatureFlags.isTabletFullScreen())) {
                    this.drawerHeight -= FeatureFlags.getNavigationBarHeight();
                }
            }
        } else {
            this.drawerHeight = getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_land_science_height);
        }
    }

    /**
     * Uses the same square-cell method as getNormalHeight over scienceColumns and scienceRows,
     * with grid_padding_h on both sides, then adds the keyboard's top and bottom padding.
     */
    public int getScienceHeight() {
        int space = getResources().getDimensionPixelOffset(R.dimen.port_science_vertical_space);
        int horSpace = getResources().getDimensionPixelOffset(R.dimen.port_science_horizontal_space);
        int startPadding = getResources().getDimensionPixelOffset(R.dimen.grid_padding_h);
        int endPadding = getResources().getDimensionPixelOffset(R.dimen.grid_padding_h);
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom);
        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_top);
        if (FeatureFlags.isTabletFullScreen()) {
            paddingBottom = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom);
        }
        int[] paddingarray = FeatureFlags.getWindowSize(getContext());
        int grid_screen_width = MeasureSpec.getSize(paddingarray[0]);
        LogUtils.debug("mojiao", "width == " + grid_screen_width + "     screenInfo[0] = " + paddingarray[0]);
        int grid_width = grid_screen_width - startPadding - endPadding - (scienceColumns - 1) * horSpace;
        grid_width /= scienceColumns;
        return grid_width * scienceRows + space * (scienceRows - 1) + paddingBottom + paddingTop;
    }

    @Override
    public void onMeasure(int paramInt1, int paramInt2) {
        int i = MeasureSpec.getSize(paramInt1);
        int j = MeasureSpec.makeMeasureSpec(i, MeasureSpec.EXACTLY);
        i = MeasureSpec.getSize(paramInt2);
        int k = MeasureSpec.makeMeasureSpec(i, MeasureSpec.EXACTLY);

        // Zero or negative means no height was chosen, so the parent's height is used as an exact
        // size.
        if (this.drawerHeight > 0) {
            super.onMeasure(j, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.drawerHeight), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(j, k);
        }
    }
}
