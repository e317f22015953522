/*
 * Lays out calculator keys in a fixed grid sized for a foldable window and moves, scales and fades
 * them between their cells and offset poses. The constructor picks square science cells or
 * standard cells and precomputes every target size and offset. onMeasure then sizes each child to
 * one cell, and onLayout places children by row and column, using padding that is saved aside and
 * zeroed. animateOpen and animateClose run one of two lazily built animators whose frames call
 * applyOpenTransition or applyClosedTransition, chosen by openHistory; both also drive
 * tableController. setFoldProgress instead interpolates children between those transitions' end
 * poses, and onLayout reapplies it at 1 while openHistory is set and nothing animates.
 */
package com.android.calculator2.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator

import com.oneplus.calculator.R

import com.oneplus.calculator.R.styleable as CalculatorGridAttrs

import app.util.FeatureFlags
import app.util.LayoutUtils
import app.util.WindowUtils

/**
 * The pixel sizes below are computed in the constructor by the layout methods and only read by the
 * transition methods; tableOpen and the inherited openHistory select which poses those methods
 * produce.
 */
class CalculatorFoldSeparateGrid(context: Context, attrs: AttributeSet?) : CalculatorGrid(context, attrs) {
    /**
     * Row gap used by onLayout. The standard layout sets compactGap equal to it, while the science
     * layout derives compactGap from leftover height; gap - compactGap is the extra vertical shift
     * per row in the open transition.
     */
    var gap: Int = 0
    var compactGap: Int = 0

    /**
     * Cell widths shrink toward this value in the open transition and setFoldProgress, since the
     * size reduction passed for scaling is measuredCellWidth minus it, scaled by progress.
     */
    var historyChildHeight: Int = 0
    /**
     * The standard layout fits rowCount + 1 of these into the grid height with 12dp between them;
     * the science layout reads it from a dimension.
     */
    var tableChildHeight: Int = 0
    var childWidth: Int = 0
    /**
     * Cell height the closed transition works toward; measuredCellHeight - rowHeight is the
     * per-row offset and size reduction used there.
     */
    var rowHeight: Int = 0

    var historyHeight: Int = 0
    /**
     * Per-row share of the available height once the table opens, split into rowCount + 1 parts by
     * the layout methods.
     */
    var keyboardOffsetY: Int = 0

    /**
     * Set from the argument of animateOpen or animateClose; selects the branches in
     * setFoldProgress, computeEdgeOffset, updateKeyboardTransition and applyChildTranslation.
     */
    var tableOpen: Boolean = false
    private var foldProgress: Float = 0f
    /**
     * Created on first access through mStopTableAnimator; onLayout reads both animators only when
     * openHistory is true.
     */
    private val stopTableAnimatorLazy: Lazy<ValueAnimator> = lazy {
        createTableAnimator(false)
    }
    private val startTableAnimatorLazy: Lazy<ValueAnimator> = lazy {
        createTableAnimator(true)
    }
    /**
     * Read from attribute index 0 of the CalculatorSeparateGrid styleable, defaulting to 0.
     */
    var foldMode: Int = 0

    /**
     * Index 0 is used as the window width and index 1 as its height throughout.
     */
    val screenSize: IntArray

    /**
     * Computed once here; the layout methods call computeAvailableHeight again rather than reading
     * this field.
     */
    var availableHeight = 0
    var minChildSize = 0
    var childOffsetY = 0
    var portChildOffsetY = 0
    /**
     * Extra downward shift of the whole grid, scaled by progress, in both transitions.
     */
    var scrollBottom = 0

