/*
 * Lays out the tablet calculator keys as a grid of equal cells and animates them when history
 * opens. onMeasure sets paddings, gaps and one key size, then measures every child exactly to that
 * size. In layout type 0 the key size comes from the width and an aspect ratio chosen by
 * orientation and height. onLayout places children by row and column. updateHistoryProgress moves
 * and rescales some keys by a progress value from 0 to 1 and fades the others. When history is
 * already open, onLayout reapplies the finished state so a relayout keeps it.
 */
package com.android.calculator2.ui.widget

import android.animation.Animator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import com.oneplus.calculator.R
import app.util.DensityUtils
import app.util.FeatureFlags

class CalculatorTabletGrid(context: Context, attrs: AttributeSet) :
    CalculatorGrid(context, attrs) {

    /**
     * Column and row gaps plus the top spacing used by the animation, set in onMeasure;
     * historyScale is the key scale while history is open.
     */
    var verticalSpacing = 0
    var horizontalSpacing = 0
    var topSpacing = 0
    var historyScale = 0F

    /**
     * Passes scale 1 to scaleChild when history is closed and historyScale when open, with the
     * given centre values.
     */
    private fun setChildAlpha(view: View, cx: Int, cy: Int) {
        if (!openHistory) {
            scaleChild(view, cx, cy, 1F)
        } else {
            scaleChild(view, cx, cy, historyScale)
        }
    }

    override fun updateHistoryProgress(value: Float) {
        // scalarY is the height a key loses when scaled, e.g. 20 for key height 100 and
        // historyScale 0.8; centerX and centerY grow from 0 toward the lost size as value rises.
        val scalarY = scienceKeyHeight - (scienceKeyHeight * historyScale).toInt()
        val centerX = ((scienceKeyWidth - scienceKeyWidth * historyScale) * value).toInt()
        val centerY = ((scienceKeyHeight - scienceKeyHeight * historyScale) * value).toInt()

        val displayMode = getContext().resources.configuration.orientation
        var colIndex = 0
        // When either flag holds outside portrait, the animated columns are counted from column 3.
        if ((FeatureFlags.isFullScreenPhone(context) || FeatureFlags.isPadNineToOneSplit(context)) &&
            displayMode != Configuration.ORIENTATION_PORTRAIT
        ) {
            colIndex = 3
        }

        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view == null || view.visibility != View.VISIBLE || view.layoutParams !is CalculatorGrid.LayoutParams) continue
            if (FeatureFlags.getWindowLayoutType(context) == 0) {
                val params = view.layoutParams as CalculatorGrid.LayoutParams
                if (params.column >= colIndex && params.row >= 0) {
                    when {
                        // Row 0 at the third counted column slides right by one key plus gap. The
                        // last column moves down and scales, and every other key fades out as
                        // value nears 1.
                        params.row == 0 && params.column - colIndex == 2 -> {
                            view.setTranslationX((horizontalSpacing + scienceKeyWidth) * value)
                            view.setTranslationY(-scalarY / 2F * value)
                            setChildAlpha(view, centerX, centerY)
                        }
                        params.column == columnCount - 1 && params.row != rowCount - 1 -> {
                            view.setTranslationX(0F)
                            // Moves down by the lost height for each row below, plus half; e.g.
                            // row 2 of 5 with scalarY 20 at value 1 moves 50.
                            view.setTranslationY((rowCount - 1 - params.row) * scalarY * value + scalarY / 2F * value)
                            setChildAlpha(view, centerX, centerY)
                        }
                        params.column == columnCount - 1 && params.row == rowCount - 1 -> {
                            view.setTranslationY(scalarY / 2F * value)
                            setChildAlpha(view, centerX, centerY)
                        }
                        else -> {
                            view.setAlpha(1 - value)
                        }
                    }
                } else {
                    view.setAlpha(1 - value)
                }
            } else {
                // Other layout types only translate or fade; no key is rescaled.
                val params = view.layoutParams as CalculatorGrid.LayoutParams
                if (params.column >= colIndex && params.row >= 0) {
                    when {
                        params.row == 0 && params.column - colIndex == 2 -> {
                            view.setTranslationX((horizontalSpacing + scienceKeyWidth) * value)
                        }
                        params.column == columnCount - 1 -> {
                            view.setTranslationY((verticalSpacing - topSpacing) * (rowCount - 1 - params.row) * value)
                        }
                        else -> {
                            view.setAlpha(1 - value)
                        }
                    }
                } else {
                    view.setAlpha(1 - value)
                }
            }
        }
    }

    /**
     * Left edge = startPadding + column × (key width + gap); e.g. column 2 with width 200 and gap
     * 12 spans startPadding + 424 to startPadding + 624. Children whose row or column is
     * Int.MIN_VALUE are not placed.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view.layoutParams is CalculatorGrid.LayoutParams) {
                val params = view.layoutParams as CalculatorGrid.LayoutParams
                if (params.row != Int.MIN_VALUE && params.column != Int.MIN_VALUE) {
                    val left = startPadding + params.column * scienceKeyWidth + params.column * horizontalSpacing
                    val top = topPadding + params.row * scienceKeyHeight + params.row * verticalSpacing
                    val right =
                        startPadding + (params.column + 1) * scienceKeyWidth + params.column * horizontalSpacing
                    val bottom = topPadding + (params.row + 1) * scienceKeyHeight + params.row * verticalSpacing
                    view.layout(left, top, right, bottom)
                }
            }
        }
        // Layout resets child positions, so the open-history state is applied again at full
        // progress.
        if (openHistory) {
            updateHistoryProgress(1F)
            updateHistoryState(true)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        startPadding = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
        topPadding = 0
        endPadding = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
        bottomPadding = resources.getDimensionPixelOffset(R.dimen.dimens_24dp)
        setPadding(0, 0, 0, 0)

        if (FeatureFlags.getWindowLayoutType(context) == 0) {
            topSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)

            horizontalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
            verticalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
            // Key width shares the remaining width among the columns, e.g. (1600 - 200 - 4 × 30) /
            // 5 = 256 for 100 px side paddings.
            scienceKeyWidth = (width - startPadding - endPadding - (columnCount - 1) * horizontalSpacing) / columnCount

            // Key height is a fixed fraction of the width: smaller in landscape, smallest below
            // 800dp of height.
            if (FeatureFlags.isLandscapeRotation()) {
                if (DensityUtils.pxToDp(context, height) < 800) {
                    scienceKeyHeight = (scienceKeyWidth * 0.42).toInt()
                } else {
                    scienceKeyHeight = (scienceKeyWidth * 0.48).toInt()
                }
                historyScale = 0.798f
            } else {
                scienceKeyHeight = (scienceKeyWidth * 0.62).toInt()
                historyScale = 0.815f
            }
        } else {
            // Other layout types keep the current key size and spread the leftover space into the
            // gaps.
            topSpacing = (height - topPadding - bottomPadding - scienceKeyHeight * (rowCount + 1)) / rowCount
            horizontalSpacing = (width - startPadding - endPadding - scienceKeyWidth * columnCount) / (columnCount - 1)
            verticalSpacing = (height - topPadding - bottomPadding - scienceKeyHeight * rowCount) / (rowCount - 1)
        }

        // Every child is measured to exactly one key size, whatever its own layout parameters say.
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            view.measure(
                MeasureSpec.makeMeasureSpec(scienceKeyWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(scienceKeyHeight, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Both animator listener hooks are empty, so listeners passed to this grid are ignored.
     */
    override fun removeAnimatorListener(listener: Animator.AnimatorListener?) {}

    override fun addAnimatorListener(listener: Animator.AnimatorListener?) {}

}
