/*
 * Lays out a tablet portrait calculator keypad by deriving the key and top-area cell sizes from
 * the window size, the spacing and the padding read at construction. The init block fixes the grid
 * heights once. recalculateCellSize then turns those heights, the width and the gaps into the cell
 * fields that the base CalculatorGrid uses. Changing horizontalSpacing or verticalSpacing
 * recomputes nothing by itself, so recalculateCellSize must be called again afterwards.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.util.FeatureFlags
import com.oneplus.calculator.R

class CalculatorTabletPortGrid(context: Context, attrs: AttributeSet) : CalculatorGrid(context, attrs) {

    private var defaultGap =
        resources.getDimensionPixelOffset(R.dimen.dimens_12dp)

    var horizontalSpacing = defaultGap

    var verticalSpacing = defaultGap

    private var screenWidth = 0

    init {
        mBottomSpacing = paddingBottom
        mStartSpacing = paddingStart
        mEndSpacing = paddingEnd
        mTopSpacing = paddingTop
        // The padding values now live in the spacing fields that recalculateCellSize subtracts, so
        // the view's own padding is cleared to keep it from being applied a second time.
        setPadding(0, 0, 0, 0)
        val steadyLayoutMetrics = FeatureFlags.getWindowSize(context)
        // The key grid height is derived from the window width through calculateGridHeight; index
        // 0 of the window size is used as the width and index 1 as the height.
        mGridHeight = steadyLayoutMetrics[1].let { screenHeight ->
            calculateGridHeight(
                steadyLayoutMetrics[0],
                screenHeight
            )
        }
        mExtendedGridHeight = mGridHeight + (resources.getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom))
        screenWidth = steadyLayoutMetrics[0]
        recalculateCellSize()
    }

    override fun scaleView(view: View, widthScale: Float, heightScale: Float) {
        // The smaller factor scales both axes so the key keeps its aspect ratio; views that are
        // neither FrameButton nor COUIButton are left unscaled.
        val realScaleSize = widthScale.coerceAtMost(heightScale)
        if (view is FrameButton) {
            view.scaleX = realScaleSize
            view.scaleY = realScaleSize
        } else {
            if (view is COUIButton) {
                view.scaleX = realScaleSize
                view.scaleY = realScaleSize
                view.setOriginViewScale(realScaleSize, realScaleSize)
            }
        }
    }

    override fun updateScale(rootView: View, keyWSale: Float, keyHScale: Float) {
        scaleView(rootView, keyWSale, keyHScale)
    }


    fun recalculateCellSize() {
        // The top area is 7 rows by 5 columns and the keys are 5 rows by 4 columns. For example,
        // width 1000 with no side spacing and horizontalSpacing 12 gives mKeyWidth (1000 - 36) / 4
        // = 241, and integer division drops any remainder.
        mTopGridHeight = (mExtendedGridHeight - mTopSpacing - mBottomSpacing - 6 * verticalSpacing) / 7
        mTopGridWidth = (screenWidth - mStartSpacing - mEndSpacing - horizontalSpacing * 4) / 5
        mKeyHeight = (mGridHeight - mTopSpacing - mBottomSpacing - 4 * verticalSpacing) / 5
        mKeyWidth = (screenWidth - mStartSpacing - mEndSpacing - horizontalSpacing * 3) / 4
    }

    private fun calculateGridHeight(gridWidth: Int, gridHeight: Int): Int {
        val gap = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        val padding = resources.getDimensionPixelOffset(R.dimen.formula_padding_start_land)
        val paddingEndLand = resources.getDimensionPixelOffset(R.dimen.formula_padding_end_land)
        val paddingBottom = resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        val equalHeight =
            ((gridWidth - padding * 1 - paddingEndLand - gap * 3) / 4).toDouble()
        // Each key is 0.62 times its width in height. For example, width 1000, side paddings of 40
        // each and gap 20 give (1000 - 80 - 60) / 4 = 215; times 0.62 that is 133, so the result
        // is 133 * 5 + 80 + paddingBottom.
        val keyboardHeight = equalHeight.times(0.62)
        return keyboardHeight.toInt() * 5 + gap * 4 + paddingBottom
    }


    override fun setAnimating(animating: Boolean) {
        mIsAnimating = animating
    }
}