    /**
     * Order matters: childOffsetY and portChildOffsetY are set before either layout method because
     * both read them, and gridHeight is set before the layout call because the standard layout
     * divides it into rows.
     */
    init {
        val ta = context.
            obtainStyledAttributes(
                attrs,
                CalculatorGridAttrs.CalculatorSeparateGrid
            )
        foldMode = ta.getInt(0, 0)
        ta.recycle()
        screenSize = LayoutUtils.getWindowSize(context, true)
        availableHeight = computeAvailableHeight(screenSize)
        minChildSize = resources.getDimensionPixelOffset(R.dimen.fold_child_min_size)
        childOffsetY = resources.getDimensionPixelOffset(R.dimen.fold_port_table_child_offset_y)
        portChildOffsetY = resources.getDimensionPixelOffset(R.dimen.fold_port_table_child_offset_y)
        // Paddings are saved before getScienceHeight because it subtracts them; getScienceHeight
        // also writes itemWidth, which layoutScienceGrid copies into itemHeight.
        if (WindowUtils.isMaxFoldScreen(context)) {
            savedPaddingTop = paddingTop
            savedPaddingStart = paddingStart
            savedPaddingEnd = paddingEnd
            savedPaddingBottom = paddingBottom
            gridHeight = getScienceHeight()
            layoutScienceGrid(screenSize)
        } else {
            // Standard windows take five ninths of the height, e.g. 2160 px gives 1200 px.
            gridHeight = screenSize[1] * 5 / 9
            layoutStandardGrid(screenSize)
        }

        if (FeatureFlags.isGestureNavigation()) {
            scrollBottom = resources.getDimensionPixelOffset(R.dimen.table_scroll_bottom)
        } else {
            scrollBottom = resources.getDimensionPixelOffset(R.dimen.nav_table_scroll_bottom)
        }
    }

    /**
     * Both animators last 350 ms with the same curve and differ only in direction. Each frame
     * reads openHistory anew, so a change of openHistory mid-animation switches the transition
     * that frame applies.
     */
    private fun createTableAnimator(isOpen: Boolean): ValueAnimator {
        if (isOpen) {
            val openTableAnimator = ValueAnimator.ofFloat(0f, 1f)
            openTableAnimator.duration = 350
            openTableAnimator.interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            openTableAnimator.addUpdateListener { animation ->
                val progress = animation.animatedValue as Float
                if (openHistory) {
                    applyOpenTransition(progress)
                } else {
                    applyClosedTransition(progress)
                }
            }
            return openTableAnimator
        } else {
            val closeTableAnimator = ValueAnimator.ofFloat(1f, 0f)
            closeTableAnimator.duration = 350
            closeTableAnimator.interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            closeTableAnimator.addUpdateListener { animation ->
                val progress = animation.animatedValue as Float
                if (openHistory) {
                    applyOpenTransition(progress)
                } else {
                    applyClosedTransition(progress)
                }
            }
            return closeTableAnimator
        }
    }

    private val mStartTableAnimator: ValueAnimator
        get() = startTableAnimatorLazy.value

    private val mStopTableAnimator: ValueAnimator
        get() = stopTableAnimatorLazy.value

    /**
     * Cell width is the window width less start/end padding and columnCount - 1 spacings, split
     * evenly; the height stacks rowCount square cells with that spacing between rows. Example:
     * width 1800, no padding, spacing 30, 4 columns give itemWidth 427 after integer division, and
     * 5 rows give 4 * 30 + 5 * 427 = 2255.
     */
    private fun getScienceHeight(): Int {
        val calculatorZoomGridHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        itemWidth = (View.MeasureSpec.getSize(WindowUtils.getWindowSize(context)[0]) - savedPaddingStart - savedPaddingEnd - (columnCount - 1) * calculatorZoomGridHorizontalSpacing) / columnCount
        return savedPaddingBottom + savedPaddingTop + calculatorZoomGridHorizontalSpacing * (rowCount - 1) + itemWidth * rowCount
    }

