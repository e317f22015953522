/*
 * Lays out calculator keys in a grid that, on tablets, leaves one empty column slot before a
 * configurable column, and animates the keys into a narrow history keyboard. The constructor picks
 * key sizes, grid height and history-key sizes from the window layout type, then moves the view's
 * padding into the grid padding fields and zeroes the real padding. onMeasure derives the column
 * width, the clamped key size, the row gaps for the open and folded states and the history scale
 * factors. onLayout places keys from those values, and setFoldProgress reads them to translate,
 * scale or fade each key. Measurement must therefore come before layout and folding, and while
 * history is open each layout reapplies the fully folded state.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.oneplus.calculator.R
import com.oneplus.calculator.R.styleable as CalculatorGridAttrs
import app.util.FeatureFlags
import app.util.LayoutUtils
import app.util.LogUtils
import app.util.WindowUtils

internal class CalculatorFlatbedSeparateGrid(context: Context, attrs: AttributeSet?) :
    CalculatorGrid(context, attrs) {

    /**
     * Column index read from the first attribute of the separate-grid styleable, default 0; on
     * tablets every key at or after it is laid out one slot to the right, so with 0 every column
     * shifts.
     */
    private var separatePositionColumn: Int
    /**
     * Row gap in the folded state, recomputed on each onMeasure; setFoldProgress uses its
     * difference from rowGap.
     */
    private var foldedRowGap: Int
    /**
     * Target height of a key in the history keyboard, chosen in init by layout type and divided by
     * the measured key height to give historyScaleY.
     */
    private var historyKeyboardHeight: Int
    /**
     * Target width of a history key, chosen like the height and divided by the measured key width
     * to give historyScaleX.
     */
    private var historyKeyboardWidth: Int
    /**
     * Vertical space between open rows, set by onMeasure; onLayout adds it once per row above a
     * key.
     */
    private var rowGap: Int

    init {
        rowGap = 0
        foldedRowGap = 0
        separatePositionColumn = 0
        historyKeyboardHeight = 0
        historyKeyboardWidth = 0
        val attrsArray = context.obtainStyledAttributes(
            attrs, CalculatorGridAttrs.CalculatorSeparateGrid
        )
        separatePositionColumn = attrsArray.getInt(0, 0)
        attrsArray.recycle()
        // Every branch sets the history-key size; only type 1 and the non-tablet default case also
        // change grid height and key sizes.
        when (FeatureFlags.getWindowLayoutType(context)) {
            1 -> {
                gridHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_port_height)
                // Top-offset multi-window without gesture navigation loses the navigation bar
                // height and gets its own bottom padding, written to the view so the capture at
                // the end of init keeps it.
                if (FeatureFlags.isTopOffsetMultiWindow(context) && !FeatureFlags.isGestureNavigation()) {
                    gridHeight -= FeatureFlags.getNavigationBarHeight()
                    gridPaddingBottom = resources.getDimensionPixelOffset(R.dimen.oslo_smaller_multi_port_bottom_not_gesture_padding)

                    setPadding(
                        paddingStart, paddingTop,
                        paddingEnd, gridPaddingBottom
                    )
                } else if (FeatureFlags.hasGestureNavigationBar()) {
                    gridHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_20dp)
                }
                historyKeyboardHeight =
                    resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_port_history_keyboard_height)
                historyKeyboardWidth =
                    resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_port_history_keyboard_width)
                // The window-size array is read as width then height; a null array or one without
                // exactly two entries leaves the 0.82 scale and default history sizes.
                val padding = FeatureFlags.getWindowSize(context)
                var scala = 0.82f
                padding?.let {
                    if (padding.size != 2) {
                        return@let
                    }
                    val minHeightMin = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height)
                    // A window shorter than the minimum shrinks the grid by the shortfall, floored
                    // at the minimum grid height, and switches to smaller keys: a minimum of 800
                    // px and a window of 700 px take 100 px off gridHeight.
                    if (padding[1] < minHeightMin) {
                        gridHeight -= (minHeightMin - padding[1])
                        if (gridHeight < resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height_grid)) {
                            gridHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height_grid)
                        }
                        scala = 0.7f
                        historyKeyboardHeight = resources.getDimensionPixelOffset(
                            R.dimen.oslo_multi_min_port_history_keyboard_height_lint
                        )
                        historyKeyboardWidth = resources.getDimensionPixelOffset(
                            R.dimen.oslo_multi_min_port_history_keyboard_width_lint
                        )
                    }
                }
                // Keys shrink to 82% of the base size, or to 70% for short windows.
                childHeight = (childHeight * scala).toInt()
                childWidth = (childWidth * scala).toInt()
                fixedGridHeight = gridHeight
            }

            2 -> {
                historyKeyboardHeight =
                    resources.getDimensionPixelOffset(R.dimen.oslo_multi_port_history_keyboard_height)
                historyKeyboardWidth =
                    resources.getDimensionPixelOffset(R.dimen.oslo_multi_port_history_keyboard_width)
            }

            else -> {
                // Tablets keep the base key sizes and the inherited grid height; other devices fit
                // keys to the window here.
                if (!FeatureFlags.isTabletDevice()) {
                    rowSpace = resources.getDimensionPixelOffset(R.dimen.grid_space_land)
                    var sW = LayoutUtils.getWindowSize(context, true)
                    // Grid height is the window height minus the status bar, the formula and
                    // result area, and the keyboard bottom padding.
                    gridHeight = (sW[1] - FeatureFlags.getStatusBarHeight() - context.resources
                        .getDimensionPixelSize(R.dimen.display_formula_and_result_height)
                            - context.resources
                        .getDimensionPixelSize(R.dimen.land_keyboard_paddingBottom))

                    var gridChildWidth =
                        resources.getDimensionPixelOffset(R.dimen.land_keyboard_child_width)
                    val gridChildHeight =
                        resources.getDimensionPixelOffset(R.dimen.land_keyboard_child_height)
                    val gridPaddingLeft = resources.getDimensionPixelOffset(R.dimen.dimens_32dp)
                    var gridPaddingRight = resources.getDimensionPixelOffset(R.dimen.dimens_32dp)
                    // Without gesture navigation, keys target a 90dp width and the right padding
                    // is dropped.
                    if (!FeatureFlags.isGestureNavigation()) {
                        gridChildWidth = resources.getDimensionPixelOffset(R.dimen.dimens_90dp)
                        gridPaddingRight = 0
                    }
                    // Bottom padding is removed only when gesture navigation is on and a gesture
                    // bar with nonzero height is present.
                    gridPaddingBottom = if (
                        WindowUtils.isGestureNavigation(context) &&
                        WindowUtils.getNavigationBarHeight(context) > 0 &&
                        WindowUtils.hasGestureNavigationBar(context)
                    ) {
                        0
                    } else {
                        resources.getDimensionPixelSize(R.dimen.land_keyboard_paddingBottom)
                    }
                    setPadding(
                        gridPaddingLeft,
                        paddingTop,
                        gridPaddingRight,
                        gridPaddingBottom
                    )
                    // Space available per column and per row, assuming five rows separated by four
                    // rowSpace gaps.
                    val width = (sW[0] - gridPaddingLeft - gridPaddingRight -
                            columnSpace * (columnCount - 1)) / columnCount
                    val height = (gridHeight - gridPaddingTop - gridPaddingBottom -
                            rowSpace * 4) / 5
                    // Scale factors only shrink: 150 px available for a 180 px key gives 0.833 and
                    // a 150 px key, while more room keeps a factor of 1.
                    val widthScala = if (width < gridChildWidth) {
                        width * 1f / gridChildWidth
                    } else {
                        1F
                    }
                    val heightScala = if (height < gridChildHeight) {
                        height * 1f / gridChildHeight
                    } else {
                        1F
                    }
                    childHeight = (gridChildHeight * heightScala).toInt()
                    childWidth = (gridChildWidth * widthScala).toInt()
                    // Keys whose width exceeds their height by less than 10dp, including keys
                    // narrower than tall, become squares sized by the height: 150 by 145 becomes
                    // 145 by 145 with the square style.
                    if (childWidth - childHeight < resources.getDimensionPixelOffset(R.dimen.dimens_10dp)) {
                        childWidth = childHeight
                        childStyle = squareChildStyle
                    }
                }
                historyKeyboardHeight =
                    resources.getDimensionPixelOffset(R.dimen.fold_history_keyboard_height)
                historyKeyboardWidth =
                    resources.getDimensionPixelOffset(R.dimen.fold_history_keyboard_width)
            }
        }
        // Captures the resulting padding into the grid fields, which onMeasure and onLayout add by
        // hand, then clears the view's own padding.
        gridPaddingTop = paddingTop
        gridPaddingStart = paddingStart
        gridPaddingBottom = paddingBottom
        gridPaddingEnd = paddingEnd
        setPadding(0, 0, 0, 0)
    }

    /**
     * Moves keys linearly between the open grid at progress 0 and the folded history keyboard at
     * 1. Scale runs from 1 to the historyScaleX/Y set in onMeasure; keyboardTranslationY is the
     * height each key loses and boardTranslationY the change in row gap.
     */
    override fun setFoldProgress(progress: Float) {
        val startScaleX = WindowUtils.lerp(progress, 1f, historyScaleX)
        val startScaleY = WindowUtils.lerp(progress, 1f, historyScaleY)
        val keyboardTranslationY = measureChildHeight - historyKeyboardHeight
        val boardTranslationY = rowGap - foldedRowGap
        val keyboardTranslationX = (measureChildWidth - historyKeyboardWidth) / 2f
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != null && child.visibility == View.VISIBLE &&
                child.getLayoutParams() is LayoutParams
            ) {
                val lp = child.layoutParams as LayoutParams
                // The second-to-last key of the top row slides one column right plus half the
                // width difference, and rises by half the height difference.
                if (lp.row == 0 && lp.column == columnCount - 2) {
                    child.translationX = (columnWidth + columnSpace + keyboardTranslationX) * progress
                    child.translationY = -keyboardTranslationY / 2 * progress
                    scaleChild(child, startScaleX, startScaleY)
                } else if (lp.column == columnCount - 1) {
                    child.translationY =
                        ((keyboardTranslationY + boardTranslationY) *
                                (rowCount - 1 - lp.row) + keyboardTranslationY / 2) * progress
                    child.translationX = keyboardTranslationX * progress
                    scaleChild(child, startScaleX, startScaleY)
                } else {
                    child.alpha = 1 - progress
                }
            }
        }
    }

    /**
     * Layout
     * @param changed boolean
     * @param l Int
     * @param t Int
     * @param r Int
     * @param b Int
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Centres each key in its column using the measured key width, which never exceeds the
        // column.
        val leftOffset = (columnWidth - measureChildWidth) / 2
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)

            // Children without this grid's LayoutParams, or with an unset row or column, are not
            // laid out.
            if (child.layoutParams !is LayoutParams) {
                continue
            }

            val lp = child.layoutParams as LayoutParams

            if (lp.row == Int.MIN_VALUE) {
                continue
            }

            if (lp.column == Int.MIN_VALUE) {
                continue
            }

            // Columns from the separate position onwards are shifted by one slot
            if (lp.column >= separatePositionColumn && FeatureFlags.isTabletDevice()) {
                // The shift applies only on tablets, matching onMeasure, which reserves the extra
                // slot's width only there.
                child.layout(
                    gridPaddingStart + lp.column.plus(1) * (columnWidth + columnSpace) + leftOffset,
                    gridPaddingTop + lp.row * measureChildHeight + lp.row * rowGap,
                    gridPaddingStart + lp.column.plus(1) * (columnWidth + columnSpace) + leftOffset + measureChildWidth,
                    gridPaddingTop + lp.row.plus(1) * measureChildHeight + lp.row * rowGap
                )
            } else {
                // Each row starts measureChildHeight plus rowGap below the one before it.
                child.layout(
                    gridPaddingStart + lp.column * (columnWidth + columnSpace) + leftOffset,
                    gridPaddingTop + lp.row * measureChildHeight + lp.row * rowGap,
                    gridPaddingStart + lp.column * (columnWidth + columnSpace) + leftOffset + measureChildWidth,
                    gridPaddingTop + lp.row.plus(1) * measureChildHeight + lp.row * rowGap
                )
            }
        }
        // With history open, the fold is reapplied at full progress so its translations and scales
        // follow the new measurements.
        if (openHistory) {
            setFoldProgress(1f)
        }
    }

    /**
     * Measure
     * @param widthMeasureSpec Int
     * @param heightMeasureSpec Int
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        LogUtils.debug("CalculatorUnFoldGrid","mSeparatePositionColumn ="+ separatePositionColumn)
        // With a 1000 px width, no padding, four columns and 10 px spacing, columns come out at
        // 192 px on a tablet (five slots) and 242 px elsewhere.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // Tablets and grids without a height from init take the spec height; otherwise the height
        // chosen in init wins.
        val heightSize = if (gridHeight == 0 || FeatureFlags.isTabletDevice()) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            gridHeight
        }
        // One extra column slot separates the two key groups
        columnWidth = if (FeatureFlags.isTabletDevice()) {
            (widthSize - gridPaddingStart - gridPaddingEnd - columnCount * columnSpace) / (columnCount + 1)
        } else {
            (widthSize - gridPaddingStart - gridPaddingEnd - columnSpace * (columnCount - 1)) / columnCount
        }
        measureChildWidth = childWidth
        measureChildHeight = childHeight
        // A key wider than its column is narrowed to it; its height follows only when the key was
        // square, which keeps it square.
        if (columnWidth < childWidth) {
            if (measureChildHeight == childWidth) {
                measureChildHeight = columnWidth
            }
            measureChildWidth = columnWidth
        }
        // Vertical space left after all key rows is split evenly across the rowCount - 1 gaps.
        rowGap = (heightSize - gridPaddingTop - gridPaddingBottom - measureChildHeight * rowCount) / (rowCount - 1)
        LogUtils.debug("CalculatorUnFoldGrid","mMeasureChildWidth =" + measureChildWidth +", mMeasureChildHeight =" +measureChildHeight)
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureChildHeight, MeasureSpec.EXACTLY)
            child.measure(MeasureSpec.makeMeasureSpec(measureChildWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
        }
        // The folded gap divides what remains after rowCount + 1 history-key heights by rowCount.
        foldedRowGap = (heightSize - gridPaddingTop - gridPaddingBottom - historyKeyboardHeight *
                (rowCount + 1)) / rowCount
        // Ratios of history-key size to measured key size, which setFoldProgress uses as the
        // full-fold scale.
        historyScaleX = historyKeyboardWidth * 1f / measureChildWidth
        historyScaleY = historyKeyboardHeight * 1f / measureChildHeight
        setMeasuredDimension(widthSize, heightSize)
    }

    companion object
}
