/*
 * Computes the portrait calculator grid's key sizes, row and column gaps, paddings and grid
 * heights from the window size, layout mode and navigation style, storing them in fields inherited
 * from CalculatorGrid. Both constructors copy the view's current padding into those fields. They
 * then load fixed sizes for layout type 3, or call updateLayoutForDisplay for any other type.
 * updateLayoutForDisplay sets the bottom padding first. It then scales minimum button sizes itself
 * for windows at most 600dp tall, and hands taller windows to layoutNormalPortrait or
 * layoutSciencePortrait. The two companion scales are shared by all instances, and onMeasure may
 * narrow key widths once more before the base class measures.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.oneplus.calculator.R
import app.util.LogUtils
import app.util.DensityUtils
import app.util.FeatureFlags
import app.util.LayoutUtils
import app.util.WindowUtils

open class CalculatorPortGrid : CalculatorGrid {

    companion object {
        @JvmField
        var buttonScaleX = 1.0f

        @JvmField
        var buttonScaleY = 1.0f
    }

    /**
     * The padding fields are filled before any branch because later code reads them and may zero
     * the view's real padding with setPadding.
     */
    constructor(context: Context) : super(context) {
        topPadding = paddingTop
        startPadding = paddingStart
        endPadding = paddingEnd

        bottomPadding = resources.getDimensionPixelOffset(R.dimen.dragonfly_port_normal_button_width)
        val displayWidthMode = FeatureFlags.getWindowLayoutType(getContext())
        // Layout type 3 takes grid heights and key sizes straight from dimension resources instead
        // of computing them from the window.
        if (displayWidthMode == 3) {
            scienceGridHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_land_science_height)
            normalGridHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_land_normal_height)
            bottomPadding =
                resources.getDimensionPixelOffset(R.dimen.navigation_bar_padding_bottom)
            scienceKeyHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_science_button_height)
            scienceKeyWidth = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_science_button_width)
            normalKeyHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_normal_button_height)
            normalKeyWidth = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_normal_button_width)
        } else {
            updateLayoutForDisplay(getContext(), displayWidthMode)
        }
        LogUtils.debug("CalculatorPortGrid", "mHeight = $scienceGridHeight")
    }

    /**
     * Repeats the single-argument constructor step for step; a change to one must be made in the
     * other.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        topPadding = paddingTop
        startPadding = paddingStart
        endPadding = paddingEnd

        bottomPadding = resources.getDimensionPixelOffset(R.dimen.dragonfly_port_normal_button_width)
        val displayWidthMode = FeatureFlags.getWindowLayoutType(getContext())
        if (displayWidthMode == 3) {
            scienceGridHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_land_science_height)
            normalGridHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_land_normal_height)
            bottomPadding =
                resources.getDimensionPixelOffset(R.dimen.navigation_bar_padding_bottom)
            scienceKeyHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_science_button_height)
            scienceKeyWidth = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_science_button_width)
            normalKeyHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_normal_button_height)
            normalKeyWidth = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_normal_button_width)
        } else {
            updateLayoutForDisplay(getContext(), displayWidthMode)
        }
        LogUtils.debug("CalculatorPortGrid", "mHeight = $scienceGridHeight")
    }

    /**
     * Normal keys are square, with four columns and three gaps across the window width. This also
     * stores normalKeyWidth, which layoutNormalPortrait later copies into normalKeyHeight.
     */
    private fun getNormalHeight(): Int {
        val verticalSpace =
            resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        normalKeyWidth = ((MeasureSpec.getSize(
            WindowUtils.getWindowSize(
                context
            )[0]
        ) - startPadding - endPadding) - verticalSpace * 3) / 4
        // E.g. width 1080, start and end padding 40 each, gap 20: key (1080 - 80 - 60) / 4 = 235,
        // height = bottom + top + 1175 + 80.
        val height = bottomPadding + topPadding + normalKeyWidth * 5 + verticalSpace * 4
        return height
    }

    /**
     * Science keys use five columns with four gaps and seven rows with six gaps; scienceKeyWidth
     * is stored as a side effect, e.g. (1080 - 80 - 64) / 5 = 187 for gap 16.
     */
    private fun getScienceHeight(): Int {
        val vSpace = resources.getDimensionPixelOffset(R.dimen.port_science_vertical_space)
        val hSpace = resources.getDimensionPixelOffset(R.dimen.port_science_horizontal_space)
        scienceKeyWidth =
            ((MeasureSpec.getSize(
                WindowUtils.getWindowSize(
                    context
                )[0]
            ) - startPadding) - endPadding - hSpace * 4) / 5
        val height = bottomPadding + topPadding + scienceKeyWidth * 7 + vSpace * 6
        return height
    }

    fun layoutNormalPortrait(windowSize: IntArray, gridMode: Int) {
        // The science height uses the bottom padding in effect on entry, while getNormalHeight
        // below runs after the mode 5 branch and so sees its smaller padding.
        scienceGridHeight = getScienceHeight()
        // Mode 5 with a button navigation bar: the bar height comes off the science grid, and the
        // view's bottom padding is zeroed while the field keeps a small value.
        if (gridMode == 5 && !FeatureFlags.isGestureNavigation()) {
            bottomPadding = resources.getDimensionPixelOffset(R.dimen.dimens_4dp)
            scienceGridHeight = scienceGridHeight - FeatureFlags.getNavigationBarHeight()
            rowSpace = resources.getDimensionPixelOffset(R.dimen.calculator_fold_port_display_height_grid_space)
            setPadding(paddingStart, paddingTop, paddingEnd, 0)
        } else {
            rowSpace = resources.getDimensionPixelOffset(R.dimen.calculator_port_display_grid_space)
        }

        normalGridHeight = getNormalHeight()
        columnSpace = resources.getDimensionPixelOffset(R.dimen.calculator_port_display_grid_space)

        val diff =
            (windowSize[0] - resources.getDimensionPixelSize(R.dimen.calculator_port_display_default_width)) / 4
        columnSpace += diff
        if (columnSpace < resources.getDimensionPixelOffset(R.dimen.grid_space)) {
            columnSpace = resources.getDimensionPixelOffset(R.dimen.grid_space)
        }

        columnSpace = resources.getDimensionPixelOffset(R.dimen.grid_space)

        buttonScaleY = 1.0f
        buttonScaleX = 1.0f
        // Keys stay square by copying the widths from the height helpers; no scaling is used here,
        // so both scales reset to 1.
        scienceKeyHeight = scienceKeyWidth
        normalKeyHeight = normalKeyWidth
    }

    /**
     * Gives the science grid 60% of the window height, then scales the default button dimensions
     * by one ratio so keys keep their aspect.
     */
    fun layoutSciencePortrait(windowSize: IntArray, gridMode: Int) {
        val displayHeightInterval =
            resources.getDimensionPixelOffset(R.dimen.calculator_port_display_height_grid_space)
        val scienceBtnDefaultWidthAndHeight =
            resources.getDimensionPixelOffset(R.dimen.origin_width_and_height)

        scienceGridHeight = (windowSize[1] * 0.6f).toInt()
        if (gridMode == 5 && !FeatureFlags.isGestureNavigation()) {
            bottomPadding = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
            scienceGridHeight = scienceGridHeight - FeatureFlags.getNavigationBarHeight()
            val fixHeightSpace =
                resources.getDimensionPixelOffset(R.dimen.calculator_fold_port_display_height_grid_space)
            setPadding(paddingStart, paddingTop, paddingEnd, 0)
        }
        val foldHeightSpace =
            resources.getDimensionPixelOffset(R.dimen.calculator_fold_port_display_height_grid_space)

        // The normal grid height is always a fixed offset below the science grid height.
        normalGridHeight = scienceGridHeight - resources.getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom)
        columnSpace = resources.getDimensionPixelOffset(R.dimen.calculator_port_display_grid_space)
        // E.g. window width 1080 against a 1000 px default adds 20 to the column space; narrower
        // windows subtract and are clamped at grid_space.
        val diff =
            (windowSize[0] - resources.getDimensionPixelSize(R.dimen.calculator_port_display_default_width)) / 4
        columnSpace += diff
        if (columnSpace < resources.getDimensionPixelOffset(R.dimen.grid_space)) {
            columnSpace = resources.getDimensionPixelOffset(R.dimen.grid_space)
        }

        // Both ratios compare the largest key that fits with the default key size. Integer
        // division runs before the float conversion, so each fit is rounded down to whole pixels.
        // E.g. fits of 190 wide and 170 tall against a default of 200 give maxW 0.95 and maxH
        // 0.85.
        val maxW =
            ((windowSize[0] - startPadding) - endPadding - columnSpace * 4) / 5 * 1.0f / scienceBtnDefaultWidthAndHeight
        val maxH =
            (scienceGridHeight - topPadding - bottomPadding - foldHeightSpace * 6) / 7 * 1.0f / scienceBtnDefaultWidthAndHeight
        // The smaller ratio wins, so keys fit in both directions; in the example above scale is
        // 0.85.
        val scale = if (maxH > maxW) maxW else maxH

        // Size changes are applied through the key dimensions below, not through the shared
        // scales.
        buttonScaleY = 1.0f
        buttonScaleX = 1.0f

        scienceKeyHeight =
            (resources.getDimensionPixelOffset(R.dimen.calculator_port_science_button_height) * scale).toInt()
        scienceKeyWidth =
            (resources.getDimensionPixelOffset(R.dimen.calculator_port_science_button_width) * scale).toInt()

        normalKeyHeight = (resources.getDimensionPixelOffset(R.dimen.calculator_port_normal_button_height) * scale).toInt()
        normalKeyWidth = (resources.getDimensionPixelOffset(R.dimen.calculator_port_normal_button_width) * scale).toInt()
    }

    /**
     * Entry point from the constructors for every layout type except 3. The bottom padding is set
     * first because both branches subtract it from the grid height.
     */
    fun updateLayoutForDisplay(context: Context, gridMode: Int) {
        val windowSize: IntArray = FeatureFlags.getWindowSize(
            context
        )
        updateBottomPadding(context, gridMode)
        val heightDp = DensityUtils.pxToDp(getContext(), windowSize[1])
        if (heightDp <= 600) {
            rowSpace = resources.getDimensionPixelOffset(R.dimen.grid_height_space)

            // Science grid height: about half the window under 480dp, 55% up to 600dp when not
            // compact, and 60% when compact. Some modes also take off the navigation bar or small
            // fixed offsets. E.g. mode 6 with gesture navigation and a window under 480dp tall
            // gets windowSize[1] * 0.5.
            scienceGridHeight = if (!LayoutUtils.isCompactSize(getContext(), windowSize)) {
                if (heightDp < 480) {
                    val topPaddingDecreaseHeight = 0.5f
                    if (gridMode == 7) {
                        if (!FeatureFlags.isGestureNavigation()) {
                            // Only the field changes here; the value of this branch is the
                            // expression that follows.
                            bottomPadding = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
                            ((windowSize[1] - FeatureFlags.getNavigationBarHeight()) * 0.5f).toInt() -
                                    resources.getDimensionPixelSize(R.dimen.dimens_10dp)
                        } else {
                            ((windowSize[1] - FeatureFlags.getNavigationBarHeight()) * topPaddingDecreaseHeight).toInt()
                        }
                    } else if (gridMode != 8 || (FeatureFlags.getDeviceFoldState() == 0 && FeatureFlags.isFoldDevice())) {
                        if (gridMode == 6 && !FeatureFlags.isGestureNavigation()) {
                            (windowSize[1] * 0.5f).toInt() -
                                    resources.getDimensionPixelSize(R.dimen.dimens_10dp)
                        } else {
                            (windowSize[1] * topPaddingDecreaseHeight).toInt()
                        }
                    } else {
                        ((windowSize[1] - resources.getDimensionPixelSize(R.dimen.multi_min_fold_port_top_padding)) * topPaddingDecreaseHeight).toInt()
                    }
                } else {
                    (windowSize[1] * 0.55f).toInt()
                }
            } else {
                // Only mode 7 with a button navigation bar takes 20dp off the compact 60% height
                // and shrinks the bottom padding.
                if (gridMode != 7 || FeatureFlags.isGestureNavigation()) {
                    (windowSize[1] * 0.6f).toInt()
                } else {
                    bottomPadding = resources.getDimensionPixelSize(R.dimen.dimens_4dp)
                    (windowSize[1] * 0.6f).toInt() -
                            resources.getDimensionPixelSize(R.dimen.dimens_20dp)
                }
            }
            // Mode padding may lower scienceGridHeight and set view padding, so it runs before the
            // view padding is copied into the fields and zeroed; after this the insets live only
            // in the fields.
            applyModePadding(context, gridMode)
            startPadding = paddingStart
            endPadding = paddingEnd
            topPadding = paddingTop
            setPadding(0, 0, 0, 0)

            normalGridHeight = scienceGridHeight - resources.getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom)
            val scienceButtonWidth =
                resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_width)
            val scienceButtonHeight =
                resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_height)

            // Largest key that fits five columns and seven rows, in whole pixels. A scale below 1
            // is used only when the fit is smaller than the minimum button, so keys never grow
            // past it. E.g. maxW 150 against a minimum width of 180 gives widthScale 0.833.
            val maxW = ((windowSize[0] - startPadding) - endPadding - columnSpace * 4) / 5
            var heightScale = 1.0f
            var widthScale = if (maxW < scienceButtonWidth) 1.0f * maxW / scienceButtonWidth else 1.0f
            val maxH = (scienceGridHeight - topPadding - bottomPadding - rowSpace * 6) / 7
            if (maxH < scienceButtonHeight) {
                heightScale = 1.0f * maxH / scienceButtonHeight
            }
            applyMinButtonSizes(heightScale, widthScale)

            // Use square science keys when the width barely exceeds the height.
            if (scienceKeyWidth >= scienceKeyHeight && scienceKeyWidth - scienceKeyHeight < resources.getDimensionPixelOffset(R.dimen.dimens_10dp)) {
                scienceKeyWidth = scienceKeyHeight
                normalKeyWidth = normalKeyHeight
            }
            // The shared scale becomes the smaller ratio: widthScale is replaced unless
            // heightScale is strictly greater. E.g. heightScale 0.9 and widthScale 0.8 give 0.8.
            if (!(heightScale > widthScale)) {
                widthScale = heightScale
            }
            buttonScaleY = widthScale
            buttonScaleX = widthScale
        } else {
            startPadding = paddingStart
            endPadding = paddingEnd
            topPadding = paddingTop
            setPadding(0, 0, 0, 0)

            // Mode 5 windows narrower than 360dp get the normal layout instead of the science
            // layout they would otherwise use.
            var forceNormalOrientation =
                gridMode == 5 && DensityUtils.pxToDp(
                    context,
                    windowSize[0]
                ) < 360
            if (gridMode == 0 || forceNormalOrientation) {
                layoutNormalPortrait(windowSize, gridMode)
            } else {
                layoutSciencePortrait(windowSize, gridMode)
            }
        }
    }

    /**
     * Heights use heightScale and widths use widthScale, so each dimension shrinks on its own;
     * results are truncated to whole pixels.
     */
    fun applyMinButtonSizes(heightScale: Float, widthScale: Float) {
        scienceKeyHeight = (resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_height) * heightScale).toInt()
        scienceKeyWidth = (resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_width) * widthScale).toInt()
        normalKeyHeight = (resources.getDimensionPixelOffset(R.dimen.calculator_port_min_normal_button_height) * heightScale).toInt()
        normalKeyWidth = (resources.getDimensionPixelOffset(R.dimen.calculator_port_min_normal_button_width) * widthScale).toInt()
    }

    /**
     * Resets bottomPadding to the common default on every call, so no earlier value carries over.
     * Mode 0 also syncs the view's bottom padding, and modes 7 and 8 drop the padding to 0 when a
     * gesture navigation bar is present.
     */
    fun updateBottomPadding(context: Context?, gridMode: Int) {
        bottomPadding = resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_bottom_padding)

        if (gridMode == 0) {
            if (FeatureFlags.isGestureNavigation() && !FeatureFlags.hasGestureNavigationBar()) {
                bottomPadding = resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_navigation_bar_bottom_padding)
                setPadding(paddingStart, paddingTop, paddingEnd, bottomPadding)
            } else {
                bottomPadding = resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_bottom_padding)
                setPadding(paddingStart, paddingTop, paddingEnd, 0)
            }
        }

        if (FeatureFlags.hasGestureNavigationBar() && (gridMode == 8 || gridMode == 7)) {
            bottomPadding = 0
        }
    }

    /**
     * Mode 6 subtracts from the height already chosen, so this must run after scienceGridHeight is
     * set. Mode 7 with gesture navigation moves the padding onto the view and clears its top
     * padding.
     */
    fun applyModePadding(context: Context?, gridMode: Int) {
        if (gridMode == 6) {
            scienceGridHeight -= resources.getDimensionPixelOffset(R.dimen.multi_port_padding_bottom)
            bottomPadding = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
        } else if (gridMode == 7 && FeatureFlags.isGestureNavigation()) {
            bottomPadding = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
            setPadding(paddingStart, 0, paddingEnd, bottomPadding)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only layout type 8 with a button navigation bar in a compact window re-fits widths;
        // heights are left alone, so keys only get narrower.
        if (FeatureFlags.getWindowLayoutType(getContext()) == 8 && !FeatureFlags.isGestureNavigation()) {
            val windowSize = LayoutUtils.getWindowSize(getContext(), false)
            if (LayoutUtils.isCompactSize(getContext(), windowSize)) {
                val horizontalPadding = paddingStart + paddingEnd + columnSpace * 4
                var targetWidth = (MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding) / 5
                val minWidth = (windowSize[0] - FeatureFlags.getNavigationBarHeight() - horizontalPadding) / 5
                val currentWidth = scienceKeyWidth
                // Shrink the keys to the measured width, but not below the window-based width.
                if (targetWidth < currentWidth) {
                    if (targetWidth < minWidth) {
                        targetWidth = minWidth
                    }
                    // Normal keys shrink by the same ratio. E.g. measured width 1000, horizontal
                    // padding 120, current width 200: target 176, so normalKeyWidth is scaled by
                    // 0.88.
                    normalKeyWidth = (normalKeyWidth * (targetWidth * 1.0f / currentWidth)).toInt()
                    scienceKeyWidth = targetWidth
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