    /**
     * Progress 0 leaves children in their cells and 1 gives the full offset. All children are
     * moved, whatever their visibility. Rows nearer the top move down more because the per-row
     * shift is multiplied by rowCount - 1 - row. Example: rowCount 5, height difference 40,
     * portChildOffsetY 10, progress 1: row 0 moves 50 * 4 - 20 = 180 px and the bottom row moves
     * -20 px.
     */
    private fun applyClosedTransition(progress: Float) {
        val visibleKeyboardHeight = measuredCellHeight - rowHeight
        val alphaHeight = (visibleKeyboardHeight * progress).toInt()

        val visibleKeyboardWidth = measuredCellWidth - childWidth
        val alphaWidth = (visibleKeyboardWidth * progress).toInt()

        val translationY = visibleKeyboardHeight.toFloat()
        val translationX = visibleKeyboardWidth.toFloat() / 2.0F
        tableController.setProgress(progress)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != null && child.layoutParams is CalculatorGrid.LayoutParams) {
                val grid = child.layoutParams as CalculatorGrid.LayoutParams
                child.translationY = (portChildOffsetY + translationY) * (rowCount - 1 - grid.row) * progress - translationY / 2.0f * progress
                child.translationX = translationX * progress
                applyChildScale(child, alphaWidth,alphaHeight)
            }
        }
        // The grid itself also moves down by scrollBottom plus half the height difference, so
        // child offsets add to a shifted parent.
        this.translationY = (scrollBottom * progress) + (translationY / 2.0f * progress)
    }

    /**
     * Only visible children are touched. Only the row-0 child in the second-to-last column and the
     * last-column children are moved and scaled; every other visible child only has its alpha set
     * from openHistory.
     */
    private fun applyOpenTransition(progress: Float) {
        val visibleKeyboardHeight = measuredCellHeight - tableChildHeight
        val visibleKeyboardOffsetY = tableChildHeight - keyboardOffsetY
        val visibleGapHeight = gap - compactGap
        val visibleKeyboardWidth = measuredCellWidth - historyChildHeight
        val halfKeyboardWidth = visibleKeyboardWidth / 2.0F
        // The height reduction passed for scaling starts at measuredCellHeight - tableChildHeight
        // and grows by tableChildHeight - keyboardOffsetY at progress 1.
        val visibleKeyboardHeightSp = (visibleKeyboardHeight + visibleKeyboardOffsetY * progress).toInt()
        val visibleKeyboardWidthSp = (((historyChildHeight - historyHeight) * progress)
                + (measuredCellWidth - historyChildHeight)).toInt()
        // Each of rowCount rows adds its offset difference plus childOffsetY; the row-0 child uses
        // this total directly.
        val rowsOffsetY = (visibleKeyboardOffsetY + childOffsetY) * rowCount.toFloat() * progress
        val keyboardOffset = (visibleKeyboardOffsetY / 2.0F + scrollBottom) * progress

        // At progress 1 this equals the offset updateKeyboardTransition gives tableController for
        // the open table.
        val translationY = keyboardOffset + rowsOffsetY + (((measuredCellHeight - rowHeight).toFloat() / 2.0F) * progress)
        tableController.setOffsetY(translationY)
        tableController.setProgress(progress)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != null && child.visibility == View.VISIBLE && child.layoutParams is CalculatorGrid.LayoutParams) {
                val grid = child.layoutParams as CalculatorGrid.LayoutParams
                // This child shifts right by one column plus spacing, plus half the width
                // reduction.
                if (grid.row == 0 && grid.column == columnCount - 2) {
                    child.translationX = (columnWidth + columnSpacing) + halfKeyboardWidth
                    child.translationY = rowsOffsetY - (visibleKeyboardHeight / 2.0f) - (childOffsetY.toFloat() / 2.0f * progress)
                    applyChildScale(child, visibleKeyboardWidthSp,visibleKeyboardHeightSp)
                } else if (grid.column == columnCount - 1) {
                    // Lower row indices get larger multipliers, so last-column keys spread
                    // downward by row, and visibleGapHeight adds the extra gap per row.
                    child.translationY = (visibleKeyboardHeight + visibleGapHeight) * (rowCount - grid.row).toFloat() - (visibleKeyboardHeight / 2.0f) - (visibleGapHeight / 2.0f) + ((visibleKeyboardOffsetY + childOffsetY) * (rowCount - 1 - grid.row).toFloat() * progress - (childOffsetY.toFloat() / 2.0f))
                    child.translationX = halfKeyboardWidth
                    applyChildScale(child, visibleKeyboardWidthSp,visibleKeyboardHeightSp)
                } else {
                    if (openHistory) {
                        child.alpha = 0.0f
                    } else {
                        child.alpha = 1.0f
                    }
                }
            }
        }
        this.translationY = (scrollBottom * progress) + ((measuredCellHeight - rowHeight).toFloat() / 2.0F * progress)
    }

    /**
     * A running close animation is ended first, which jumps it to its final value, and the open
     * animation then starts from 0. If opening is already running, the call only updates
     * tableOpen.
     */
    override fun animateOpen(isOpen: Boolean) {
        tableOpen = isOpen
        if (mStopTableAnimator.isRunning) {
            mStopTableAnimator.end()
        } else if (mStartTableAnimator.isRunning) {
            return
        }
        mStartTableAnimator.start()
    }

    /**
     * Snaps tableController to its open or zero state, then poses every visible child for the
     * given progress. With tableOpen, both moved groups interpolate linearly from the pose
     * applyClosedTransition reaches at progress 1 (here progress 0) to the pose
     * applyOpenTransition reaches at progress 1 (here progress 1). Without tableOpen they slide
     * from their cells by amounts proportional to progress.
     */
    override fun setFoldProgress(progress: Float) {
        foldProgress = progress
        val visibleKeyboardWidthSourceDef = itemWidth - historyChildHeight
        val visibleKeyboardHeightSource = measuredCellHeight - tableChildHeight
        val visibleGapSource = gap - compactGap
        val visibleKeyboardWidthSource = measuredCellWidth - historyChildHeight
        val visibleKeyboardHeight = measuredCellHeight - rowHeight
        val visibleKeyboardWidth = measuredCellWidth - this.childWidth
        val visibleKeyboardHeightSp =  tableChildHeight - keyboardOffsetY
        updateKeyboardTransition()
        val visibleKeyboardWidthProgress = computeEdgeOffset(progress, true)
        val visibleKeyboardHeightProgress = computeEdgeOffset(progress, false)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Visibility 0 is View.VISIBLE, so invisible and gone children keep their current
            // pose.
            if (child != null && child.visibility == 0 && child.layoutParams is CalculatorGrid.LayoutParams) {
                val grid = child.layoutParams as CalculatorGrid.LayoutParams
                if (grid.row == 0 && grid.column == columnCount - 2) {
                    if (tableOpen) {
                        val translationYEnd = (visibleKeyboardHeightSp + childOffsetY) * rowCount.toFloat() - (visibleKeyboardHeightSource.toFloat() / 2.0f) - (childOffsetY.toFloat() / 2.0f)
                        val translationYStart = (portChildOffsetY + visibleKeyboardHeight).toFloat() * (rowCount - 1 - grid.row).toFloat() - (visibleKeyboardHeight.toFloat() / 2.0f)
                        val translationXStart = visibleKeyboardWidthSource.toFloat() / 2.0f + columnWidth.toFloat() + columnSpacing.toFloat()
                        child.translationY = translationYStart - (translationYStart - translationYEnd) * progress
                        child.translationX = (visibleKeyboardWidth.toFloat() / 2.0f) - ((visibleKeyboardWidth.toFloat() / 2.0f) - translationXStart) * progress
                    } else {
                        child.translationX = (itemWidth + columnSpacing + visibleKeyboardWidthSourceDef).toFloat() * progress
                        child.translationY = 0.0f
                    }
                    applyChildScale(child, visibleKeyboardHeightProgress,visibleKeyboardWidthProgress)
                } else if (grid.column == columnCount - 1) {
                    if (tableOpen) {
                        val translationYEnd = (visibleKeyboardHeightSource + visibleGapSource) * (rowCount - grid.row).toFloat() - (visibleKeyboardHeightSource.toFloat() / 2.0f) - (visibleGapSource / 2.0f) + ((visibleKeyboardHeightSp + childOffsetY) * (rowCount - 1 - grid.row).toFloat() - (childOffsetY.toFloat() / 2.0f))
                        val translationYStart = (portChildOffsetY + visibleKeyboardHeight).toFloat() * (rowCount - 1 - grid.row).toFloat() - (visibleKeyboardHeight.toFloat() / 2.0f)
                        child.translationY = translationYStart - (translationYStart - translationYEnd) * progress
                        child.translationX = (visibleKeyboardWidth.toFloat() + (childWidth - historyChildHeight).toFloat() * progress) / 2.0f
                    } else {
                        // Example: tableChildHeight 150, compactGap 36, gap 36, itemHeight 200,
                        // row 2 gives 186 * 3 - 236 * 2 = 86 px at progress 1.
                        val translationYEnd = (tableChildHeight + compactGap).toFloat() * (grid.row + 1).toFloat() - (gap + itemHeight).toFloat() * grid.row
                        child.translationY = translationYEnd * progress
                        child.translationX = visibleKeyboardWidthSourceDef.toFloat() * progress
                    }
                    applyChildScale(child, visibleKeyboardHeightProgress,visibleKeyboardWidthProgress)
                } else {
                    applyChildTranslation(child, grid, visibleKeyboardHeight, visibleKeyboardWidth / 2.0f, visibleKeyboardWidthProgress, visibleKeyboardHeightProgress)
                    // Children outside the two moved groups fade linearly and are fully
                    // transparent at progress 1.
                    child.alpha = 1.0f - progress
                }
            }
        }
    }

    /**
     * The factor passed to scaleChild is normally 1, or 0.8 while openHistory is set. The size
     * check takes priority: when the remaining height falls below minChildSize, the factor is that
     * shortfall ratio. Example: measuredCellHeight 200, alphaHeight 150, minChildSize 80 give 50 /
     * 80 = 0.625.
     */
    fun applyChildScale(child: View, alphaWidth: Int, alphaHeight: Int) {
        if (measuredCellHeight - alphaHeight < minChildSize) {
            scaleChild(child, alphaWidth, alphaHeight, ((measuredCellHeight - alphaHeight).toFloat() * 1.0f) / minChildSize.toFloat())
        } else if (!openHistory) {
            scaleChild(child, alphaWidth, alphaHeight, 1.0f)
        } else {
            scaleChild(child, alphaWidth, alphaHeight, 0.8f)
        }
    }

    /**
     * The open offset equals the tableController offset applyOpenTransition sets at progress 1, so
     * the controller is placed at an end state, never in between.
     */
    fun updateKeyboardTransition() {
        val visibleKeyboardHeight = tableChildHeight - keyboardOffsetY
        val translationY = (visibleKeyboardHeight + childOffsetY) * rowCount.toFloat() * 1.0f + ((visibleKeyboardHeight / 2f + scrollBottom) * 1.0f) + ((measuredCellHeight - rowHeight).toFloat() / 2.0F)
        if (tableOpen) {
            tableController.setOffsetY(translationY)
            tableController.setProgress(1.0f)
        } else {
            tableController.setOffsetY(0.0f)
            tableController.setProgress(0.0f)
        }
    }

    /**
     * Real padding is zeroed and kept in the saved fields, which onLayout adds back as cell
     * offsets. Example: width 1080, no padding, 36 px spacing and 4 columns give itemWidth (1080 -
     * 108) / 4 = 243.
     */
    fun layoutStandardGrid(size: IntArray) {
        savedPaddingTop = paddingTop
        savedPaddingStart = paddingStart
        savedPaddingEnd = paddingEnd
        savedPaddingBottom = paddingBottom
        setPadding(0, 0, 0, 0)
        gap = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
        compactGap = gap
        columnSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
        val tmpWidth = size[0]
        val dp4 = resources.getDimensionPixelOffset(R.dimen.dimens_4dp)
        val dp12 = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
        val width = this.savedPaddingStart
        val width2 = this.savedPaddingEnd
        val availableKeyboardHeight = computeAvailableHeight(size)
        val calculatedItemWidth = ((tmpWidth - width - width2) - (columnSpacing * (columnCount - 1))) / columnCount
        val totalHeight = this.gridHeight
        val calculatedItemHeight = (((totalHeight - this.savedPaddingTop) - this.savedPaddingBottom) - (gap * (rowCount - 1))) / rowCount
        // Fits rowCount + 1 compact rows, each followed by a 12dp gap, into the same grid height.
        val _tableChildHeight = (((totalHeight - this.savedPaddingTop) - this.savedPaddingBottom) - (dp12 * rowCount)) / (rowCount + 1)
        itemHeight = calculatedItemHeight
        itemWidth = calculatedItemWidth

        // Fits rowCount rows into the available height, with each of the rowCount - 1 gaps reduced
        // by portChildOffsetY.
        rowHeight = (((availableKeyboardHeight - savedPaddingTop) - savedPaddingBottom) - ((gap - portChildOffsetY) * (rowCount - 1))) / rowCount
        childWidth = itemWidth
        historyChildHeight =resources.getDimensionPixelOffset(R.dimen.max_table_history_child_keyboard_height)

        tableChildHeight = _tableChildHeight
        historyHeight = historyChildHeight
        // 12dp less 4dp is reserved per row before the rest is split into rowCount + 1 parts.
        val keyboardSpace = ((availableKeyboardHeight - this.savedPaddingTop) - this.savedPaddingBottom) - ((dp12 - dp4) * rowCount)
        keyboardOffsetY = keyboardSpace / (rowCount + 1)
    }

    /**
     * Needs itemWidth already set by getScienceHeight, since cells are square. compactGap is the
     * grid height left after rowCount + 1 table rows, spread over rowCount gaps; e.g. gridHeight
     * 2255, no padding, 5 rows and tableChildHeight 300 give (2255 - 1800) / 5 = 91.
     */
    fun layoutScienceGrid(size: IntArray) {
        savedPaddingTop = paddingTop
        savedPaddingStart = paddingStart
        savedPaddingEnd = paddingEnd
        savedPaddingBottom = paddingBottom
        setPadding(0, 0, 0, 0)
        val width = this.itemWidth
        itemHeight = width
        gap = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
        columnSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
        val availableKeyboardHeight = computeAvailableHeight(size)

        rowHeight = (((availableKeyboardHeight - savedPaddingTop) - savedPaddingBottom) - ((gap - portChildOffsetY) * (rowCount - 1))) / rowCount
        childWidth = itemWidth
        historyChildHeight = resources.getDimensionPixelOffset(R.dimen.max_table_history_child_keyboard_height)
        tableChildHeight = resources.getDimensionPixelOffset(R.dimen.max_table_history_child_keyboard_height)
        compactGap = (gridHeight - savedPaddingTop - savedPaddingBottom - ((rowCount + 1) * tableChildHeight)) / rowCount
        historyHeight =historyChildHeight
        keyboardOffsetY = ((availableKeyboardHeight - savedPaddingTop) - savedPaddingBottom - ((compactGap - childOffsetY) * rowCount)) / (rowCount + 1)
    }

    /**
     * With tableOpen the child is put at the pose applyClosedTransition reaches at progress 1 and
     * scaled; otherwise it returns to its cell with zero size reduction.
     */
    fun applyChildTranslation(child: View, grid: CalculatorGrid.LayoutParams, visibleKeyboardHeight: Int, visibleKeyboardXProgress: Float, visibleKeyboardWidthProgress: Int, visibleKeyboardHeightProgress: Int) {
        if (tableOpen) {
            child.translationY = (portChildOffsetY + visibleKeyboardHeight).toFloat() * (rowCount - 1 - grid.row).toFloat() * 1.0f - (visibleKeyboardHeight.toFloat() / 2.0f)
            child.translationX = visibleKeyboardXProgress
            applyChildScale(child, visibleKeyboardHeightProgress,visibleKeyboardWidthProgress)
        } else {
            child.translationY = 0.0f
            child.translationX = 0.0f
            applyChildScale(child, 0, 0)
        }
    }

    /**
     * Mirrors animateOpen: a running open animation is ended, then closing starts from 1. If
     * closing is already running, only tableOpen changes.
     */
    override fun animateClose(isOpen: Boolean) {
        tableOpen = isOpen
        if (mStartTableAnimator.isRunning) {
            mStartTableAnimator.end()
        } else if (mStopTableAnimator.isRunning) {
            return
        }
        mStopTableAnimator.start()
    }

    /**
     * Returns the size reduction passed for scaling. With tableOpen and row set, it starts at
     * measuredCellHeight - rowHeight and grows by rowHeight - keyboardOffsetY. Example: cell 200,
     * rowHeight 170, keyboardOffsetY 140 give 30 at progress 0, 45 at 0.5 and 60 at 1. The width
     * branch is the same in both states.
     */
    fun computeEdgeOffset(progress: Float, row: Boolean): Int {
        return if (tableOpen) {
            if (row) {
                val available = rowHeight
                val diff = available - keyboardOffsetY
                ((measuredCellHeight - available) + diff * progress).toInt()
            } else {
                ((measuredCellWidth - historyChildHeight) * progress).toInt()
            }
        } else {
            if (row) {
                ((measuredCellHeight - tableChildHeight) * progress).toInt()
            } else {
                ((measuredCellWidth - historyChildHeight) * progress).toInt()
            }
        }
    }

    /**
     * Half the window height less half the fold area, e.g. height 2000 and fold area 40 give 980.
     * A further 20dp comes off with a gesture navigation bar, or the navigation bar height without
     * gesture navigation. The float result is truncated.
     */
    fun computeAvailableHeight(size: IntArray): Int {
        var availableHeight = 0

        if (FeatureFlags.isGestureNavigation()) {
            if (FeatureFlags.hasGestureNavigationBar()) {
                availableHeight = (((size[1] / 2f) - (resources.getDimensionPixelOffset(R.dimen.fold_area_size) / 2.0f))
                        - (resources.getDimensionPixelOffset(R.dimen.dimens_20dp))).toInt()
            } else {
                availableHeight = ((size[1] / 2f) - (resources.getDimensionPixelOffset(R.dimen.fold_area_size) / 2.0f)).toInt()
            }
        } else {
            val splitOffset = FeatureFlags.getNavigationBarHeight()
            availableHeight = (((size[1] / 2f) - splitOffset) - (resources.getDimensionPixelOffset(R.dimen.fold_area_size) / 2.0f)).toInt()
        }

        return availableHeight
    }

    /**
     * Each child with both row and column set fills one itemWidth by itemHeight cell; children
     * whose row or column is Int.MIN_VALUE are not laid out. Example: column 2, columnWidth 243,
     * spacing 36 and no start padding give left 558 and right 801.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (index in 0 until childCount) {
            val childAt = getChildAt(index)
            if (childAt.layoutParams is CalculatorGrid.LayoutParams) {
                val layoutParams = childAt.layoutParams as CalculatorGrid.LayoutParams
                val row = layoutParams.row
                if (row != Int.MIN_VALUE) {
                    val column = layoutParams.column
                    if (column != Int.MIN_VALUE) {
                        val startOffset = savedPaddingStart
                        val cellWidth = columnWidth
                        val spacing = columnSpacing
                        val topOffset = this.savedPaddingTop
                        val cellHeight = itemHeight
                        val rowGap = gap
                        childAt.layout((cellWidth + spacing) * column + startOffset, (cellHeight + rowGap) * row + topOffset, (column * (spacing + cellWidth)) + cellWidth + startOffset, (row * (rowGap + cellHeight)) + cellHeight + topOffset)
                    }
                }
            }
        }

        // While openHistory is set, the fold-progress-1 pose is applied after each layout, unless
        // an animation is running or layout is suspended.
        if (openHistory && !mStopTableAnimator.isRunning && !mStartTableAnimator.isRunning && !isLayoutSuspended()) {
            setFoldProgress(1.0f)
        }
    }

    /**
     * Every child is measured exactly to one cell, and the grid takes the spec's width, whatever
     * its mode, with the precomputed gridHeight. The transitions read measuredCellWidth and
     * measuredCellHeight as set here, so they depend on a measure pass having run.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = gridHeight
        columnWidth = itemWidth
        measuredCellWidth = columnWidth
        measuredCellHeight = itemHeight
        for (childIndex in 0 until childCount) {
            getChildAt(childIndex).measure(View.MeasureSpec.makeMeasureSpec(measuredCellWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredCellHeight, View.MeasureSpec.EXACTLY))
        }
        setMeasuredDimension(widthSize, height)
    }

    companion object
}
