/*
 * Drawer layout whose zoom height uses cells 0.62 as tall as they are wide. WrapperDrawerLayout's
 * constructors call this override to set drawerHeight.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.oneplus.calculator.R;

import app.util.FeatureFlags;

public class TableWrapperDrawerLayout extends WrapperDrawerLayout {

    public int tableHeight = 0;

    public TableWrapperDrawerLayout(Context context) {
        super(context);
    }

    public TableWrapperDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableWrapperDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The width less the land formula paddings is split over normalColumns; 1000 px left, 20 px
     * space and 4 columns give 235 px cells and 145 px rows. The total adds normalRows rows, the
     * gaps, the keyboard's top and bottom padding and oslo_multi_display_move_bottom. This runs
     * from the superclass constructor, before this class's field initializer sets tableHeight.
     */
    @Override
    public int getZoomHeight() {
        int space = getResources().getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical);
        int keyBoardHorizontal = getResources().getDimensionPixelOffset(R.dimen.formula_padding_start_land);
        int paddingEnd = getResources().getDimensionPixelOffset(R.dimen.formula_padding_end_land);
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom);
        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_top);
        int grid_screen_width = MeasureSpec.getSize(FeatureFlags.getWindowSize(getContext())[0]);
        int grid_width = grid_screen_width - keyBoardHorizontal - paddingEnd;
        grid_width = (grid_width - (normalColumns - 1) * space) / normalColumns;
        int equalTaxesHeight = (int) (grid_width * 0.62D);
        int moveTop = getResources().getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom);
        int totalHeight = normalRows * equalTaxesHeight + (normalRows - 1) * space + paddingBottom + paddingTop + moveTop;
        return totalHeight;
    }

    @Override
    public void onMeasure(int paramInt1, int paramInt2) {
        int i = MeasureSpec.getSize(paramInt1);
        int j = MeasureSpec.makeMeasureSpec(i, MeasureSpec.EXACTLY);
        i = MeasureSpec.getSize(paramInt2);
        int k = MeasureSpec.makeMeasureSpec(i, MeasureSpec.EXACTLY);

        // With no tableHeight, exact parent-size specs go to WrapperDrawerLayout.onMeasure, which
        // applies drawerHeight when it is positive.
        if(tableHeight > 0) {
            super.onMeasure(paramInt1, tableHeight);
        } else {
            super.onMeasure(j, k);
        }
    }
}
