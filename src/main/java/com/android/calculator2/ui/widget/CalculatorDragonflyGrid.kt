/*
 * Moves, scales and fades the calculator's buttons through per-child translations as the grid
 * switches between its normal layout and a table-top layout. The switch is driven either by two
 * 350 ms animators or directly by onSlide. startTableAnimation and stopTableAnimation run a 0-to-1
 * or a 1-to-0 animator. Each frame goes to applyExpandedProgress when openHistory is set and to
 * applyProgress otherwise. onSlide acts only when neither animator runs and routes each cell to
 * one of the apply*Cell helpers by its row and column. Animation frames and handled slides set
 * skipNextUpdate, so the next refreshTableState returns early instead of resetting positions, and
 * the init block measures cell sizes and fills the per-row tables the table-top slide reads.
 */
package com.android.calculator2.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import com.oneplus.calculator.R
import app.util.LogUtils
import app.util.FeatureFlags
import app.util.WindowUtils

/**
 * Uses rows and columns from CalculatorGrid.LayoutParams to choose each button's motion. The cell
 * at row 2, column 3 and the column-4 cells from row 2 down get their own paths to table
 * positions, and the rest mostly slide and fade.
 */
class CalculatorDragonflyGrid(
    context: Context,
    attrs: AttributeSet?,
) : CalculatorGrid(context, attrs) {
    /**
     * Places each laid-out child for a progress from 0 to 1. Each row is pushed down by
     * (tableChildOffsetY + buttonSpace) for every row below it, plus half a buttonSpace, so the
     * top row moves furthest and the last row moves only buttonSpace / 2. Called by
     * refreshTableState with 0 or 1, and by both animators when openHistory is off.
     */
    fun applyProgress(offset: Float) {
        // Example: scienceCellSize 200 and historyButtonHeight 120 give 80 while science is shown;
        // otherwise the gap is normal cell size minus science cell size.
        val buttonSpace = if (isScienceShown) scienceCellSize - historyButtonHeight else normalCellSize - scienceCellSize
        // Truncated toward zero, so 80 at offset 0.5 gives a top offset of 40 pixels for
        // applyOffset.
        val startTopOffset = (buttonSpace * offset).toInt()
        // Always 0 whatever the offset, so applyOffset gets no left shift.
        val startLeftOffset = (0 * offset).toInt()
        tableScrollerHelper.scrollProgress(offset)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != null) {
                if (child.layoutParams is CalculatorGrid.LayoutParams) {
                    val lp = child.layoutParams as CalculatorGrid.LayoutParams
                    val row = lp.row
                    // Row and column index cellOffsetX and cellOffsetY, so children whose params
                    // hold Int.MIN_VALUE are left alone.
                    if (row == Int.MIN_VALUE) {
                        continue
                    }

                    val column = lp.column
                    if (column == Int.MIN_VALUE) {
                        continue
                    }

                    WindowUtils.lerp(1.0f, 0.0f, cellOffsetX[row][column])
                    val translationY = WindowUtils.lerp(1.0f, 0.0f, cellOffsetY[row][column])
                    if (isScienceShown) {
                        // Example with tableChildOffsetY 20, buttonSpace 80, rowCount 7, row 2 and
                        // offset 1: 100 * 4 + 40 = 440 pixels. buttonSpace / 2 is integer
                        // division.
                        child.translationY =
                            ((tableChildOffsetY + buttonSpace) * (rowCount - 1 - lp.row)).toFloat() * offset + (buttonSpace / 2).toFloat() * offset
                    } else {
                        // Same stacking as above, with the cell's interpolated cellOffsetY added
                        // only when science is hidden.
                        child.translationY = ((tableChildOffsetY + buttonSpace) * (rowCount - 1 - lp.row)).toFloat() * offset + (buttonSpace / 2).toFloat() * offset +
                                translationY
                    }
                    applyOffset(child, startLeftOffset, startTopOffset)
                }
            }
        }
    }

    /**
     * Runs the expand animator. A running collapse is first ended with ValueAnimator.end, which
     * jumps it to its final value, so the two never run together. If the expand is already
     * running, the call only updates mIsTableTopType and lets the expand continue rather than
     * restarting it.
     */
    override fun startTableAnimation(portTable: Boolean) {
        skipNextUpdate = true
        mIsTableTopType = portTable
        if (stopTableAnimator.isRunning) {
            stopTableAnimator.end()
        } else if (startTableAnimator.isRunning) {
            return
        }

        startTableAnimator.start()
    }

    /**
     * Created on first use; counts from 0 to 1 and feeds onExpandUpdate.
     */
    private val startTableAnimator: ValueAnimator by lazy {
        createTableAnimator(true)
    }

    /**
     * Mirror of startTableAnimation: ends a running expand, then starts the 1-to-0 collapse unless
     * the collapse is already running.
     */
    override fun stopTableAnimation(portTable: Boolean) {
        skipNextUpdate = true
        mIsTableTopType = portTable
        if (startTableAnimator.isRunning) {
            startTableAnimator.end()
        } else if (stopTableAnimator.isRunning) {
            return
        }
        stopTableAnimator.start()
    }

    private val stopTableAnimator: ValueAnimator by lazy {
        createTableAnimator(false)
    }

    /**
     * Interpolates scale, elevation and cell offsets of the given views by progress; null or empty
     * input is only logged. Cells in the first two rows or in the first column also fade, reaching
     * alpha 0 at progress 1.
     */
    override fun onAnimationProgress(views: java.util.ArrayList<View>?, progress: Float) {
        if (views == null || views.size == 0) {
            LogUtils.debug(
                "CalculatorDragonflyGrid",
                "onAnimationProgressUpdate views is null"
            )
            return
        }
        // Ratio of normal to science cell size, e.g. 260 / 200 = 1.3, paired with 1 as the two
        // ends of the scale interpolation.
        val scale = normalCellSize / scienceCellSize.toFloat()
        val scaleValue = WindowUtils.lerp(progress, 1f, scale)
        val elevation = WindowUtils.lerp(progress, 0f, maxTranslationZ)
        for (child in views) {
            if (mIsTableTopType) {
                val buttonSpace = scienceCellSize - historyButtonHeight
                applyScale(child, scaleValue, scaleValue)
                // Scale and applyOffset are applied before the params check, so even children
                // without cell params receive them.
                applyOffset(child, 0, buttonSpace)
                if (child.layoutParams is CalculatorGrid.LayoutParams) {
                    val lp = child.layoutParams as CalculatorGrid.LayoutParams
                    val row = lp.row
                    if (row == Int.MIN_VALUE) {
                        continue
                    }
                    val column = lp.column
                    if (column == Int.MIN_VALUE) {
                        continue
                    }
                    val translationX = WindowUtils.lerp(progress, 0f, cellOffsetX[row][column])
                    val translationY = WindowUtils.lerp(progress, 0f, cellOffsetY[row][column])
                    child.translationX = translationX
                    // Uses the same integer stacking as applyProgress at offset 1, plus the
                    // interpolated cell Y offset; e.g. 100 * 4 + 40 = 440 for row 2 of 7, before
                    // that offset is added.
                    child.translationY = (tableChildOffsetY + buttonSpace) * (rowCount - 1 - row) + buttonSpace / 2 + translationY

                    child.translationZ = elevation
                    if (row < 2 || column < 1) {
                        child.alpha = 1 - progress
                    }
                }
            } else {
                // Outside table-top mode only scale, cell offsets and elevation change; no
                // stacking or top offset is applied.
                applyScale(child, scaleValue, scaleValue)
                if (child.layoutParams is CalculatorGrid.LayoutParams) {
                    val lp = child.layoutParams as CalculatorGrid.LayoutParams
                    val row = lp.row
                    if (row == Int.MIN_VALUE) {
                        continue
                    }
                    val column = lp.column
                    if (column == Int.MIN_VALUE) {
                        continue
                    }
                    val translationX = WindowUtils.lerp(progress, 0f, cellOffsetX[row][column])
                    val translationY = WindowUtils.lerp(progress, 0f, cellOffsetY[row][column])
                    child.translationX = translationX
                    child.translationY = translationY
                    child.translationZ = elevation
                    if (row < 2 || column < 1) {
                        child.alpha = 1 - progress
                    }
                }
            }
        }
    }

    /**
     * Both directions share a 350 ms duration and the cubic PathInterpolator(0.3, 0, 0.1, 1). The
     * expand runs from 0 to 1 into onExpandUpdate, and the collapse runs from 1 to 0 into
     * onCollapseUpdate, so the same apply method is walked in reverse.
     */
    fun createTableAnimator(portTable: Boolean): ValueAnimator {
        if (portTable) {
            val result = ValueAnimator.ofFloat(0.0f, 1.0f)
            result.setDuration(350L)
            result.setInterpolator(PathInterpolator(0.3f, 0f, 0.1f, 1f))
            result.addUpdateListener { animator ->
                this.onExpandUpdate(
                    animator
                )
            }
            return result
        }
        val result = ValueAnimator.ofFloat(1.0f, 0.0f)
        result.setDuration(350L)
        result.setInterpolator(PathInterpolator(0.3f, 0f, 0.1f, 1f))
        result.addUpdateListener { animator ->
            this.onCollapseUpdate(
                animator
            )
        }
        return result
    }

    /**
     * Sets skipNextUpdate on every frame so the next refreshTableState returns early instead of
     * snapping positions with applyProgress. openHistory picks the expanded path or the plain
     * progress path.
     */
    private fun onExpandUpdate(animator: ValueAnimator) {
        val progress = animator.animatedValue as Float
        skipNextUpdate = true
        if (openHistory) {
            applyExpandedProgress(progress)
        } else {
            applyProgress(progress)
        }
    }

    /**
     * Moves the table-top layout for progress 0 to 1 when openHistory is set. The scroller gets
     * (tableChildOffsetY + buttonSpace) * (rowCount - 1.5) * offset, e.g. 100 * 5.5 = 550 at
     * offset 1 with rowCount 7. Only two kinds of cell get a new translationY; every other visible
     * cell just receives the top offset.
     */
    fun applyExpandedProgress(offset: Float) {
        val buttonSpace = scienceCellSize - historyButtonHeight

        val startTopOffset = (buttonSpace * offset).toInt()
        val startLeftOffset = (0 * offset).toInt()
        val translationFinal = (tableChildOffsetY + buttonSpace) * (rowCount - 1.5f) * offset
        tableScrollerHelper.scrollOffset(translationFinal)
        tableScrollerHelper.scrollProgress(offset)
        var row: Int
        var column: Int
        var r: Int
        var c: Int
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Unlike applyProgress, hidden children are skipped entirely.
            if (null == child || View.VISIBLE != child.visibility) {
                continue
            }
            if (child.layoutParams is CalculatorGrid.LayoutParams) {
                val lp = child.layoutParams as CalculatorGrid.LayoutParams
                column = lp.column
                // Rows from 2 and columns from 1 are renumbered to r and c from zero.
                // Int.MIN_VALUE fails both tests and falls through to the plain applyOffset below.
                if (column >= 1) {
                    row = lp.row
                    if (row >= 2) {
                        r = row - 2
                        c = column - 1
                        // Row 2, column 3 tracks the scroller: slideY plus the same distance
                        // passed to scrollOffset.
                        if (r == 0 && c == 2) {
                            child.translationY = slideY +
                                    (tableChildOffsetY + buttonSpace) * (rowCount - 1.5f) * offset

                            applyOffset(child, startLeftOffset, startTopOffset)
                            continue
                        }
                        // Column 4 gets tableOffsets[r] plus stacking counted from the bottom with
                        // half a step, e.g. row 3 of 7 gives 100 * 3.5 = 350 at offset 1. This is
                        // the same slot applyLastColumn and applyTableTopCell reach at slide
                        // offset 1.
                        if (c == 3) {
                            applyOffset(child, startLeftOffset, startTopOffset)
                            val startBottomOffset = (tableChildOffsetY + buttonSpace) * (rowCount - lp.row - 0.5f) * offset
                            child.translationY =
                                tableOffsets[r] + startBottomOffset
                            continue
                        }
                    }
                }
                applyOffset(child, startLeftOffset, startTopOffset)
            }
        }
    }

    /**
     * Same body as onExpandUpdate; the collapse differs only in that its animated value falls from
     * 1 to 0.
     */
    private fun onCollapseUpdate(animator: ValueAnimator) {
        val progress = animator.animatedValue as Float
        skipNextUpdate = true
        if (openHistory) {
            applyExpandedProgress(progress)
        } else {
            applyProgress(progress)
        }
    }

    /**
     * Ignored while either animator runs. The scroller is set to its full table-top offset or to
     * 0. With science open, each cell goes through applyTableTopCell or applyCollapsedCell.
     * Otherwise only cells from row 2 and column 1 onward are scaled and routed by position.
     */
    override fun onSlide(offset: Float) {
        if (!startTableAnimator.isRunning && !stopTableAnimator.isRunning) {
            skipNextUpdate = true
            if (mIsTableTopType) {
                // Matches the scroll offset applyExpandedProgress sets at progress 1.
                tableScrollerHelper.scrollOffset((scienceCellSize - historyButtonHeight + tableChildOffsetY) * (rowCount - 1.5f))
            } else {
                tableScrollerHelper.scrollOffset(0f)
            }
            LogUtils.debug(
                "CalculatorDragonflyGrid",
                " slideOffset $offset isOpenScienceCalculator ${isScienceOpen()}"
            )
            if (isScienceOpen()) {
                var i = 0
                val size = childCount
                var row: Int
                var column: Int
                while (i < size) {
                    val child = getChildAt(i)
                    if (null == child || View.VISIBLE != child.visibility) {
                        ++i
                        continue
                    }
                    if (child.layoutParams is CalculatorGrid.LayoutParams) {
                        val lp = child.layoutParams as CalculatorGrid.LayoutParams
                        row = lp.row
                        column = lp.column
                        if (row == Int.MIN_VALUE || column == Int.MIN_VALUE) {
                            ++i
                            continue
                        }

                        if (mIsTableTopType) {
                            applyTableTopCell(row, column, child, offset)
                        } else {
                            applyCollapsedCell(row, column, child, offset)
                        }
                    }
                    ++i
                }
            } else {
                // scale1 is interpolated on 1 - offset, so the slide runs the scale in the
                // opposite direction to progress in onAnimationProgress.
                val scale = normalCellSize.toFloat() / scienceCellSize
                val inverse = 1 - offset
                val scale1 = WindowUtils.lerp(inverse, 1f, scale)
                // Example: normal 260, science 200 and history 120 give 60 at offset 0 and 60 -
                // (260 + 120 - 400) = 80 at offset 1. The normal-minus-science gap thus turns into
                // the science-minus-history gap; the value is 0 outside table-top mode.
                val startTopOffset = if (mIsTableTopType) (normalCellSize - scienceCellSize - (normalCellSize + historyButtonHeight - scienceCellSize * 2) * offset).toInt() else 0
                var i = 0
                val size = childCount
                var row: Int
                var column: Int
                var r: Int
                var c: Int
                var startTranslationY: Float
                while (i < size) {
                    val child = getChildAt(i)
                    if (null == child || View.VISIBLE != child.visibility) {
                        ++i
                        continue
                    }
                    if (child.layoutParams is CalculatorGrid.LayoutParams) {
                        val lp = child.layoutParams as CalculatorGrid.LayoutParams
                        column = lp.column
                        if (column < 1) {
                            ++i
                            continue
                        }
                        row = lp.row
                        if (row < 2) {
                            ++i
                            continue
                        }
                        r = row - 2
                        c = column - 1
                        // Cells from row 2, column 1 are renumbered r and c. Row 2, column 3 goes
                        // to applyLeftCell, column 4 to applyLastColumn, and the rest to
                        // applyLowerCell.
                        startTranslationY = WindowUtils.lerp(1.0f, 0.0f, cellOffsetY[row][column])
                        if (r == 0 && c == 2) {
                            applyLeftCell(lp, child, offset, startTranslationY, startTopOffset)
                            applyScale(child, scale1, scale1)
                        } else if (c == 3) {
                            applyLastColumn(lp, child, r, offset, startTranslationY, startTopOffset)
                            applyScale(child, scale1, scale1)
                        } else {
                            applyScale(child, scale1, scale1)
                            applyLowerCell(lp, child, c, offset, startTranslationY, startTopOffset)
                        }
                    }
                    ++i
                }
            }
        }
    }

    /**
     * Science-open, table-top slide: each cell moves from baseOffsets[row] toward its target. Row
     * 2, column 3 ends at slideY plus the full table offset and moves slideX sideways. Column-4
     * cells from row 2 end at their table slot. The remaining cells slide by slideDistances[row]
     * and fade; both arrays hold 7 entries, so row must stay below 7.
     */
    fun applyTableTopCell(row: Int, column: Int, child: View, offset: Float) {
        if (row == 2 && column == 3) {
            child.translationX = slideX * offset
            val to = slideY + (scienceCellSize - historyButtonHeight + tableChildOffsetY) * (rowCount - 1.5f)
            child.translationY = baseOffsets.get(row) + (to - baseOffsets.get(row)) * offset
        } else if (row == 0) {
            child.translationY = baseOffsets.get(row) + (slideDistances.get(row)) * offset
            child.alpha = 1 - offset
        } else if (column == 4) {
            if (row == 1) {
                child.alpha = 1 - offset
                child.translationY = baseOffsets.get(row) + (slideDistances.get(row)) * offset
            }
            if (row >= 2) {
                val bottomOffset = tableOffsets[row - 2] +
                        (scienceCellSize - historyButtonHeight + tableChildOffsetY) * (rowCount - row - 0.5f)
                child.translationY = baseOffsets.get(row) + (bottomOffset - baseOffsets.get(row)) * offset
            }
        } else {
            child.translationY = baseOffsets.get(row) + (slideDistances.get(row)) * offset
            child.alpha = 1 - offset
        }
    }

    /**
     * Moves the row-2, column-3 cell for a slide with science closed, shifting it horizontally
     * from its cellOffsetX to slideX. In table-top mode it goes vertically from the normal-layout
     * stacking plus startTranslationY to the slideY table position that applyExpandedProgress also
     * uses. Otherwise it blends cellOffsetY into slideY.
     */
    fun applyLeftCell(lp: CalculatorGrid.LayoutParams, child: View, offset: Float, startTranslationY: Float, startTopOffset: Int) {
        val buttonSpace = scienceCellSize - historyButtonHeight
        // Despite its name, this value is the vertical gap of normal minus science cell size, used
        // for stacking rows.
        val startLeftOffset = normalCellSize - scienceCellSize
        val inverse = 1 - offset

        child.translationX = cellOffsetX[lp.row][lp.column] * inverse + slideX * offset
        if (mIsTableTopType) {
            val startBottomOffset = (tableChildOffsetY + startLeftOffset) * (rowCount - 1 - lp.row) + startLeftOffset / 2 + startTranslationY
            child.translationY =
                startBottomOffset - (startBottomOffset - (slideY + (buttonSpace + tableChildOffsetY) * (rowCount - 1.5f))) * offset

            applyOffset(child, 0, startTopOffset)
        } else {
            child.translationY = slideY * offset + cellOffsetY[lp.row][lp.column] * inverse
            applyOffset(child, 0, 0)
        }
    }

    /**
     * Moves a button of the last column between its grid and its table position
     * @param lp                 Layout parameters of the child
     * @param child              The button to move
     * @param cellIndex          Row of the cell, counted from the third row
     * @param offset             Slide offset
     * @param startTranslationY  The vertical translation of the cell in the grid
     * @param startTopOffset     The top offset
     */
    fun applyLastColumn(lp: CalculatorGrid.LayoutParams, child: View, cellIndex: Int, offset: Float,
                        startTranslationY: Float, startTopOffset: Int) {
        val buttonSpace = scienceCellSize - historyButtonHeight
        val startLeftOffset = normalCellSize - scienceCellSize

        if (mIsTableTopType) {
            // Start is the normal-layout stacking plus startTranslationY; end is
            // tableOffsets[cellIndex] plus bottom-counted stacking with half a step, the slot
            // applyExpandedProgress uses. E.g. a start of 500 and an end of 350 give 425 at offset
            // 0.5.
            val startBottomOffset = (tableChildOffsetY + startLeftOffset) * (rowCount - 1 - lp.row) + startLeftOffset / 2 + startTranslationY
            val translationY = startBottomOffset -
                    (startBottomOffset - (tableOffsets[cellIndex] + (buttonSpace + tableChildOffsetY) * (rowCount - lp.row - 0.5f))) * offset
            child.translationY = translationY

            applyOffset(child, 0, startTopOffset)
        } else {
            val translationY = tableOffsets[cellIndex] * offset + cellOffsetY[lp.row][lp.column] * (1 - offset)
            child.translationY = translationY
            applyOffset(child, 0, 0)
        }
        // Horizontal cell offset shrinks to zero at offset 1 in both modes.
        child.translationX = cellOffsetX[lp.row][lp.column] * (1 - offset)
    }

    /**
     * Put the other buttons on proper positions
     * @param lp                 Layout parameters of the child
     * @param child              The other buttons
     * @param cellIndex          Column of the cell, counted from the second column
     * @param offset             Slide offset
     * @param startTranslationY  The vertical translation of the cell in the grid
     * @param startTopOffset     The top offset
     */
    fun applyLowerCell(lp: CalculatorGrid.LayoutParams, child: View, cellIndex: Int, offset: Float,
                       startTranslationY: Float, startTopOffset: Int) {
        // Here the stacking gap is normal minus science cell size, e.g. 260 - 200 = 60.
        val buttonSpace = normalCellSize - scienceCellSize

        if (mIsTableTopType) {
            applyOffset(child, 0, startTopOffset)
            val startBottomOffset = (tableChildOffsetY + buttonSpace) * (rowCount - 1 - lp.row) + buttonSpace / 2 + startTranslationY
            // Vertical position does not depend on offset; these cells only move sideways and
            // fade.
            child.translationY = startBottomOffset
        } else {
            child.translationY = startTranslationY
            applyOffset(child, 0, 0)
        }
        // Reads the field this.offset, not the parameter. With the defaults 140, 80 and 20, column
        // 1 shifts 140 pixels at a full slide and column 3 only 20. The guard keeps cellIndex
        // inside that three-entry array.
        if (cellIndex < 3) {
            child.translationX = cellOffsetX[lp.row][lp.column] + this.offset.get(cellIndex) * offset
        }
        child.alpha = 1.0f - offset
    }

    /**
     * Science-open slide outside table-top mode: rows move by collapseOffsets[row] * offset.
     * buttonSpace is the height left after padding when six items of itemHeight share normalSpace,
     * divided over five gaps.
     */
    fun applyCollapsedCell(row: Int, column: Int, child: View, offset: Float) {
        val buttonSpace = ((normalSpace - bottomPadding - topPadding - itemHeight * 6) * 1.0f / 5)
        if (row == 2 && column == 3) {
            child.translationX = slideX * offset
            // Stops one item plus one gap short of its row's collapse offset, while drifting
            // slideX sideways.
            child.translationY = (collapseOffsets[row] - itemHeight - buttonSpace) * offset
        } else if (row == 0) {
            child.translationY = collapseOffsets[row] * offset
            // Row 0 fades faster than other rows. On small layouts it fades over the first half of
            // the slide (alpha 0.5 at offset 0.25), otherwise over the first quarter (0.5 at
            // 0.125).
            if (isSmallLayout()) {
                if (offset <= 0.5f) {
                    child.alpha = (0.5f - offset) * 2
                } else {
                    child.alpha = 0f
                }
            } else {
                if (offset <= 0.25f) {
                    child.alpha = (0.25f - offset) * 4
                } else {
                    child.alpha = 0f
                }
            }
        } else if (column == 4) {
            if (row == 1) {
                child.alpha = 1 - offset
            }
            child.translationY = collapseOffsets[row] * offset
        } else {
            child.translationY = collapseOffsets[row] * offset
            child.alpha = 1 - offset
        }
    }

    /**
     * Consumes skipNextUpdate: the first refresh after an animation frame or handled slide returns
     * without calling super or resetting positions. The first call with science hidden clears
     * initialized and always refreshes; later calls take the first branch. After a refresh,
     * applyProgress snaps to 1 for table-top or to 0.
     */
    override fun refreshTableState() {
        if (isScienceShown || !initialized) {
            if (skipNextUpdate) {
                skipNextUpdate = false
                return
            }
            super.refreshTableState()
        } else {
            initialized = false
            super.refreshTableState()
        }
        if (mIsTableTopType) {
            applyProgress(1f)
        } else {
            applyProgress(0f)
        }
    }

    fun getIsTableTopType(): Boolean = mIsTableTopType

    /**
     * Also stores normalButtonSize: the first window-size value minus grid padding and three gaps,
     * split over four columns. E.g. (1080 - 60) / 4 = 255 with 20-pixel gaps; the height is five
     * such rows, four gaps and vertical padding.
     */
    private fun getNormalHeight(): Int {
        val space = resources
            .getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        normalButtonSize = (View.MeasureSpec.getSize(WindowUtils.getWindowSize(context)[0]) - gridPaddingStart - gridPaddingEnd - space * 3) / 4
        return normalButtonSize * 5 + space * 4 + bottomPadding + topPadding
    }

    /**
     * Same measure for five columns and seven rows, storing scienceButtonSize; e.g. (1080 - 80) /
     * 5 = 200.
     */
    private fun getScienceHeight(): Int {
        val space = resources
            .getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        scienceButtonSize = (View.MeasureSpec.getSize(WindowUtils.getWindowSize(context)[0]) - gridPaddingStart - gridPaddingEnd - space * 4) / 5
        return scienceButtonSize * 7 + space * 6 + bottomPadding + topPadding
    }

    /**
     * Set by animation frames and handled slides; cleared by the next refreshTableState.
     */
    private var skipNextUpdate = false
    /**
     * Selects the table-top paths in every positioning method; set by startTableAnimation and
     * stopTableAnimation.
     */
    var mIsTableTopType = false
    /**
     * Horizontal slide distances in pixels for columns 1 to 3 of the lower cells, read by
     * applyLowerCell.
     */
    var offset: IntArray = intArrayOf(140, 80, 20)
    /**
     * Per-row extra vertical travel for the table-top slide, filled in init.
     */
    private val slideDistances = FloatArray(7)
    /**
     * Per-row starting translationY for the table-top slide, filled in init.
     */
    private val baseOffsets = FloatArray(7)
    private var initialized = true
    private var normalCellSize = 0
    private var scienceCellSize = 0
    private var historyButtonHeight = 0
    private var tableChildOffsetY = 0
    private var scrollBottomOffset = 0
    private var unfoldSpace = 0f
    private var collapseSpace = 0f

    companion object {}

    /**
     * Order matters here. Padding and bottomPadding are read before getScienceHeight and
     * getNormalHeight run, and those also set the button sizes copied next. setPadding clears the
     * padding only after it has been read.
     */
    init {
        gridPaddingStart = this.paddingStart
        gridPaddingEnd = this.paddingEnd
        bottomPadding = this.resources.getDimensionPixelSize(R.dimen.table_scroll_bottom)
        scienceSpace = getScienceHeight()
        normalSpace = getNormalHeight()
        rowSpacing = this.resources
            .getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        columnSpacing = this.resources
            .getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        normalButtonHeight = normalButtonSize
        normalCellSize = normalButtonHeight
        scienceButtonHeight = scienceButtonSize
        scienceCellSize = scienceButtonHeight
        historyButtonHeight = this.resources
            .getDimensionPixelOffset(R.dimen.dragonfly_port_history_science_button_height)
        tableChildOffsetY = this.resources
            .getDimensionPixelOffset(R.dimen.fold_port_table_child_offset_y)
        if (FeatureFlags.isGestureNavigation()) {
            scrollBottomOffset = this.resources
                .getDimensionPixelOffset(R.dimen.table_scroll_bottom)
        } else {
            scrollBottomOffset = this.resources.getDimensionPixelOffset(R.dimen.nav_table_scroll_bottom)
        }

        // Replaces the earlier bottomPadding after the heights were already measured with it; when
        // neither condition holds, the table_scroll_bottom value stays.
        if (!FeatureFlags.isGestureNavigation() || FeatureFlags.hasGestureNavigationBar()) {
            bottomPadding =
                this.resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_bottom_padding)
        } else if (FeatureFlags.getWindowLayoutType(context) == 0) {
            bottomPadding = this.resources.getDimensionPixelSize(
                R.dimen.zoom_convert_common_board_navigation_bar_bottom_padding
            )
        }

        setPadding(0, 0, 0, 0)
        val historyMarginTop = this.resources
            .getDimensionPixelOffset(R.dimen.port_calculator_history_margin_top)
        // Equals baseOffsets[0]; e.g. 100 * 6 + 40 = 640 with a gap of 80, a child offset of 20
        // and 7 rows.
        val base = (scienceCellSize - historyButtonHeight + tableChildOffsetY) * (rowCount - 1) + (scienceCellSize - historyButtonHeight) / 2
        // Height left after padding, the stacked offset and seven history-height buttons, shared
        // by six gaps.
        val unfoldY = normalSpace - bottomPadding - topPadding - base.toFloat() - historyButtonHeight * 7
        unfoldSpace = unfoldY * 1.0f / 6

        // Height left after padding, the full table offset, the history margin and six science
        // cells, shared by five gaps. The resulting collapseSpace feeds slideDistances.
        val collapseY = normalSpace - bottomPadding - topPadding - (scienceCellSize - historyButtonHeight + tableChildOffsetY) * (rowCount - 1.5f) - historyMarginTop - scienceCellSize * 6

        collapseSpace = collapseY * 1.0f / 5

        // Row 0 slides up by one history height, rows 1 to 5 by (6 - row) steps of
        // historyButtonHeight - scienceCellSize - collapseSpace, and row 6 not at all. E.g. 120,
        // 200 and 10 give -450 for row 1 and -90 for row 5.
        for (i in slideDistances.indices) {
            if (i == 0) {
                slideDistances[i] = -historyButtonHeight.toFloat()
            } else if (i < 6) {
                slideDistances[i] = (6 - i) * (historyButtonHeight - scienceCellSize - collapseSpace)
            } else {
                slideDistances[i] = 0f
            }
        }

        // Row i starts at its stacked offset: with a gap of 80, a child offset of 20 and 7 rows,
        // row 0 gets 640 and row 6 gets 40. The half gap uses integer division.
        for (i in baseOffsets.indices) {
            baseOffsets[i] = ((scienceCellSize - historyButtonHeight + tableChildOffsetY) * (rowCount - 1 - i) + (scienceCellSize - historyButtonHeight) / 2).toFloat()
        }
        initialized = true
    }
}
