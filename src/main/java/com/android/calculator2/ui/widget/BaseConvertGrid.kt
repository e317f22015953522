/*
 * Lays out a fixed grid of key cells, sizing them from the window rather than only from the
 * parent. The constructor picks one setup path from the window state. Each path stores the usable
 * area in mAvailableWidth and mAvailableHeight, and most then call calculateZoomLayout or
 * calculateCompactLayout. Those turn the area into cell sizes and gaps and move the view's real
 * padding into mSaved* fields, zeroing the padding itself. onMeasure fits the cells into the
 * measured width, and onLayout places each child by the row and column from its
 * CovertLayoutParams, adding the saved padding by hand. dispatchTouchEvent tracks the view under a
 * dragging finger, so sliding from one key to another cancels the first and starts a press on the
 * next; touches and draws also go to the gesture helper and glow effect.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.oneplus.calculator.R

import numeric.FloatRatio

import app.util.DensityUtils
import app.util.FeatureFlags
import app.util.GestureHandler
import app.util.LayoutUtils
import app.util.LogUtils
import app.util.WindowUtils

import glow.LayoutGlowEffect

import com.oneplus.calculator.R.styleable as CalculatorGridAttrs

/**
 * Children are expected to carry CovertLayoutParams; both cell counts come from styled attributes,
 * with 2 as the default for each.
 */
class BaseConvertGrid(context: Context, set: AttributeSet) : FrameLayout(context, set) {

    /**
     * When true, onMeasure keeps mHeight as a setup path computed it instead of taking the height
     * from the measure spec.
     */
    var mLayoutFixed = false
    /**
     * The mSavedPadding* fields hold the padding that onMeasure and onLayout apply themselves once
     * the real padding has been zeroed; the start value is used for both horizontal sides.
     */
    var mSavedPaddingBottom = 0
    var mSavedPaddingTop = 0
    var mSavedPaddingStart = 0
    /**
     * Clickable child under the finger at ACTION_DOWN; it is the view that gets cancelled when the
     * finger first slides onto another key.
     */
    var mTouchDownView: View? = null
    /**
     * Child that owns a sliding gesture; it is set only by forwardMoveEvent and cleared on each
     * ACTION_DOWN.
     */
    var mMovingView: View? = null
    /**
     * Window layout type from WindowUtils, possibly forced to 0; it picks the setup path in init
     * and feeds the special-window check in onMeasure.
     */
    var mConvertMode: Int = 0
    val mZoomAnimrior = LayoutGlowEffect()
    /**
     * Created in init, so in the shown code it is never null; the null checks only guard its
     * calls.
     */
    var mZoomTouchHelper: GestureHandler? = null

    /**
     * Used as the number of cells stacked vertically: heights are divided by it, while widths are
     * divided by mRowCount.
     */
    val mColumnCount: Int
    /**
     * Used as the number of cells across: every width calculation divides by it.
     */
    val mRowCount: Int

    /**
     * Set from WindowUtils.shouldApplyZoomDensity in init; when true the zoom setup path runs.
     */
    var mZoomMode = false

    /**
     * Target cell size produced by the setup paths; onMeasure shrinks the width to the column
     * width when it does not fit.
     */
    var mChildWidth = 0
    var mChildHeight = 0

    /**
     * Vertical gap between rows used by onLayout; onMeasure recomputes it to spread the leftover
     * height.
     */
    var mRowSpacing = 0
    /**
     * Horizontal gap between cells; onMeasure widens it when cells are narrower than the column
     * width the measured width allows.
     */
    var mGridSpacingZoom = 0

    /**
     * Vertical gap used only in the cell-size math of calculateZoomLayout and getNormalHeight.
     */
    var mGridSpacingRom = 0

    /**
     * Width of one column as placed by onLayout; set in onMeasure.
     */
    var mGridWidth = 0

    /**
     * Cached window width that caps mMeasureWidth for special window types or a zero width spec;
     * it is fetched once, on first need.
     */
    var mMaxWidth = 0
    var mMeasureWidth = 0
    var mHeight = 0
    /**
     * Set to 0 in both onMeasure branches, so in the shown code it adds nothing to child
     * positions.
     */
    var mOffsetX = 0
    /**
     * Cell height actually used to measure and lay out children; onMeasure keeps it no larger than
     * the cell width.
     */
    var mMeasureChildHeight = 0

    /**
     * Height left for the grid after toolbars, bars, reserves and caps; calculateZoomLayout
     * divides it among the rows.
     */
    var mAvailableHeight = 0

    /**
     * Width the grid may use, normally the window width; calculateZoomLayout divides it among the
     * columns.
     */
    var mAvailableWidth = 0

    /**
     * Reference key height and width for the scale factor; calculateZoomLayout reloads both from
     * base_convert_bottom each time it runs.
     */
    var mConvertMultiKeyHeight = 0

