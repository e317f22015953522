/*
 * Keys sit on a fixed grid and use CalculatorGrid's styleable attributes and LayoutParams, so a
 * key names its cell here the same way it does on the main keypad. onMeasure takes the size the
 * parent offers and works out a single cell size, and onLayout reuses it to place each child.
 * Measure must run before layout, because cellWidth and cellHeight are set only in onMeasure.
 */
package com.android.calculator2.floatwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.calculator2.ui.widget.CalculatorGrid;
import com.oneplus.calculator.R;

/**
 * The floating calculator's keypad. Its rowCount x columnCount cells share the grid's whole size,
 * less its padding and a dimens_6dp gap between cells, so the keys grow and shrink with the
 * window. Each key fills the cell that its layout_row and layout_column give; a key without both
 * is not placed.
 */
public class FloatGrid extends FrameLayout {
    private final int rowCount;
    private final int columnCount;
    private final int space;
    private int cellWidth;
    private int cellHeight;

    public FloatGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalculatorGrid);
        // When the XML leaves out rowCount or columnCount, the normal keypad's counts are used.
        rowCount = a.getInt(R.styleable.CalculatorGrid_rowCount, CalculatorGrid.NORMAL_ROWS);
        columnCount = a.getInt(R.styleable.CalculatorGrid_columnCount, CalculatorGrid.NORMAL_COLUMNS);
        a.recycle();
        space = getResources().getDimensionPixelSize(R.dimen.dimens_6dp);
    }

    /**
     * Together with the next two overrides, this makes every child carry
     * CalculatorGrid.LayoutParams, so the cast in onLayout holds; other params fail
     * checkLayoutParams and are converted here.
     */
    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CalculatorGrid.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CalculatorGrid.LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CalculatorGrid.LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are taken as given, whatever the spec mode, so the grid always fills what it
        // is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Example: width 400, no padding, space 6 and 4 columns give (400 - 18) / 4 = 95 after
        // integer division. Math.max keeps a tiny size from producing a negative cell.
        cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()
                - space * (columnCount - 1)) / columnCount);
        cellHeight = Math.max(0, (height - getPaddingTop() - getPaddingBottom()
                - space * (rowCount - 1)) / rowCount);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CalculatorGrid.LayoutParams lp = (CalculatorGrid.LayoutParams) child.getLayoutParams();
            if (lp.row == Integer.MIN_VALUE || lp.column == Integer.MIN_VALUE) {
                continue;
            }
            // With cellWidth 95 and space 6, column 2 starts at 2 * 101 = 202 plus the left
            // padding.
            int x = getPaddingLeft() + lp.column * (cellWidth + space);
            int y = getPaddingTop() + lp.row * (cellHeight + space);
            child.layout(x, y, x + cellWidth, y + cellHeight);
        }
    }
}