    var mConvertMultiKeyWidthDefault = 0
    var mConvertMultiKeyGridSpaseWidth = 0
    var mConvertMultiKeyPadding = 0
    /**
     * Side paddings, bottom inset and gap used by calculateCompactLayout.
     */
    val mPaddingRight = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
    val mPaddingLeft = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
    val mQrBottomHeight = resources.getDimensionPixelOffset(R.dimen.dimens_24dp)
    val mLandMarginEnd = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)

    /**
     * The cell counts and child size must be read before any setup path runs, since every path
     * divides by them.
     */
    init {
        val obtainStyledAttributes = context.obtainStyledAttributes(set, CalculatorGridAttrs.CalculatorGrid)
        // Indices into the CalculatorGrid styleable; a missing count falls back to 2 and a missing
        // size to 0.
        this.mColumnCount = obtainStyledAttributes.getInt(5, 2)
        this.mRowCount = obtainStyledAttributes.getInt(2, 2)
        this.mChildWidth = obtainStyledAttributes.getDimensionPixelSize(1, 0)
        this.mChildHeight = obtainStyledAttributes.getDimensionPixelSize(0, 0)
        mSavedPaddingBottom = paddingBottom
        mSavedPaddingStart = paddingStart
        obtainStyledAttributes.recycle()
        mLayoutFixed = false
        // Before the view is laid out getHeight returns 0, so mHeight starts at 0 until a setup
        // path or onMeasure sets it.
        mHeight = getHeight()
        mZoomMode = WindowUtils.shouldApplyZoomDensity(context)
        mZoomTouchHelper = GestureHandler()
        this.mMaxWidth = 0
        if (this.mZoomMode) {
            setupZoomLayout()
        } else if (WindowUtils.isPortraitFullWindow(context)) {
            setupFoldLayout()
        } else {
            // Routed by window layout type: 0 and 5 take the normal path, 3 and 4 the
            // multi-landscape path, and all others the multi-window convert path.
            this.mConvertMode = WindowUtils.getWindowLayoutType(
                getContext()
            )
            val sizes: IntArray = LayoutUtils.getWindowSize(context, true)
            // A nine-to-one pad split falls back to the normal path, except for type 8, which
            // keeps its own.
            if (WindowUtils.isPadNineToOneSplit(context) && this.mConvertMode != 8) {
                this.mConvertMode = 0
            }
            this.mSavedPaddingBottom = paddingBottom
            // Both shared scales are reset before the setup runs; calculateZoomLayout, if reached,
            // then overwrites scale.
            mUnitScale = 1.0f
            scale = 1.0f
            when (this.mConvertMode) {
                0, 5 -> setupNormalLayout(sizes, this.mConvertMode)
                3, 4 -> setupOsloMultiLandLayout()
                else -> setupZoomConvertLayout(this.mConvertMode, sizes)
            }
            // These run after the setup call, so the horizontal gap chosen there is replaced by
            // grid_space and the vertical gap by 0 before the first onMeasure; the cell sizes
            // already computed stay.
            mGridSpacingZoom = resources.getDimensionPixelOffset(R.dimen.grid_space)
            mGridSpacingRom = 0
        }
    }

    /**
     * Makes children inflated from XML get CovertLayoutParams, which onLayout needs to place them.
     */
    override fun generateLayoutParams(attributeSet: AttributeSet): FrameLayout.LayoutParams {
        return CovertLayoutParams(context, attributeSet)
    }

    /**
     * Builds square cells from the window width and returns the full grid height. Example: width
     * after padding 1000, mRowCount 4, gap 20: cell = (1000 - 3*20)/4 = 235; with mColumnCount 5
     * the result is 235*5 + 20*4 = 1255 plus top and bottom padding.
     */
    private fun getNormalHeight(): Int {
        mGridSpacingZoom =
            resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        // The same gap is used both ways, so the returned height matches the spacing across.
        this.mGridSpacingRom = mGridSpacingZoom
        val size = View.MeasureSpec.getSize(FeatureFlags.getWindowSize(context)[0]) -
                paddingStart - paddingEnd
        mChildWidth = (size - ((mRowCount - 1) * mGridSpacingZoom)) / mRowCount
        mChildHeight = mChildWidth
        return ((mChildWidth * mColumnCount) + (mGridSpacingZoom * (mColumnCount - 1))) +
                paddingBottom + paddingTop
    }

    /**
     * Turns mAvailableWidth and mAvailableHeight into cell size, gaps and the shared scale. A
     * setup path must set the area and gaps first. This method moves the current padding into the
     * saved fields and zeroes it, so it has to run after that path's own setPadding.
     */
    fun calculateZoomLayout() {
        this.mSavedPaddingTop = paddingTop
        this.mSavedPaddingStart = paddingStart
        mSavedPaddingBottom = paddingBottom
        setPadding(0, 0, 0, 0)
        // Locks the height, so onMeasure keeps the mHeight = mAvailableHeight set at the end.
        mLayoutFixed = true
        this.mConvertMultiKeyHeight =
            resources.getDimensionPixelOffset(R.dimen.base_convert_bottom)
        this.mConvertMultiKeyWidthDefault =
            resources.getDimensionPixelOffset(R.dimen.base_convert_bottom)
        var scaleWidthSize = 1.0f
        var scaleHeightSize = 1.0f
        // Width per cell is the available width, less start padding on both sides and the gaps,
        // split across mRowCount. Example: (1000 - 40 - 40 - 3*10)/4 = 222.
        val scaleForWidth: Int =
            (((mAvailableWidth - mSavedPaddingStart) - mSavedPaddingStart) - ((mRowCount - 1) * mGridSpacingZoom)) / mRowCount
        // The width scale drops below 1 only when cells are narrower than the reference key width.
        if (scaleForWidth < mConvertMultiKeyWidthDefault) {
            scaleWidthSize =
                (scaleForWidth * 1.0f) / mConvertMultiKeyWidthDefault
        }
        // Height left for cells after vertical padding and gaps. Example: 900 - 0 - 40 - 3*10 =
        // 830, so heightPerCell is 830/4 = 207.
        val scaleForHeight: Int =
            mAvailableHeight - mSavedPaddingTop - mSavedPaddingBottom - (mGridSpacingRom * (mColumnCount - 1))
        val heightPerCell = scaleForHeight / mColumnCount
        // Cells that are close to square are made square by widening the spacing instead
        if (heightPerCell > scaleForWidth) {
            // Tall cells with a width-to-height ratio of 0.85 or less stay rectangular; a closer
            // ratio makes them square and moves the spare height into the row gap.
            if ((scaleForWidth * 1.0f) / heightPerCell <= 0.85f) {
                this.mChildWidth = scaleForWidth
                this.mChildHeight = heightPerCell
            } else {
                // The row gap is the full available height less bottom padding and one gap per
                // row, split over the spaces between rows; paddingTop is already 0 here.
                this.mGridSpacingRom =
                    ((mAvailableHeight - paddingTop) - mSavedPaddingBottom) - (mGridSpacingRom * mColumnCount)
                mGridSpacingRom /= mColumnCount - 1
                this.mChildHeight = scaleForWidth
                this.mChildWidth = scaleForWidth
            }
        } else if ((heightPerCell * 1.0f) / scaleForWidth > 0.85f) {
            // Wide cells whose height is over 0.85 of the width become squares of heightPerCell,
            // and the spare width goes into the column gaps. Example above: 207/222 = 0.93, so the
            // gap becomes (1000 - 80 - 4*207)/3 = 30 and the cells are 207 by 207.
            this.mGridSpacingZoom =
                (((mAvailableWidth - mSavedPaddingStart) - mSavedPaddingStart) - (mRowCount * heightPerCell)) / (mRowCount - 1)
            this.mChildWidth = heightPerCell
            this.mChildHeight = heightPerCell
        } else {
            // Otherwise the cell keeps its own width and height.
            this.mChildWidth = scaleForWidth
            this.mChildHeight = heightPerCell
        }

        // Height scale against the reference key height; the smaller of the two scales is then
        // kept.
        if (this.mChildHeight < mConvertMultiKeyHeight) {
            scaleHeightSize =
                (this.mChildHeight * 1.0f) / mConvertMultiKeyHeight
        }
        if (scaleWidthSize < scaleHeightSize) {
            scaleHeightSize = scaleWidthSize
        }
        LogUtils.debug(
            "BaseConvertGrid",
            "scaleHeightSize =" + scaleHeightSize + ", scaleWidthSize=" + scaleWidthSize + ", mGridSpacingRom=" + this.mGridSpacingRom + ",mGridSpacing = " + this.mGridSpacingZoom
        )
        // scaleX is clamped to 1 when the combined scale is above 0.7; it and the width scale are
        // then passed to FloatRatio.ratioOf.
        var scaleX = scaleHeightSize
        if (scaleHeightSize > 0.7f) {
            scaleX = 1.0f
        }
        this.mHeight = mAvailableHeight
        // scale lives in the companion object, so it is shared by every instance. The grid
        // constructed last sets it.
        scale = FloatRatio.ratioOf(scaleX, scaleWidthSize)
    }

    /**
     * Tablet layout for window type 0: sets the cell width from the full window width with a 12dp
     * gap, and the height as a fixed ratio of that width. mLayoutFixed is not set here; on tablets
     * onMeasure replaces mHeight from mChildHeight.
     */
    fun calculateCompactLayout() {
        this.mSavedPaddingTop = paddingTop
        this.mSavedPaddingStart = paddingStart
        mSavedPaddingBottom = paddingBottom
        // Padding is zeroed first, so each branch below can set fresh padding and read it back
        // into the saved fields.
        setPadding(0, 0, 0, 0)
        val windowSize = LayoutUtils.getWindowSize(context, false)
        val windowWidth = windowSize[0]
        val windowHeight = windowSize[1]
        this.mRowSpacing = mLandMarginEnd
        mGridSpacingZoom = mLandMarginEnd
        // First estimate with no padding; both branches below recompute it after setting their
        // padding.
        mChildWidth =
            (windowWidth - mSavedPaddingStart - mSavedPaddingStart - ((mRowCount - 1) * mGridSpacingZoom)) / mRowCount
        if (WindowUtils.isLandscapeRotation(context)) {
            // Width of one of twelve equal columns across the window with eleven gaps. Example:
            // width 2400, 40 px sides, 12 px gap: (2400 - 80 - 132)/12 = 182, so each side padding
            // is 40 + (12 + 182)*2 = 428.
            val oneFeiSize = (((windowWidth - mPaddingLeft) - mPaddingRight) - (mGridSpacingZoom * 11)) / 12
            // Only the bottom padding differs: the gesture bar case reserves mQrBottomHeight.
            if (WindowUtils.hasGestureNavigationBar(context)) {
                setPadding(
                    mPaddingLeft + ((mLandMarginEnd + oneFeiSize) * 2),
                    0,
                    mPaddingRight + ((mLandMarginEnd + oneFeiSize) * 2),
                    mQrBottomHeight
                )
            } else {
                setPadding(
                    mPaddingLeft + ((mLandMarginEnd + oneFeiSize) * 2),
                    0,
                    mPaddingRight + ((mLandMarginEnd + oneFeiSize) * 2),
                    0
                )
            }

            // The padding is read back, then zeroed again; from here on the side padding lives
            // only in the saved fields.
            this.mSavedPaddingTop = paddingTop
            this.mSavedPaddingStart = paddingStart
            mSavedPaddingBottom = paddingBottom
            setPadding(0, 0, 0, 0)
            // Example continued with mRowCount 4: (2400 - 428 - 428 - 3*12)/4 = 377.
            mChildWidth =
                (windowWidth - mSavedPaddingStart - mSavedPaddingStart - ((mRowCount - 1) * mGridSpacingZoom)) / mRowCount
            // Landscape cells are short: 0.32 of the width below 800dp of window height, 0.42
            // otherwise, truncated to whole pixels.
            mChildHeight = if (DensityUtils.pxToDp(
                    context,
                    windowHeight
                ) < 800
            ) (mChildWidth * 0.32).toInt() else (mChildWidth * 0.42).toInt()
        } else {
            // Portrait keeps only the plain side padding and the bottom inset.
            setPadding(mPaddingLeft, 0, mPaddingRight, mQrBottomHeight)
            this.mSavedPaddingTop = paddingTop
            this.mSavedPaddingStart = paddingStart
            mSavedPaddingBottom = paddingBottom
            setPadding(0, 0, 0, 0)
            mChildWidth =
                (windowWidth - mSavedPaddingStart - mSavedPaddingStart - ((mRowCount - 1) * mGridSpacingZoom)) / mRowCount
            // The portrait ratio depends on window width in dp: 0.72 below 800dp, 0.62 otherwise.
            mChildHeight =
                (mChildWidth * (if (DensityUtils.pxToDp(context, windowWidth) < 800) 0.72 else 0.62)).toInt()
        }
    }

    /**
     * Loads sizes for multi-window convert keys. calculateZoomLayout later replaces the key height
     * and width with base_convert_bottom, while the grid gap width and padding stay.
     */
    fun loadMultiConvertDimens() {
        this.mConvertMultiKeyHeight =
            resources.getDimensionPixelOffset(R.dimen.multi_convert_key_height)
        this.mConvertMultiKeyWidthDefault =
            resources.getDimensionPixelOffset(R.dimen.multi_convert_key_width)
        this.mConvertMultiKeyGridSpaseWidth =
            resources.getDimensionPixelOffset(R.dimen.multi_convert_key_grid_spase_width)
        this.mConvertMultiKeyPadding =
            resources.getDimensionPixelOffset(R.dimen.dimens_7dp)
    }

    /**
     * Zoom layout for card styles other than 3: picks a refresh-area height, gaps and side
     * paddings, subtracts them and the top space from the window height, then calls
     * calculateZoomLayout.
     */
    fun setupLandZoomLayout(cardStyle: Int) {
        val windowSize: IntArray = LayoutUtils.getWindowSize(context, true)
        val windowHeight = windowSize[1]
        // Space above the grid: toolbar, status bar and a toolbar margin.
        val marginTop: Int =
            resources.getDimensionPixelSize(R.dimen.toolbar_height) +
                    WindowUtils.getStatusBarHeight(context) +
                    resources.getDimensionPixelSize(R.dimen.land_zoom_margin_toolbar_top)
        var paddingLeftSize: Int
        var paddingRightSize: Int
        var refreshHeight =
            resources.getDimensionPixelSize(R.dimen.base_land_zoom_refresh_height_max)
        paddingLeftSize = resources.getDimensionPixelSize(R.dimen.land_zoom_padding_start_max)
        paddingRightSize = resources.getDimensionPixelSize(R.dimen.land_zoom_padding_end_max)
        // Taller windows use a smaller refresh height, and below 520dp the max value stays; the
        // 544 and 520 steps use the same resource.
        val heightDp = DensityUtils.pxToDp(context, windowHeight)
        if (heightDp > 570.0) {
            refreshHeight =
                resources.getDimensionPixelSize(R.dimen.base_land_zoom_refresh_height_min)
        } else if (heightDp > 544.0) {
            refreshHeight =
                resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_height_min)
        } else if (heightDp > 520.0) {
            refreshHeight =
                resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_height_min)
        }
        // Card style 1 overrides the height-based refresh choice with
        // land_zoom_refresh_height_max; style 2 keeps it and narrows the sides; any other style
        // drops the refresh area.
        when (cardStyle) {
            1 -> {
                this.mGridSpacingZoom =
                    resources.getDimensionPixelOffset(R.dimen.dimens_5dp)
                this.mGridSpacingRom =
                    resources.getDimensionPixelOffset(R.dimen.dimens_3dp)
                refreshHeight =
                    resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_height_max)
            }
            2 -> {
                this.mGridSpacingZoom =
                    resources.getDimensionPixelOffset(R.dimen.dimens_6dp)
                this.mGridSpacingRom =
                    resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                paddingLeftSize = resources.getDimensionPixelSize(R.dimen.land_zoom_padding_start_min)
                paddingRightSize = resources.getDimensionPixelSize(R.dimen.land_zoom_padding_end_min)
            }
            else -> refreshHeight = 0
        }
        var zoomBottomOffset: Int =
            resources.getDimensionPixelSize(R.dimen.zoom_bottom_bar_line)
        // The drawer bottom padding becomes the saved bottom padding. A positive zoom bar offset
        // reduces it by that amount and also removes the bottom-line allowance added below.
        mSavedPaddingBottom = (resources.getDimensionPixelSize(R.dimen.land_zoom_drawer_padding_bottom).toFloat()).toInt()
        // This local scale shadows the companion scale; the shared value is not changed here.
        val scale: Int = FeatureFlags.getZoomBarOffset()
        if (scale > 0) {
            mSavedPaddingBottom -= scale
            zoomBottomOffset = 0
        }
        setPadding(paddingLeftSize, 0, paddingRightSize, mSavedPaddingBottom)
        this.mAvailableWidth = windowSize[0]
        // zoomBottomOffset is added, so the bottom-line height enlarges the available area unless
        // a zoom bar offset is present.
        this.mAvailableHeight = windowHeight - refreshHeight - marginTop + zoomBottomOffset
        calculateZoomLayout()
    }

    /**
     * Card style 3 is sized from WindowUtils.getCardSizeRatios; any other style goes to
     * setupLandZoomLayout.
     */
    fun setupZoomLayout() {
        val cardStyle: Int = FeatureFlags.getAspectType(context)
        if (cardStyle != 3) {
            setupLandZoomLayout(cardStyle)
            return
        }

        this.mGridSpacingZoom =
            resources.getDimensionPixelOffset(R.dimen.base_zoom_grid_space)
        this.mGridSpacingRom = resources.getDimensionPixelOffset(R.dimen.grid_space)
        val windowSize: IntArray = LayoutUtils.getWindowSize(context, false)
        val windowHeight = windowSize[1]
        this.mAvailableWidth = windowSize[0]
        val spaceToolbarMarginTop: Int =
            resources.getDimensionPixelSize(R.dimen.toolbar_height) +
                    WindowUtils.getStatusBarHeight(context) +
                    resources.getDimensionPixelSize(R.dimen.more_function_margin_top)
        val ratios: DoubleArray = WindowUtils.getCardSizeRatios(context)
        // With anything other than three ratios nothing below runs: the available area stays unset
        // and calculateZoomLayout is not called.
        if (ratios.size == 3) {
            // ratios[1] is compared with 520, 600 and 700. Below 520 gets the tightest gaps and
            // smallest reserve, and 700 or more gets 16dp and 11dp gaps with the big reserve.
            val heightRatio = ratios[1]
            var zoomBottomOffset = 0
            if (heightRatio < 520.0) {
                this.mGridSpacingZoom =
                    resources.getDimensionPixelOffset(R.dimen.base_zoom_grid_space_min)
                this.mGridSpacingRom =
                    resources.getDimensionPixelOffset(R.dimen.base_zoom_grid_space_min)
                zoomBottomOffset =
                    resources.getDimensionPixelOffset(R.dimen.base_content_zoom_height_min)
            } else if (heightRatio < 600.0) {
                zoomBottomOffset =
                    resources.getDimensionPixelOffset(R.dimen.base_content_zoom_height_medium)
            } else if (heightRatio < 700.0) {
                zoomBottomOffset =
                    resources.getDimensionPixelOffset(R.dimen.base_content_zoom_height_medium)
            } else {
                this.mGridSpacingZoom =
                    resources.getDimensionPixelOffset(R.dimen.dimens_16dp)
                this.mGridSpacingRom =
                    resources.getDimensionPixelOffset(R.dimen.dimens_11dp)
                zoomBottomOffset =
                    resources.getDimensionPixelOffset(R.dimen.base_content_zoom_height_big)
            }
            // With a zoom bar, the bottom padding becomes 8dp and is applied, so
            // calculateZoomLayout saves that value.
            if (WindowUtils.getZoomBarOffset(context) > 0) {
                this.mSavedPaddingBottom = resources.getDimensionPixelSize(R.dimen.dimens_8dp)
                setPadding(
                    paddingStart,
                    paddingTop,
                    paddingEnd,
                    mSavedPaddingBottom
                )
            }
            // Window height less the bottom reserve, top space, zoom bar offset and bottom
            // padding, then capped at base_zoom_height_limit.
            this.mAvailableHeight =
                (((windowHeight.toFloat()) - (zoomBottomOffset.toFloat())) - (spaceToolbarMarginTop.toFloat()) -
                        (WindowUtils.getZoomBarOffset(context)
                            .toFloat()) - (mSavedPaddingBottom.toFloat())).toInt()
            val zoomBottomOffset2 =
                resources.getDimensionPixelOffset(R.dimen.base_zoom_height_limit)
            if (this.mAvailableHeight > zoomBottomOffset2) {
                this.mAvailableHeight = zoomBottomOffset2
            }
            calculateZoomLayout()
        }
    }

    /**
     * Portrait full-window layout: reserves the fold content height, the top space and the
     * navigation bar, then softens the cap for tall windows.
     */
    fun setupFoldLayout() {
        this.mGridSpacingZoom =
            resources.getDimensionPixelOffset(R.dimen.base_zoom_grid_space)
        this.mGridSpacingRom = resources.getDimensionPixelOffset(R.dimen.grid_space)
        val windowSize: IntArray = LayoutUtils.getWindowSize(context, false)
        val windowHeight: Int = windowSize[1]
        this.mAvailableWidth = windowSize[0]
        val spaceToolbarMarginTop: Int =
            (resources.getDimensionPixelSize(R.dimen.toolbar_height) +
                    WindowUtils.getStatusBarHeight(context) +
                    resources.getDimensionPixelSize(R.dimen.more_function_margin_top)).toInt()
        this.mAvailableHeight =
            (windowHeight.toFloat() - (resources.getDimensionPixelOffset(R.dimen.base_content_fold_height_default).toFloat()) - (spaceToolbarMarginTop.toFloat()) -
                    WindowUtils.getNavigationBarHeight(context)
                        .toFloat()).toInt()
        // Wide fold screens allow a larger keyboard height.
        val bottomHeight: Int = if (WindowUtils.isWideFoldScreen(context, true)) {
            resources.getDimensionPixelSize(R.dimen.max_calculator_keyboard_fold_height)
        } else {
            resources.getDimensionPixelSize(R.dimen.calculator_keyboard_fold_height)
        }
        // Only a third of the height above the cap is kept. Example: available 1200, cap 900:
        // (1200 - 900)/3 + 900 = 1000.
        if (this.mAvailableHeight > bottomHeight) {
            this.mAvailableHeight =
                ((((this.mAvailableHeight) - (bottomHeight)) / 3) + bottomHeight)
        }
        calculateZoomLayout()
    }

    // Hands a sliding touch over to the newly touched view and cancels it on the previous one
    fun forwardMoveEvent(event: MotionEvent, clickableView: View) {
        LogUtils.debug("BaseConvertGrid", "dispatchTouchEvent() event = move")
        // The first copy becomes ACTION_DOWN (action 0) and goes to the new view, so that view
        // starts its own press.
        val obtain: MotionEvent = MotionEvent.obtain(event)
        // x and y are the distances from the child's top-left corner to the touch point in this
        // view's coordinates; offsetLocation adds them to the copy's position.
        val x = event.x - clickableView.left
        val y = event.y - clickableView.top
        obtain.offsetLocation(x, y)
        obtain.action = 0
        clickableView.dispatchTouchEvent(obtain)
        if (clickableView is InterceptFrameLayout) {
            clickableView.setMoveDown(true)
        }
        if (clickableView is COUIButton) {
            clickableView.setMoveDown(true)
        }
        // The gesture helper sees both the original move and the synthetic down.
        if (mZoomTouchHelper != null) {
            mZoomTouchHelper!!.handleMoveEvent(event, obtain, this, context, mZoomAnimrior)
        }
        // The first copy is recycled once both consumers are done with it.
        obtain.recycle()
        // The cancel copy is taken before event is offset below, so it still holds the grid
        // coordinates; taking it afterwards would also shift it by the new view's offset.
        val obtain2: MotionEvent = MotionEvent.obtain(event)
        // The caller's own event is shifted and delivered to the new view as a move;
        // dispatchTouchEvent returns true right after this call.
        event.offsetLocation(x, y)
        clickableView.dispatchTouchEvent(event)
        if (mMovingView != null) {
            obtain2.offsetLocation(obtain2.x - mMovingView!!.left, obtain2.y - mMovingView!!.top)
        }
        // Action 3 is ACTION_CANCEL, which ends the press on the view that held the gesture.
        obtain2.action = 3
        // On the first handover there is no owner yet, so the event takes normal dispatch and the
        // touch-down view becomes the view to cancel.
        if (mMovingView == null) {
            super.dispatchTouchEvent(event)
            if (mTouchDownView != null) {
                mMovingView = mTouchDownView
            }
        }
        if (mMovingView != null) {
            mMovingView!!.dispatchTouchEvent(obtain2)
        }
        obtain2.recycle()
        // The new view owns the gesture until the next ACTION_DOWN.
        mMovingView = clickableView
    }

    /**
     * True when the finger is over a clickable view other than the gesture owner, which is the
     * touch-down view before any handover and mMovingView after. A null view never intercepts.
     */
    fun shouldInterceptTouch(view: View?): Boolean {
        return if (view == null) {
            false
        } else if (mMovingView == null && mTouchDownView != view) {
            true
        } else {
            mMovingView != null && mMovingView != view
        }
    }

    /**
     * Children are drawn first, then the glow effect is applied over the grid using the helper's
     * drawing flag.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (mZoomTouchHelper != null) {
            mZoomAnimrior.applyRenderEffect(this, mZoomTouchHelper!!.isDrawing)
        }
    }

    /**
     * Every event reaches the gesture helper before routing, including moves that are consumed
     * below.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (mZoomTouchHelper != null) {
            mZoomTouchHelper!!.handleTouchEvent(event, this, context, mZoomAnimrior, mGridSpacingZoom)
        }
        var result = false
        when (event.actionMasked) {
            // A new gesture clears the previous owner and records the clickable view under the
            // finger.
            MotionEvent.ACTION_DOWN -> {
                mMovingView = null
                mTouchDownView = LayoutUtils.findTouchedClickableView(this, event)
                result = super.dispatchTouchEvent(event)
            }

            // A move onto a newly entered clickable view triggers a handover; otherwise it goes to
            // the current owner, and only with no owner does it take normal dispatch.
            MotionEvent.ACTION_MOVE -> {
                val clickable = LayoutUtils.findTouchedClickableView(this, event)
                val intercept = shouldInterceptTouch(clickable)
                if (clickable != null && intercept) {
                    forwardMoveEvent(event, clickable)
                    return true
                }
                if (mMovingView != null) {
                    mMovingView!!.dispatchTouchEvent(event)
                    return true
                }
                result = super.dispatchTouchEvent(event)
            }

            else -> {
                // Up and cancel go only to the gesture owner when there is one, so the key the
                // finger slid onto finishes the press; other actions, and ends without an owner,
                // use normal dispatch.
                if ((event.actionMasked == MotionEvent.ACTION_CANCEL) || (event.actionMasked == MotionEvent.ACTION_UP)) {
                    if (mMovingView != null) {
                        mMovingView!!.dispatchTouchEvent(event)
                        return true
                    }
                }
                result = super.dispatchTouchEvent(event)
            }
        }
        return result
    }

    /**
     * Layout path for window types 0 and 5. It sets bottom and side padding, then picks an
     * available height and a keyboard cap for one of three cases. Finally it uses the compact
     * layout for tablets in window type 0 and the zoom layout otherwise.
     */
    fun setupNormalLayout(sizes: IntArray, type: Int) {
        var keyboard = 0
        val spaceToolbarMarginTop =
            resources.getDimensionPixelSize(R.dimen.toolbar_height) + WindowUtils.getStatusBarHeight(
                context
            ) +
                    resources.getDimensionPixelSize(R.dimen.more_function_margin_top)
        val windowSize = LayoutUtils.getWindowSize(context, false)
        val height = windowSize[1]
        // Gesture navigation without a visible bar gets its own bottom padding resource.
        this.mSavedPaddingBottom =
            if (WindowUtils.isGestureNavigation(context) && !WindowUtils.hasGestureNavigationBar(
                    context
                )
            ) {
                resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_navigation_bar_bottom_padding)
            } else {
                resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_bottom_padding)
            }
        this.mSavedPaddingStart =
            resources.getDimensionPixelSize(R.dimen.convert_item_margin)
        // Side padding is convert_item_margin on both sides; the chosen calculate method later
        // moves it into the saved fields.
        setPadding(
            mSavedPaddingStart,
            paddingTop,
            mSavedPaddingStart,
            mSavedPaddingBottom
        )
        // Type 5 in a narrow (under 360dp) and tall (over 700dp) window uses the square-cell
        // height from getNormalHeight.
        if (type == 5 && (DensityUtils.pxToDp(
                context,
                sizes[0]
            ) < 360) && (DensityUtils.pxToDp(context, sizes[1]) > 700)
        ) {
            this.mAvailableWidth = windowSize[0]
            this.mAvailableHeight = getNormalHeight()
            keyboard =
                resources.getDimensionPixelSize(R.dimen.base_keyboard_port_land_height)
        } else if (WindowUtils.isTabletDevice(context)) {
            // Tablets use separate horizontal and vertical gaps and subtract
            // more_function_margin_top once more beyond spaceToolbarMarginTop.
            this.mGridSpacingZoom =
                resources.getDimensionPixelOffset(R.dimen.base_table_grid_space_h)
            mGridSpacingRom =
                resources.getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
            this.mAvailableWidth = windowSize[0]
            this.mAvailableHeight =
                (height - resources.getDimensionPixelOffset(R.dimen.base_content_fold_height_default) - spaceToolbarMarginTop -
                        WindowUtils.getNavigationBarHeight(context) - resources.getDimensionPixelSize(
                    R.dimen.more_function_margin_top
                )).toFloat().toInt()
            // The tablet keyboard cap depends on orientation.
            keyboard = if (WindowUtils.isPortraitLayout(context)) {
                resources.getDimensionPixelSize(R.dimen.base_keyboard_table_port_height)
            } else {
                resources.getDimensionPixelSize(R.dimen.base_keyboard_table_land_height)
            }
        } else {
            // Other devices use the vertical gap resource both ways.
            this.mGridSpacingZoom =
                resources.getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
            this.mGridSpacingRom =
                resources.getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
            this.mAvailableWidth = windowSize[0]
            this.mAvailableHeight =
                (height - resources.getDimensionPixelOffset(R.dimen.base_content_fold_height_default) - spaceToolbarMarginTop -
                        WindowUtils.getNavigationBarHeight(context)).toFloat().toInt()
            keyboard =
                resources.getDimensionPixelSize(R.dimen.base_keyboard_port_land_height)
        }
        // The available height never exceeds the keyboard height chosen above.
        if (this.mAvailableHeight > keyboard) {
            this.mAvailableHeight = keyboard
        }
        // This reads getWindowLayoutType directly rather than the type argument; it is the same
        // case that onMeasure gives a fixed 12dp row gap.
        if (WindowUtils.isTablet(context) &&
            WindowUtils.getWindowLayoutType(context) == 0
        ) {
            calculateCompactLayout()
        } else {
            calculateZoomLayout()
        }
    }

    /**
     * Layout path for window types 3 and 4: side padding comes from the window size class, gaps
     * are equal both ways, and the available height is capped by
     * base_keyboard_table_multi_land_height_limit.
     */
    fun setupOsloMultiLandLayout() {
        LogUtils.debug("BaseConvertGrid", "isOsloMultiLand()")
        // Size class 2 uses convert_item_margin; any other class uses the fold display padding.
        this.mSavedPaddingStart = if (WindowUtils.getWindowSizeClass(context) == 2) {
            if (WindowUtils.getWindowSizeClass(context) == 2) {
                resources.getDimensionPixelSize(R.dimen.convert_item_margin)
            } else {
                resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start)
            }
        } else {
            resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start)
        }
        // mSavedPaddingBottom still holds the value read in init.
        setPadding(
                mSavedPaddingStart,
                paddingTop,
                mSavedPaddingStart,
                mSavedPaddingBottom
        )
        this.mGridSpacingZoom =
            resources.getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
        // Logged before calculateZoomLayout, so the child sizes shown are still those read from
        // attributes.
        LogUtils.debug(
            "BaseConvertGrid",
            "6mGridSpacing =" + this.mGridSpacingZoom + " , childWidth =" + this.mChildWidth + " , mMeasureChildHeight = " + this.mChildHeight
        )
        this.mGridSpacingRom =
            resources.getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
        val windowSize: IntArray = LayoutUtils.getWindowSize(context, false)
        val windowHeight = windowSize[1]
        this.mAvailableWidth = windowSize[0]
        val spaceToolbarMarginTop: Int =
            resources.getDimensionPixelSize(R.dimen.toolbar_height) + WindowUtils.getStatusBarHeight(
                context
            ) +
                    resources.getDimensionPixelSize(R.dimen.more_function_margin_top)
        // Window height less the fold content reserve, the top space and the navigation bar.
        this.mAvailableHeight =
            (windowHeight.toFloat() - (resources.getDimensionPixelOffset(R.dimen.base_content_fold_height_default).toFloat()) - (spaceToolbarMarginTop.toFloat()) -
                    WindowUtils.getNavigationBarHeight(context)
                        .toFloat()).toInt()
        val limit = resources.getDimensionPixelSize(R.dimen.base_keyboard_table_multi_land_height_limit)
        if (this.mAvailableHeight > limit) {
            this.mAvailableHeight = limit
        }
        calculateZoomLayout()
    }

    /**
     * Layout path for the remaining window types. It locks the height, loads the multi-window key
     * sizes and adjusts padding for gesture bars in types 7 and 8. setupMultiLayout then
     * recomputes both available values and both gaps, so only the padding set here carries
     * through.
     */
    fun setupZoomConvertLayout(convertMode: Int, sizes: IntArray) {
        val spaceToolbarMarginTop: Int
        mLayoutFixed = true
        spaceToolbarMarginTop =
            WindowUtils.getStatusBarHeight(context) + resources.getDimensionPixelOffset(R.dimen.tab_padding_top)
        this.mAvailableHeight =
            (sizes[1].toFloat() - (spaceToolbarMarginTop.toFloat())).toInt()
        this.mAvailableWidth = sizes[0]
        loadMultiConvertDimens()
        // With a gesture bar, types 7 and 8 get 8dp bottom padding and no top padding.
        if (WindowUtils.hasGestureNavigationBar(context) && (convertMode == 8 || convertMode == 7)) {
            mGridSpacingRom =
                resources.getDimensionPixelOffset(R.dimen.dimens_3dp)
            mSavedPaddingBottom =
                resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
            setPadding(
                paddingStart,
                0,
                paddingEnd,
                mSavedPaddingBottom
            )
        }
        setupMultiLayout(convertMode, sizes)
    }

    /**
     * Sizes the grid for a multi-window type. When LayoutUtils.fitsLayoutMode accepts the size,
     * tight gaps apply, the toolbar is not reserved and a height limit applies. Otherwise gaps are
     * 8dp and the content reserve depends on window height.
     */
    fun setupMultiLayout(type: Int, sizes: IntArray) {

        val isHideNav = WindowUtils.isGestureNavigation(context)
        val windowHeight = sizes[1]
        this.mAvailableWidth = sizes[0]
        var toolheight =
            resources.getDimensionPixelSize(R.dimen.toolbar_height) + WindowUtils.getStatusBarHeight(context) +
                    resources.getDimensionPixelSize(R.dimen.more_function_margin_top)
        val heightLimit: Int
        val sliceHeightOneLine: Int

        if (LayoutUtils.fitsLayoutMode(context, sizes, type, false)) {
            val navigationBarHeight = WindowUtils.getNavigationBarHeight(context)
            // Type 8 with a visible navigation bar loses that bar's width; type 7 with one gets
            // 2dp top and 8dp bottom padding; type 6 gets 14dp bottom padding and no top.
            if (type == 8 && !isHideNav) {
                this.mAvailableWidth -= navigationBarHeight
            } else if (type == 7 && !isHideNav) {
                this.mSavedPaddingBottom =
                    resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                setPadding(
                    paddingStart,
                    resources.getDimensionPixelOffset(R.dimen.dimens_2dp),
                    paddingEnd,
                    mSavedPaddingBottom
                )
            } else if (type == 6) {
                this.mSavedPaddingBottom =
                    resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
                setPadding(
                    paddingStart,
                    0,
                    paddingEnd,
                    mSavedPaddingBottom
                )
            }
            this.mGridSpacingRom = resources.getDimensionPixelOffset(R.dimen.dimens_4dp)
            this.mGridSpacingZoom = resources.getDimensionPixelOffset(R.dimen.dimens_6dp)
            // heightLimit caps the final available height only in this branch; the 0 set in the
            // other branch means no cap.
            heightLimit =
                resources.getDimensionPixelOffset(R.dimen.base_content_no_toolbar_height)
            sliceHeightOneLine =
                resources.getDimensionPixelOffset(R.dimen.base_content_one_line_height_min)
            // Instead of the full toolbar, only 12dp is reserved on API 34 and above, or the
            // status bar height below that.
            toolheight = if (WindowUtils.isSdkAtLeast(34)) { // Android 14
                resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
            } else {
                WindowUtils.getStatusBarHeight(context)
            }
        } else {
            this.mGridSpacingZoom = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
            this.mGridSpacingRom = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
            // Under 460dp of window height, the content reserve above the grid is smaller.
            sliceHeightOneLine = if (DensityUtils.pxToDp(context, sizes[1]) < 460) {
                resources.getDimensionPixelOffset(R.dimen.base_content_multi_height_min)
            } else {
                resources.getDimensionPixelOffset(R.dimen.base_content_multi_height_medium)
            }
            heightLimit = 0
        }
        // Type 1 reserves 24dp more, but only in the top-offset multi-window branch below.
        val zoomBottomOffset: Int = if (type == 1) {
            resources.getDimensionPixelOffset(R.dimen.dimens_24dp)
        } else {
            0
        }
        // Top-offset multi-window also subtracts the navigation bar and the type 1 reserve, and
        // sets the key grid gap to 8dp.
        this.mAvailableHeight =
            if (WindowUtils.isTopOffsetMultiWindow(context)) {
                this.mConvertMultiKeyGridSpaseWidth =
                    resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                (windowHeight - sliceHeightOneLine - toolheight - zoomBottomOffset - WindowUtils.getNavigationBarHeight(context))
            } else {
                (windowHeight.toFloat() - sliceHeightOneLine - toolheight).toInt()
            }
        // Example: window 1200, content reserve 300 and top 100 leave 800; type 6 then subtracts
        // its bottom space, say 50, giving 750, and a heightLimit of 600 caps that at 600.
        val buttonSpace = getBottomSpace(type)
        this.mAvailableHeight = mAvailableHeight - buttonSpace
        val defaultAvaliableHeight = mAvailableHeight
        if (heightLimit > 0 && heightLimit < defaultAvaliableHeight){
            this.mAvailableHeight = heightLimit
        }
        // Below 250 px the gaps switch to the zoom grid space across and 4dp down.
        if (this.mAvailableHeight < 250) {
            this.mGridSpacingZoom = resources.getDimensionPixelOffset(R.dimen.base_zoom_grid_space)
            this.mGridSpacingRom = resources.getDimensionPixelOffset(R.dimen.dimens_4dp)
        }
        calculateZoomLayout()
    }

    /**
     * Moves padding into the saved fields as the layout paths do; right is not stored, since
     * layout mirrors the start padding on both sides.
     */
    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        this.mSavedPaddingTop = top
        this.mSavedPaddingStart = left
        mSavedPaddingBottom = bottom
        setPadding(0, 0, 0, 0)
    }

    /**
     * Only type 6 reserves space: the cutout's top offset, or 18dp when that offset is not
     * positive.
     */
    fun getBottomSpace(type: Int): Int {
        var space = 0
        if (type == 6) {
            space = WindowUtils.getCutoutTopOffset(context)
            if (space <= 0) {
                space = context.resources.getDimensionPixelOffset(R.dimen.dimens_18dp)
            }
        }
        return space
    }

    /**
     * Places each child by hand in its row and column. super is not called, so children without
     * CovertLayoutParams, or with an unset row or column, are not laid out here.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childCount = this.childCount
        for (i2 in 0 until childCount) {
            val childAt: View = this.getChildAt(i2)
            if (childAt.layoutParams is CovertLayoutParams) {
                val covertLayoutParams: CovertLayoutParams =
                    childAt.layoutParams as CovertLayoutParams
                // EMPTY_POSITION marks a row or column missing from the child's attributes.
                if (!(covertLayoutParams.getRow() == CovertLayoutParams.EMPTY_POSITION ||
                            covertLayoutParams.getColumn() == CovertLayoutParams.EMPTY_POSITION)
                ) {
                    val row: Int = covertLayoutParams.getRow()
                    val column: Int = covertLayoutParams.getColumn()
                    // Example: start padding 40, column width 235, gap 20, column 2: left = 40 +
                    // 470 + 40 = 550 and right = 40 + 705 + 40 = 785. Rows stack the same way
                    // using mMeasureChildHeight and mRowSpacing.
                    childAt.layout(
                        (mSavedPaddingStart) + (column * mGridWidth) + (column * mGridSpacingZoom) + mOffsetX,
                        (mSavedPaddingTop) + (row * mMeasureChildHeight) + (row * mRowSpacing),
                        (mSavedPaddingStart) + ((column + 1) * mGridWidth) + (column * mGridSpacingZoom) + mOffsetX,
                        (mSavedPaddingTop) + ((row + 1) * mMeasureChildHeight) + (row * mRowSpacing)
                    )

                }
            }
        }
    }

    /**
     * Fits the setup's cell size into the measured width, derives the row gap from the height,
     * measures each child to exactly one cell, and reports the size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mMeasureWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        var maxWidth = 0
        val convertMode: Int = WindowUtils.getWindowLayoutType(
            context
        )
        // For special window types, or a zero width spec, the width is capped at the window width,
        // which is fetched once and cached.
        if (WindowUtils.isSpecialWindowType(this.mConvertMode) || (this.mMeasureWidth == 0)) {
            if (mMaxWidth == 0) {
                mMaxWidth = LayoutUtils.getWindowSize(context, true)[0]
            }
            if (mMeasureWidth > mMaxWidth) {
                mMeasureWidth = mMaxWidth
            }
        }

        // Unless a setup path locked it, the height follows the spec.
        if (!mLayoutFixed) {
            mHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        }

        // Column width the measured width allows. Example: (1080 - 40 - 40 - 3*20)/4 = 235.
        maxWidth =
            (((mMeasureWidth - mSavedPaddingStart) - mSavedPaddingStart) - ((mRowCount - 1) * mGridSpacingZoom)) / mRowCount
        this.mGridWidth = maxWidth
        var measureChildWidth = mChildWidth
        this.mMeasureChildHeight = this.mChildHeight

        // Cells wider than the column shrink to it, and a square cell stays square. Example: a 250
        // by 250 cell becomes 235 by 235.
        if (mGridWidth <= measureChildWidth) {
            if (mMeasureChildHeight == measureChildWidth) {
                this.mMeasureChildHeight = mGridWidth
            }


            measureChildWidth = mGridWidth
            mOffsetX = 0
        } else {
            // Cells narrower than the column keep their width, and the spare width goes into the
            // gaps. Example: width 200 in 1000 px: (1000 - 800)/3 = 66 per gap.
            this.mGridWidth = mChildWidth
            this.mGridSpacingZoom =
                ((((mMeasureWidth - mSavedPaddingStart) - mSavedPaddingStart) - (mChildWidth * mRowCount)) / (mRowCount - 1))

            measureChildWidth = mGridWidth
            mOffsetX = 0
        }
        // The cell height is never larger than its width.
        if (mMeasureChildHeight > measureChildWidth) {
            this.mMeasureChildHeight = measureChildWidth
        }
        this.mRowSpacing =
            ((((mHeight - mSavedPaddingBottom) - mSavedPaddingTop) - (mMeasureChildHeight * mColumnCount)) / (mColumnCount - 1))
        LogUtils.debug(
            "BaseConvertGrid",
            "mGridWidth = " + this.mGridWidth + " , mGridSpacing =" + this.mGridSpacingZoom + " , childWidth =" + measureChildWidth + " , mMeasureChildHeight = " + this.mMeasureChildHeight
        )
        val childCount = this.childCount
        for (i2 in 0 until childCount) {
            this.getChildAt(i2).measure(
                MeasureSpec.makeMeasureSpec(measureChildWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mMeasureChildHeight, MeasureSpec.EXACTLY)
            )
        }
        // Tablet compact case: a fixed 12dp row gap, and a height built from the cell size that
        // replaces the spec height.
        if (WindowUtils.isTablet(context) && convertMode == 0 && !WindowUtils.shouldApplyZoomDensity(context)) {
            this.mRowSpacing =
                resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
            this.mHeight =
                (mChildHeight * mColumnCount) + (mGridSpacingZoom * (mColumnCount - 1)) + mSavedPaddingBottom
        }

        setMeasuredDimension(mMeasureWidth, mHeight)

    }

    /**
     * Keeps the glow effect's resolution in step with the view size.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        mZoomAnimrior.setResolution(getWidth(), getHeight())
    }

    companion object {
        /**
         * Shared by every grid instance; init resets both to 1 outside the zoom and fold paths,
         * and calculateZoomLayout sets scale.
         */
        var mUnitScale = 1.0f
        /**
         * Exposed to Java callers as a plain static field.
         */
        @JvmField var scale = 1.0f
    }

    /**
     * Layout params carrying a grid row and column, read from the child's XML attributes.
     */
    class CovertLayoutParams(context: Context, attributeSet: AttributeSet) : LayoutParams(
        context, attributeSet
    ) {
        var mColumn: Int
        var mRow: Int

        fun getColumn(): Int {
            return this.mColumn
        }

        fun getRow(): Int {
            return this.mRow
        }

        companion object {
            /**
             * Int.MIN_VALUE marks an absent row or column; onLayout skips such children.
             */
            const val EMPTY_POSITION = Int.MIN_VALUE
            const val COLUMN_ATTR = 3
            const val ROW_ATTR = 4
        }

        init {
            val attrs = context.resources.obtainAttributes(attributeSet, CalculatorGridAttrs.CalculatorGrid)
            // Row and column come from indices 4 and 3 of the same styleable the grid reads its
            // counts from.
            this.mRow = attrs.getInt(ROW_ATTR, EMPTY_POSITION)
            this.mColumn = attrs.getInt(COLUMN_ATTR, EMPTY_POSITION)
            attrs.recycle()
        }
    }
}
