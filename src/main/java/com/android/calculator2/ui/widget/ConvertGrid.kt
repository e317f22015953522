/*
 * Lays out conversion keys in a grid of mRowCount by mColumnCount cells and sizes them from the
 * window, the display mode and dimension resources. It also hands a touch gesture over when the
 * finger slides from one key onto another. The constructor picks one setup method by display
 * flags. Each setup fills in key size and spacing, and some also set a fixed height; most also
 * copy the view padding into the m-prefixed grid fields and zero the view padding. onMeasure turns
 * those fields into cell width, row height and row gap, and onLayout places each child whose
 * CovertLayoutParams carries a row and column. Some setups also write the shared companion scales,
 * and dispatchTouchEvent works with forwardMoveEvent and shouldIntercept to track which child owns
 * the current gesture.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.android.calculator2.activity.ExchangeRateActivity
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
 * Custom layout view for displaying currency/unit conversion buttons in a grid format.
 * Handles various screen configurations including folded display, landscape/portrait modes,
 * zoom layouts, and touch interactions.
 */
class ConvertGrid(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * These values are shared by every ConvertGrid instance. scaleGrid, computeFoldKeySize and
     * setupZoomLayoutForType overwrite them, so they hold whatever the most recent call in any
     * instance wrote.
     */
    companion object {
        private const val LOG_TAG = "ConvertGrid"
        var gridScale: Float = 1f
        var widthScale: Float = 1f
    }

    /**
     * Holds a pixel size, not a resource id. This value and the two below are read once and used
     * only by applySidePadding to build landscape side and bottom padding.
     */
    private val activeIndexResourceId = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)

    private val endHeightResourceNewId = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)

    private val bottonResourceNewId = resources.getDimensionPixelOffset(R.dimen.dimens_24dp)

    /**
     * This 12dp pixel value is used by applySidePadding both as the key spacing and inside the
     * side padding formula.
     */
    private val endHeightResourceId = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)

    /**
     * Created once in init. It sees every touch event and each forwarded move, and its isDrawing
     * flag is passed to renderEffect on each draw.
     */
    private var touchHelper: GestureHandler? = null
    private val tmpLoc = IntArray(2)
    private val renderEffect = LayoutGlowEffect()

    /**
     * Grid padding kept apart from the view padding. Setups copy the view padding into these
     * fields and zero it, and onMeasure and onLayout read only these fields.
     */
    private var mPaddingBottom: Int = 0
    private var mPaddingTop: Int = 0
    private var mPaddingStart: Int = 0
    private var mPaddingEnd: Int = 0
    /**
     * These are the preferred key width and height in pixels. onMeasure uses mChildWidth as the
     * key width when the cell is wider, and mChildHeight as the row height.
     */
    private var mChildWidth: Int = 0
    private var mChildHeight: Int = 0
    /**
     * Both counts are fixed at construction. onMeasure divides by mRowCount - 1 and scaleGrid
     * divides by both counts minus one, so those paths need at least two rows and columns.
     */
    private val mColumnCount: Int
    private val mRowCount: Int
    private var mHorizontalSpacing = 0
    private var mVerticalSpacing = 0
    /**
     * Row gap used by scaleGrid's row math. When mSpacingFixed is set, onMeasure copies it into
     * mVerticalSpacing.
     */
    private var mBaseVerticalSpacing = 0
    private var mMeasuredWidth = 0
    /**
     * Height reported by onMeasure. Setups that set mHeightFixed write it themselves; otherwise
     * onMeasure takes it from the height spec unless isFolded is true.
     */
    private var mHeight = 0
    /**
     * Half of the spare cell width when keys are narrower than their cell. onLayout adds it to the
     * left edge and subtracts it from the right, which centres each key.
     */
    private var mOffsetX: Int = 0
    private var mRowHeight : Int = 0
    /**
     * Area the scaling code fits the grid into. setupLandscapeLayout, setupZoomLayout and
     * setupZoomLayoutForType fill it before scaleGrid or their own key math reads it.
     */
    private var contentHeight : Int = 0
    private var contentWidth : Int = 0
    private var mCellWidth = 0
    private var mCellHeight = 0
    /**
     * Set by applySidePadding. onMeasure restores mHeight from it on the tablet, layout-type-0
     * path.
     */
    private var mGridHeight = 0
    /**
     * Reference key size. scaleGrid and setupZoomLayoutForType compare the fitted cell against it
     * to get a shrink factor.
     */
    private var mKeyHeight = 0
    private var mKeyWidth = 0
    private var mKeyGridSpaceWidth = 0
    private var mRowGap = 0
    /**
     * Taken from FeatureFlags.shouldApplyZoomDensity. When true, init runs setupZoomLayout, and
     * onMeasure keeps mHeight and may derive the row height from it.
     */
    private var isFolded: Boolean = false

    /** Child view touched at ACTION_DOWN */
    private var routingOwner: View? = null

    /** Sub-view owning current gesture stream */
    private var gestureOwner: View? = null
    /**
     * When true, onMeasure keeps the mHeight that a setup computed instead of taking it from the
     * height spec.
     */
    private var mHeightFixed = false
    /**
     * Set only on setupZoomLayout's path for aspect types other than 3. It makes onMeasure use
     * mBaseVerticalSpacing as the row gap.
     */
    private var mSpacingFixed = false

    /**
     * The order of the checks matters. The zoom-density state wins over portrait full window, and
     * both win over the window layout type, so exactly one setup path runs.
     */
    init {
        // Indices into the CalculatorGrid styleable
        val attr = context.obtainStyledAttributes(attrs, CalculatorGridAttrs.CalculatorGrid)
        // Styleable indices as used here: 5 is the row count, 2 the column count, 1 the preferred
        // width and 0 the preferred height. Counts default to 2 and sizes to 0 when absent.
        mRowCount = attr.getInt(5, 2)
        mColumnCount = attr.getInt(2, 2)
        mChildWidth = attr.getDimensionPixelSize(1, 0)
        mChildHeight = attr.getDimensionPixelSize(0, 0)
        mPaddingBottom = paddingBottom
        attr.recycle()
        mHeightFixed = false
        // The view has not been laid out yet, so this reads 0. A path that never assigns mHeight
        // relies on onMeasure taking it from the height spec.
        mHeight = getHeight()
        isFolded = FeatureFlags.shouldApplyZoomDensity(context)
        touchHelper = GestureHandler()

        mSpacingFixed = false
        if (isFolded) {
            setupZoomLayout()
        } else if (FeatureFlags.isPortraitFullWindow(context)) {
            setupFoldLayout()
        } else {
            val widthDp = FeatureFlags.getWindowLayoutType(context)
            val windowSize = LayoutUtils.getWindowSize(context, true)
            mPaddingBottom = paddingBottom

            // Scales restart at 1 so a value left by another instance does not carry into this
            // one. setupConvertLayout and setupFoldKeyboard do not always write them.
            widthScale = 1f
            gridScale = 1f
            // Type 0 goes to setupConvertLayout and types 3 and 4 to setupFoldKeyboard. Any other
            // value is passed on as cardStyle, so type 5 reaches setupZoomLayoutForType as
            // cardStyle 5.
            when (widthDp) {
                0 -> setupConvertLayout(windowSize)
                3, 4 -> setupFoldKeyboard()
                else -> setupZoomLayoutForType(widthDp, windowSize)
            }
            // This runs after the setup call, so on this path it replaces any horizontal or base
            // vertical spacing the setup chose, for example in applySidePadding or the narrow
            // cardStyle 5 branch.
            mHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.grid_space)
            mBaseVerticalSpacing = 0
        }
    }

    /**
     * Lets children declared in XML carry row and column attributes. onMeasure and onLayout give
     * no cell placement to children whose params are of another type.
     */
    override fun generateLayoutParams(attrs: AttributeSet): FrameLayout.LayoutParams {
        return CovertLayoutParams(context, attrs)
    }

    /** Calculates square child size from the window width and returns the resulting grid height */
    private fun getNormalHeight(): Int {
        // Keys are made square and fill the window width. E.g. width 1080, no side padding, space
        // 20 and 4 columns give (1080 - 60) / 4 = 255 per key; with 5 rows the height is 255 * 5 +
        // 20 * 4 = 1355 plus top and bottom padding. The method overwrites mChildWidth and
        // mChildHeight and reads the current view padding, so its result depends on whether that
        // padding has already been cleared.
        val space = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        // MeasureSpec.getSize only strips the mode bits, so a plain pixel width passes through
        // unchanged.
        val screenWidth = View.MeasureSpec.getSize(WindowUtils.getWindowSize(context)[0])
        val availableW = screenWidth - paddingStart - paddingEnd

        val childFixed = (availableW - (mColumnCount - 1) * space) / mColumnCount
        mChildWidth = childFixed
        mChildHeight = childFixed

        return childFixed * mRowCount + space * (mRowCount - 1) + paddingBottom + paddingTop
    }

    /** Scales grid layout for convert keyboard to fit available space */
    fun scaleGrid() {
        // Save padding
        mPaddingTop = paddingTop
        mPaddingStart = paddingStart
        mPaddingBottom = paddingBottom
        mPaddingEnd = paddingEnd
        
        // Clear current padding
        setPadding(0, 0, 0, 0)

        // Fixing the height keeps onMeasure from replacing the contentHeight that is assigned to
        // mHeight at the end.
        mHeightFixed = true
        mKeyHeight = resources.getDimensionPixelOffset(R.dimen.zoom_unit_convert_button)
        mKeyWidth = resources.getDimensionPixelOffset(R.dimen.zoom_unit_convert_button)

        var availableWidth = contentWidth
        availableWidth = availableWidth - mPaddingStart - mPaddingEnd
        // Cell width is derived from the content width. E.g. contentWidth 1000, side padding 40 +
        // 40, spacing 16 and 4 columns give (920 - 48) / 4 = 218; if the reference key is wider
        // than that, scaleWidthSize becomes the ratio.
        var newChildWidth = (availableWidth - mHorizontalSpacing * (mColumnCount - 1)) / mColumnCount
        var scaleWidthSize = 1f
        if (newChildWidth < mKeyWidth) {
            scaleWidthSize = newChildWidth * 1f / mKeyWidth
        }
        var availableHeight = contentHeight
        availableHeight = availableHeight - mPaddingTop - mPaddingBottom
        var newChildHeight = (availableHeight - mBaseVerticalSpacing * (mRowCount - 1)) / mRowCount
        // When the cell is close to square (ratio above 0.85), the longer side is cut to the
        // shorter one and the freed space goes into the gap on that axis. Otherwise the two sizes
        // are swapped, and the crossed assignment to mChildWidth and mChildHeight further down
        // swaps them back.
        if (newChildHeight > newChildWidth) {
            val ratio = newChildWidth * 1f / newChildHeight
            if (ratio > 0.85f) {
                // This divides by mRowCount - 1, so this branch needs at least two rows.
                mBaseVerticalSpacing = (availableHeight - mRowCount * newChildWidth) / (mRowCount - 1)
                newChildHeight = newChildWidth
            } else {
                val temp = newChildHeight
                newChildHeight = newChildWidth
                newChildWidth = temp
            }
        } else {
            // E.g. a height of 181 against a width of 218 gives a ratio of 0.83, so the values
            // swap, and mChildWidth ends as 218 and mChildHeight as 181. A height of 200 against
            // 218 gives 0.92, so with 920 pixels across 4 columns the spacing becomes (920 - 800)
            // / 3 = 40 and both sides become 200.
            val ratio = newChildHeight * 1f / newChildWidth
            if (ratio > 0.85f) {
                mHorizontalSpacing = (availableWidth - mColumnCount * newChildHeight) / (mColumnCount - 1)
                newChildWidth = newChildHeight
            } else {
                val temp = newChildHeight
                newChildHeight = newChildWidth
                newChildWidth = temp
            }
        }

        var scaleHeightSize = 1f
        // After the branches above, newChildWidth holds the cell height that ends up in
        // mChildHeight, so this compares that height with the reference key height.
        if (newChildWidth < mKeyHeight) {
            scaleHeightSize = newChildWidth * 1f / mKeyHeight
        }
        // The stronger shrink of the two axes wins.
        if (scaleWidthSize < scaleHeightSize) {
            scaleHeightSize = scaleWidthSize
        }
        LogUtils.debug(LOG_TAG, "scaleHeightSize =" + scaleHeightSize + ", scaleWidthSize=" + scaleWidthSize)

        // Only a shrink below 0.7 survives: a factor of 0.9 becomes 1, while 0.65 is kept.
        // scaleWidthSize itself is not clamped.
        if (scaleHeightSize > 0.7f) {
            scaleHeightSize = 1f
        }
        // mHeight is the whole content height, including the grid padding now held in the
        // m-fields.
        mHeight = contentHeight
        mChildWidth = newChildHeight
        mChildHeight = newChildWidth
        gridScale = FloatRatio.ratioOf(scaleHeightSize, scaleWidthSize)
        LogUtils.debug(LOG_TAG, "calculatorButton   mHeight=" + mHeight + ",  mChildWidth = " + mChildWidth + "  mChildHeight=" + mChildHeight)
    }

    /** Computes child sizes and grid height, applying side padding on landscape rotation */
    fun applySidePadding() {
        val windowSize = LayoutUtils.getWindowSize(context, false)
        val screenWidth = windowSize[0]
        val screenHeight = windowSize[1]
        // The 12dp gap serves as both column and row spacing, and it is also the row gap in the
        // height sum at the end.
        mHorizontalSpacing = endHeightResourceId
        mVerticalSpacing = mHorizontalSpacing
        if (WindowUtils.isLandscapeRotation(context)) {
            // The width left after the two fixed edges and 11 gaps is split into 12 parts, and
            // each side gets its edge plus two parts and two gaps. E.g. width 1600, edges 100 and
            // gap 30 give (1600 - 200 - 330) / 12 = 89, so each side gets 100 + (89 + 30) * 2 =
            // 338.
            val padding = (screenWidth - activeIndexResourceId - endHeightResourceNewId - mHorizontalSpacing * 11) / 12
            // A 24dp bottom padding is added only when the gesture navigation bar flag is set.
            if (FeatureFlags.hasGestureNavigationBar()) {
                setPadding(
                    activeIndexResourceId + (padding + endHeightResourceId) * 2,
                    0,
                    endHeightResourceNewId + (padding + endHeightResourceId) * 2,
                    bottonResourceNewId
                )
            } else {
                setPadding(
                    activeIndexResourceId + (padding + endHeightResourceId) * 2,
                    0,
                    endHeightResourceNewId + (padding + endHeightResourceId) * 2,
                    0
                )
            }
            // The padding is set on the view only so it can be read back into the grid fields and
            // then zeroed. After that, only onMeasure and onLayout apply it.
            mPaddingTop = paddingTop
            mPaddingStart = paddingStart
            mPaddingEnd = paddingEnd
            mPaddingBottom = paddingBottom
            setPadding(0, 0, 0, 0)
            // Key width fills what is left after both side paddings and the gaps. With the numbers
            // above and 4 columns it is (1600 - 676 - 90) / 4 = 208, and the height is 0.32 of
            // that when the window is under 800dp tall, otherwise 0.42.
            mChildWidth = (screenWidth - mPaddingStart - mPaddingEnd - (mColumnCount - 1) * mHorizontalSpacing) / mColumnCount
            mChildHeight = if (DensityUtils.pxToDp(context, screenHeight) < 800) {
                (mChildWidth * 0.32).toInt()
            } else (mChildWidth * 0.42).toInt()
        } else {
            // 保留系统返回的内边距
            mPaddingTop = paddingTop
            mPaddingStart = paddingStart
            mPaddingEnd = paddingEnd
            mPaddingBottom = paddingBottom
            setPadding(0, 0, 0, 0)
            // Portrait uses the same width formula, but the height factor depends on the window
            // width in dp: 0.72 below 800dp, otherwise 0.62.
            mChildWidth = (screenWidth - mPaddingStart - mPaddingEnd - (mColumnCount - 1) * mHorizontalSpacing) / mColumnCount
            mChildHeight = if (DensityUtils.pxToDp(context, screenWidth) < 800) {
                (mChildWidth * 0.72).toInt()
            } else (mChildWidth * 0.62).toInt()
        }
        // Total height is the key rows, plus the row gaps (using the horizontal spacing), plus top
        // and bottom grid padding. The copy in mGridHeight is what onMeasure restores on tablets.
        mHeight = mChildHeight * mRowCount + (mRowCount - 1) * mHorizontalSpacing + mPaddingBottom + mPaddingTop
        mGridHeight = mHeight
    }

    /** Loads dimension values for multi-line convert layout */
    fun loadMultiConvertDimens() {
        // These are defaults; setupZoomLayoutForType and adjustHeightForType may override them for
        // particular card styles.
        mKeyHeight = resources.getDimensionPixelOffset(R.dimen.multi_convert_key_height)
        mKeyWidth = resources.getDimensionPixelOffset(R.dimen.multi_convert_key_width)
        mKeyGridSpaceWidth = resources.getDimensionPixelOffset(R.dimen.multi_convert_key_grid_spase_width)
        mRowGap = resources.getDimensionPixelOffset(R.dimen.dimens_7dp)
    }

    /** Computes scaled key size when the keyboard exceeds the available height */
    fun computeFoldKeySize(screenWidth: Int, height: Int) {
        // Assumes a 4 by 4 key block with three gaps each way, whatever mRowCount and mColumnCount
        // are, and fits a 65dp reference key into the given width and height.
        val gridSpace = resources.getDimensionPixelOffset(R.dimen.multi_convert_key_grid_spase_width)
        val gridSpaceVertical = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
        val keyHeightMax = resources.getDimensionPixelOffset(R.dimen.dimens_65dp)
        val keyWidthMax = resources.getDimensionPixelOffset(R.dimen.dimens_65dp)

        mChildWidth = resources.getDimensionPixelOffset(R.dimen.function_convert_keyboard_convert_button)
        mChildHeight = resources.getDimensionPixelOffset(R.dimen.function_convert_keyboard_convert_button)
        var scaleWidth = 1f
        var scaleHeight = 1f
        // The width subtracts the view's start and end padding. The height below subtracts the
        // view's paddingTop but takes the bottom from mPaddingBottom.
        val tmpKeyWidth = (screenWidth - paddingStart - paddingEnd - 3 * gridSpace) / 4
        if (tmpKeyWidth < keyWidthMax) {
            scaleWidth = tmpKeyWidth * 1f / keyWidthMax
        }
        // E.g. height 700, top 0, bottom 50 and vertical gap 24 give (700 - 50 - 72) / 4 = 144.
        // Against a 195-pixel reference that is a factor of about 0.74, which gives a key height
        // of 143 after truncation.
        val tmpKeyHeight = (height - paddingTop - mPaddingBottom - 3 * gridSpaceVertical) / 4
        if (tmpKeyHeight < keyHeightMax) {
            scaleHeight = tmpKeyHeight * 1f / keyHeightMax
        }
        // The height never shrinks less than the width. Only the width factor goes into
        // widthScale.
        if (scaleWidth < scaleHeight) {
            scaleHeight = scaleWidth
        }
        mChildWidth = (keyWidthMax * scaleWidth).toInt()
        mChildHeight = (keyHeightMax * scaleHeight).toInt()
        widthScale = scaleWidth
        gridScale = FloatRatio.ratioOf(scaleHeight, scaleWidth)
    }

    /**
     * Children are drawn first, then the effect state is refreshed from the touch helper on each
     * draw. Nothing is applied while touchHelper is null.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        touchHelper?.let { helper ->
            val wantOverlay = helper.isDrawing
            renderEffect.applyRenderEffect(this, wantOverlay)
        }
    }

    /**
     * Every event reaches the touch helper before routing. Moves, ups and cancels are sent to the
     * current gesture owner in its own coordinates and consumed; when there is no owner, they fall
     * through to normal FrameLayout dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        touchHelper?.handleTouchEvent(event, this, context, renderEffect, mHorizontalSpacing)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture starts with no owner, so the first move onto another key is
                // handled as a hand-over away from routingOwner.
                gestureOwner = null
                routingOwner = LayoutUtils.findTouchedClickableView(this, event)
            }

            MotionEvent.ACTION_MOVE -> {
                val touchTarget = LayoutUtils.findTouchedClickableView(this, event)
                val intercept = shouldIntercept(touchTarget)

                if (touchTarget != null && intercept) {
                    forwardMoveEvent(event, touchTarget)
                    return true
                }
                // An owner keeps receiving moves that do not cross onto a new key, and the grid
                // reports the move as handled without calling super.
                gestureOwner?.let { LayoutUtils.dispatchInChildCoords(it, event) }
                return gestureOwner != null || super.dispatchTouchEvent(event)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The up or cancel is delivered to the owner so it can finish its press, and
                // ordinary dispatch is skipped in that case.
                gestureOwner?.let { LayoutUtils.dispatchInChildCoords(it, event) }
                if (gestureOwner != null) {
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /** Forwards a move event, aligning coordinate systems and dispatching to the target child. */
    fun forwardMoveEvent(event: MotionEvent, target: View) {
        // Starts a press on the new target and ends the press of the previous holder. The target
        // gets a synthetic down and then the move itself, and the previous owner, or the down
        // child on the first hand-over, gets a cancel. After the call the target owns the gesture.
        LogUtils.debug(LOG_TAG, "dispatchTouchEvent() event = move")
        // A copy of the move, relabelled ACTION_DOWN, starts a fresh press in the target. The copy
        // is offset by (-left, -top).
        val down = MotionEvent.obtain(event)
        val dx = -target.left.toFloat()
        val dy = -target.top.toFloat()
        down.offsetLocation(dx, dy)
        down.action = MotionEvent.ACTION_DOWN
        target.dispatchTouchEvent(down)
        // Both button types that expose setMoveDown are told that this press began from a move.
        if (target is InterceptFrameLayout) target.setMoveDown(true)
        if (target is COUIButton) target.setMoveDown(true)
        // The helper sees both the original move and the shifted down before the down copy is
        // recycled.
        touchHelper?.handleMoveEvent(event, down, this, context, renderEffect)
        down.recycle()
        // The cancel copy starts from the caller's grid coordinates.
        val cancel = MotionEvent.obtain(event)
        // The target receives a shifted copy. The caller's event and the super call below keep
        // the grid coordinates.
        LayoutUtils.dispatchInChildCoords(target, event)
        gestureOwner?.let { view -> cancel.offsetLocation(-view.left.toFloat(), -view.top.toFloat()) }
        cancel.action = MotionEvent.ACTION_CANCEL
        // On the first hand-over there is no owner yet. The move goes through normal dispatch, so
        // the child that took the down sees it, and that child becomes the one to receive the
        // cancel.
        if (gestureOwner == null) {
            super.dispatchTouchEvent(event)
            routingOwner?.let { gestureOwner = it }
        }
        // The previous holder gets the cancel before ownership moves to the target, so its press
        // ends first.
        gestureOwner?.dispatchTouchEvent(cancel)
        cancel.recycle()
        gestureOwner = target
    }

    fun setupLandscapeLayout(cardStyle: Int) {
        // Fits the grid below a header made of the status bar, the toolbar, the refresh area and,
        // in ExchangeRateActivity, hint text. cardStyle 2 and 1 choose spacing and header sizes;
        // any other value keeps the defaults and adds no hint space.
        val toolbarHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height)
        val statusBarHeight = WindowUtils.getStatusBarHeight(context)

        var hintSpaceTop = 0
        var hintSpaceBottom = 0

        val refreshMarginTop = resources.getDimensionPixelSize(R.dimen.land_zoom_margin_toolbar_top)
        val refreshMarginStart = resources.getDimensionPixelSize(R.dimen.land_zoom_padding_start_max)
        val refreshMarginEnd = resources.getDimensionPixelSize(R.dimen.land_zoom_padding_end_max)
        var refreshHeight = resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_height_min)

        when (cardStyle) {
            2 -> {
                mHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_6dp)
                mBaseVerticalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                if (context is ExchangeRateActivity) {
                    hintSpaceTop = resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_text_min) + resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_hint_margin_top_min)
                    hintSpaceBottom = resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_hint_margin_bottom_min)
                }
            }
            1 -> {
                mHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_6dp)
                mBaseVerticalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_6dp)
                refreshHeight = resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_height_max)
                if (context is ExchangeRateActivity) {
                    hintSpaceTop = resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_text_max) + resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_hint_margin_top_max)
                    hintSpaceBottom = resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_hint_margin_bottom_max)
                }
            }
        }

        // This is the total height stacked above the grid. contentHeight is the screen height
        // minus it, plus the bottom bar line unless a zoom bar offset exists.
        val availableHeight = refreshHeight + hintSpaceTop + hintSpaceBottom + refreshMarginTop + statusBarHeight + toolbarHeight
        var gridTopMargin = resources.getDimensionPixelSize(R.dimen.zoom_bottom_bar_line)

        mPaddingBottom = resources.getDimensionPixelSize(R.dimen.land_zoom_drawer_padding_bottom)
        if (FeatureFlags.getZoomBarOffset() > 0) {
            gridTopMargin = 0
        }

        // The padding goes on the view because scaleGrid copies it into the grid fields and then
        // clears it. The top padding is 0.
        setPadding(refreshMarginStart, 0, refreshMarginEnd, mPaddingBottom)

        val windowSize = LayoutUtils.getWindowSize(context, true)
        val screenHeight = windowSize[1]

        contentWidth = windowSize[0]
        // E.g. screen height 1200, header 500 and grid margin 2 give 1200 - 500 + 2 = 702 before
        // clampContentHeight runs.
        contentHeight = screenHeight - availableHeight + gridTopMargin

        clampContentHeight(screenHeight)
        // The clamp runs first so that scaleGrid sizes keys from the limited height.
        scaleGrid()
    }

    /** Whether a move onto [target] should hand the gesture over to it. */
    fun shouldIntercept(target: View?): Boolean {
        // Hands the gesture over when the move lands on a key other than the one touched at down
        // (before any hand-over) or other than the current owner. E.g. down on A, then a move
        // within A: false. A move onto B: true, and B becomes the owner. Back onto A: true again,
        // because B owns the gesture.
        if (target == null) {
            return false
        }
        if (gestureOwner == null && routingOwner != target) {
            return true
        }
        val owner = gestureOwner
        return owner != null && owner != target
    }

    /** Sets up layout for zoom mode */
    fun setupZoomLayout() {
        // Aspect type 3 fits the grid under a title area and a content block whose height depends
        // on the middle card size ratio. Every other aspect type goes through setupLandscapeLayout
        // with mSpacingFixed set.
        val cardStyle = FeatureFlags.getAspectType(context)
        if (cardStyle == 3) {
            mHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.base_zoom_grid_space)
            mBaseVerticalSpacing = resources.getDimensionPixelOffset(R.dimen.grid_space)
            val windowSize = LayoutUtils.getWindowSize(context, true)
            val screenHeight = windowSize[1]
            contentWidth = windowSize[0]
            // 标题栏的高度
            val availableHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height) + WindowUtils.getStatusBarHeight(context) + resources.getDimensionPixelSize(R.dimen.more_function_margin_top)
            val fontSizes = FeatureFlags.getCardSizeRatios(context)
            // Without exactly three ratios the method returns early. scaleGrid does not run, so
            // key size, mHeight and the grid padding fields are left as they were.
            if (fontSizes.size != 3) {
                return
            }
            val medium = fontSizes[1]
            val heightPx: Int
            // Thresholds on the middle ratio pick the content height: under 520 the minimum height
            // with tighter spacing, under 600 the medium height, under 700 the max height, and
            // anything else the big height with 16dp and 11dp spacing.
            when {
                medium < 520.0 -> {
                    mHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.base_zoom_grid_space_min)
                    mBaseVerticalSpacing = resources.getDimensionPixelOffset(R.dimen.base_zoom_grid_space_min)
                    heightPx = resources.getDimensionPixelOffset(R.dimen.unit_content_zoom_height_min)
                }
                medium < 600.0 -> {
                    heightPx = resources.getDimensionPixelOffset(R.dimen.unit_content_zoom_height_medium)
                }
                medium < 700.0 -> {
                    heightPx = resources.getDimensionPixelOffset(R.dimen.unit_content_zoom_height_max)
                }
                else -> {
                    mHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_16dp)
                    mBaseVerticalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_11dp)
                    heightPx = resources.getDimensionPixelOffset(R.dimen.unit_content_zoom_height_big)
                }
            }
            val margins = WindowUtils.getZoomBarOffset(context)
            // E.g. screen 2400, content 800, title area 300 and offset 0 give 2400 - 800 - 300 - 0
            // = 1300, which the limit below may lower.
            contentHeight = screenHeight - heightPx - availableHeight - margins
            mPaddingBottom = resources.getDimensionPixelSize(R.dimen.land_zoom_drawer_padding_bottom)
            val hasFloating = margins > 0
            val isExchanging = context is ExchangeRateActivity
            // A positive zoom bar offset shrinks the bottom padding to 8dp, except in
            // ExchangeRateActivity.
            if (hasFloating && !isExchanging) {
                mPaddingBottom = resources.getDimensionPixelSize(R.dimen.dimens_8dp)
            }
            // The padding is set on the view so that scaleGrid can copy and clear it.
            setPadding(paddingStart, paddingTop, paddingEnd, mPaddingBottom)
            val heightLimitPx = resources.getDimensionPixelOffset(R.dimen.convert_zoom_height_limit)
            LogUtils.debug(LOG_TAG, "   contentHeightLimit=$heightLimitPx,  contentHeight = $contentHeight")
            if (contentHeight > heightLimitPx) {
                contentHeight = heightLimitPx
            }
            scaleGrid()
        } else {
            mSpacingFixed = true
            setupLandscapeLayout(cardStyle)
        }
    }

    /** Sets up layout with fixed fold key sizes */
    fun setupFoldLayout() {
        // Picks fixed fold key sizes by screen height (above 665dp gets the max sizes) and
        // computes the height from them. The spacing set at the end matters because init's
        // trailing spacing assignment runs only on its third branch.
        mPaddingTop = paddingTop
        mPaddingStart = paddingStart
        mPaddingEnd = paddingEnd
        mPaddingBottom = resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_bottom_padding)
        setPadding(0, 0, 0, 0)
        if (665 < DensityUtils.pxToDp(context, WindowUtils.getScreenHeight(context))) {
            mChildWidth = resources.getDimensionPixelOffset(R.dimen.max_fold_convert_key_width)
            mChildHeight = resources.getDimensionPixelOffset(R.dimen.max_fold_convert_key_height)
        } else {
            mChildWidth = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_width)
            mChildHeight = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_height)
        }
        val space = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        mHeight = mChildHeight * mColumnCount + space * (mColumnCount - 1) + mPaddingBottom + mPaddingTop
        mHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.grid_space)
        mBaseVerticalSpacing = 0
    }

    /** Sets up layout for standard convert mode */
    fun setupConvertLayout(windowSize: IntArray) {
        // The bottom padding depends on gesture navigation without the gesture bar. It is set on
        // the view because the end of this method, or applySidePadding, copies the view padding
        // into the grid fields.
        if (FeatureFlags.isGestureNavigation() && !FeatureFlags.hasGestureNavigationBar()) {
            mPaddingBottom = resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_navigation_bar_bottom_padding)
            setPadding(paddingStart, paddingTop, paddingEnd, mPaddingBottom)
        } else {
            mPaddingBottom = resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_bottom_padding)
            setPadding(paddingStart, paddingTop, paddingEnd, mPaddingBottom)
        }
        val screenWidthDp = FeatureFlags.getWindowSizeClass(context)
        // Window size class 1 outside portrait uses fixed fold key sizes and sets no height here.
        if (screenWidthDp == 1 && !WindowUtils.isPortrait(context)) {
            mChildWidth = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_width)
            mChildHeight = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_height_new)
        } else {
            val screenHeightDp = DensityUtils.pxToDp(context, windowSize[1])
            mChildWidth = resources.getDimensionPixelOffset(R.dimen.zoom_convert_button)
            mChildHeight = resources.getDimensionPixelOffset(R.dimen.zoom_convert_button)
            // Tablet devices skip this block, keep mHeightFixed unchanged and keep the square
            // button size.
            if (!FeatureFlags.isTabletDevice()) {
                mHeightFixed = true
                if (screenHeightDp < 800) {
                    // The keyboard height is the window height minus the refresh area, clamped
                    // between the min and default phone heights. E.g. 2000 - 600 = 1400, which
                    // becomes 1200 when the default is 1200.
                    var keyboardHeight = windowSize[1] - resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_refresh_height)

                    if (keyboardHeight > resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_default_phone_height)) {
                        keyboardHeight = resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_default_phone_height)
                    } else if (keyboardHeight < resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_min_phone_height)) {
                        keyboardHeight = resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_min_phone_height)
                    }

                    // getNormalHeight replaces the square button size with keys that fill the
                    // width. Only when that grid would not fit below the refresh area are the keys
                    // scaled down to the clamped keyboard height.
                    mHeight = getNormalHeight()
                    if (mHeight > windowSize[1] - resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_refresh_height)) {
                        computeFoldKeySize(windowSize[0], keyboardHeight)
                        mHeight = keyboardHeight
                    }

                } else {
                    mHeight = getNormalHeight()
                }
            }
        }
        // Tablets, when not folded, take the side-padding layout, which also recomputes key sizes
        // and mHeight. Otherwise the current view padding moves into the grid fields.
        if (FeatureFlags.isTablet() && !isFolded) {
            applySidePadding()
        } else {
            mPaddingBottom = paddingBottom
            mPaddingStart = paddingStart
            mPaddingEnd = paddingEnd
            mPaddingTop = paddingTop
            setPadding(0, 0, 0, 0)
        }
    }

    /** Sets up layout for folded keyboard mode */
    fun setupFoldKeyboard() {
        // Size class 2 fixes the height to the fold keyboard height minus the navigation bar.
        // Other classes set only key sizes, so mHeight is left for onMeasure unless something else
        // fixed it.
        val screenWidthDp = FeatureFlags.getWindowSizeClass(context)
        if (screenWidthDp == 2) {
            mHeightFixed = true
            mHeight = resources.getDimensionPixelSize(R.dimen.max_calculator_keyboard_fold_height) - WindowUtils.getNavigationBarHeight(context)
            mChildWidth = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_width)
            mChildHeight = resources.getDimensionPixelOffset(R.dimen.oslo_smaller_multi_land_convert_button_height_and_width)
        } else {
            mChildWidth = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_width)
            mChildHeight = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_height)
        }
        mPaddingBottom = paddingBottom
        mPaddingStart = paddingStart
        mPaddingEnd = paddingEnd
        mPaddingTop = paddingTop
        setPadding(0, 0, 0, 0)
    }

    /** Sets up layout for zoom display of specific card style types */
    fun setupZoomLayoutForType(cardStyle: Int, windowSize: IntArray) {
        // The content area is the window minus the status bar and tab top padding in height, and
        // minus both side margins in width. Later steps adjust it per card style before keys are
        // fitted into half of its height.
        mHeightFixed = true
        contentHeight = windowSize[1] - (WindowUtils.getStatusBarHeight(context) + resources.getDimensionPixelOffset(R.dimen.tab_padding_top))
        contentWidth = windowSize[0] - resources.getDimensionPixelOffset(R.dimen.more_function_start_end_margin) * 2
        loadMultiConvertDimens()

        // A window taller than 1700 pixels on a non-tablet device counts as large, unless
        // FeatureFlags' full-screen check below is true.
        val isMax = windowSize[1] > 1700 && !FeatureFlags.isTabletDevice()
        val isLargeTouchPad = isMax && !FeatureFlags.isPocketStudioFullScreen(context)

        // These overrides run in order, so a later one wins: the full-screen block replaces the
        // key sizes set here.
        if (cardStyle == 5 || isLargeTouchPad) {
            mKeyHeight = resources.getDimensionPixelOffset(R.dimen.dimens_56dp)
            mKeyWidth = resources.getDimensionPixelOffset(R.dimen.dimens_56dp)
            // contentHeight goes back to the full window height here, which undoes the status bar
            // and tab subtraction above.
            contentHeight = windowSize[1]
        }
        if (FeatureFlags.hasGestureNavigationBar() && (cardStyle == 8 || cardStyle == 7)) {
            mKeyWidth = resources.getDimensionPixelOffset(R.dimen.dimens_75dp)
            mKeyGridSpaceWidth = resources.getDimensionPixelOffset(R.dimen.dimens_3dp)
            mPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
            setPadding(paddingStart, 0, paddingEnd, mPaddingBottom)
        }
        if (FeatureFlags.isPocketStudioFullScreen(context)) {
            mKeyWidth = resources.getDimensionPixelOffset(R.dimen.max_fold_convert_key_width)
            mKeyGridSpaceWidth = resources.getDimensionPixelOffset(R.dimen.dimens_3dp)
            mKeyHeight = resources.getDimensionPixelOffset(R.dimen.dimens_56dp)
        }
        // The style-specific height and padding changes must run before savePaddingAndClear,
        // because they set view padding that is copied there.
        adjustHeightForType(cardStyle, windowSize)
        if (cardStyle == 5) {
            val dp = DensityUtils.pxToDp(context, windowSize[0])
            // With cardStyle 5 and a window under 360dp wide, keys are square and fill the width,
            // and the scaling below is skipped, so widthScale and gridScale are not written.
            if (dp < 360) {
                mHeight = getNormalHeight()
                mHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
                mVerticalSpacing = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
                savePaddingAndClear()
                return
            }
        }
        savePaddingAndClear()
        var availableWidth = contentWidth
        availableWidth = availableWidth - mPaddingStart - mPaddingEnd
        // Uses four columns and three gaps, whatever mColumnCount is. E.g. width 1000, no padding
        // and gap 24 give (1000 - 72) / 4 = 232.
        val newChildWidth = (availableWidth - mKeyGridSpaceWidth * 3) / 4
        var scaleWidthSize = 1f
        if (newChildWidth < mKeyWidth) {
            scaleWidthSize = newChildWidth * 1f / mKeyWidth
        }

        // Only half the content height goes to the keys, split into four rows with three gaps.
        // E.g. content 1600 gives 800; minus 50 padding is 750, and minus 3 * 20 gives 172 per
        // key, a factor of about 0.82 against a 210 reference key.
        var availableHeight = contentHeight / 2
        availableHeight = availableHeight - mPaddingTop - mPaddingBottom
        val newChildHeight = (availableHeight - mRowGap * 3) / 4
        var scaleHeightSize = 1f
        if (newChildHeight < mKeyHeight) {
            scaleHeightSize = newChildHeight * 1f / mKeyHeight
        }
        // As in scaleGrid, the height shrinks at least as much as the width, but here there is no
        // 0.7 cut-off.
        if (scaleWidthSize < scaleHeightSize) {
            scaleHeightSize = scaleWidthSize
        }
        mChildWidth = (mKeyWidth * scaleWidthSize).toInt()
        mChildHeight = (mKeyHeight * scaleHeightSize).toInt()
        val isSingality = cardStyle == 8
        mHeight = contentHeight / 2
        // In ExchangeRateActivity, when the layout mode does not fit or for cardStyle 8, 30dp
        // comes off the grid height and is shared across the rows, and the height factor is
        // recomputed from the reduced key. E.g. 90 pixels over 3 rows takes 30 pixels from each
        // key.
        if (context is ExchangeRateActivity && (!LayoutUtils.fitsLayoutMode(context, windowSize, cardStyle, true) || isSingality)) {
            val space = context.resources.getDimensionPixelOffset(R.dimen.dimens_30dp)
            mHeight = mHeight - space
            mChildHeight = mChildHeight - space / mRowCount
            scaleHeightSize = mChildHeight.toFloat() / mKeyHeight
        }
        widthScale = scaleWidthSize
        gridScale = FloatRatio.ratioOf(scaleHeightSize, scaleWidthSize)
        // When this point is reached, cardStyle 5 forces gridScale to 0.625.
        if (cardStyle == 5) {
            gridScale = 0.625f
        }
    }

    fun adjustHeightForType(cardStyle: Int, windowSize: IntArray) {
        // Holds FeatureFlags.isGestureNavigation(). The cases below that require it to be false
        // subtract navigation bar space.
        val isFloating = FeatureFlags.isGestureNavigation()
        // There are two paths, chosen by whether the window fits the layout mode. The fitting path
        // trims per style and removes the extra padding twice; the other path removes the
        // navigation bar, toolbar and minimum top padding, corrects by window height in dp and
        // removes the extra padding once.
        if (LayoutUtils.fitsLayoutMode(context, windowSize, cardStyle, false)) {
            val densityLevel = FeatureFlags.getNavigationBarHeight()
            if (cardStyle == 8 && !isFloating) {
                // The width loses the navigation bar height minus the top margin.
                contentWidth = contentWidth - (densityLevel - resources.getDimensionPixelOffset(R.dimen.more_function_margin_top))
            }
            if (cardStyle == 7 && !isFloating) {
                contentHeight = contentHeight - densityLevel
                mRowGap = resources.getDimensionPixelOffset(R.dimen.dimens_4dp)

                mPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                val paddingV = resources.getDimensionPixelOffset(R.dimen.dimens_2dp)
                setPadding(paddingStart, paddingV, paddingEnd, mPaddingBottom)
            }
            if (cardStyle == 6) {
                mPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
                setPadding(paddingStart, 0, paddingEnd, mPaddingBottom)
            }
            contentHeight -= getExtraPaddingForType(cardStyle) * 2
        } else {
            val toolbarHeight = resources.getDimensionPixelOffset(R.dimen.toolbar_height)
            val minPaddingTop = resources.getDimensionPixelSize(R.dimen.multi_min_fold_port_top_padding)
            val density = FeatureFlags.getNavigationBarHeight()
            val totalReduction = density + toolbarHeight + minPaddingTop
            contentHeight -= totalReduction
            val screenHeightDp = DensityUtils.pxToDp(context, windowSize[1])
            val threshold = DensityUtils.pxToDp(context, resources.getDimensionPixelOffset(R.dimen.dimens_14dp)) + 350
            // Only the first matching band applies. Under the threshold (14dp converted to dp,
            // plus 350) without gesture navigation adds 12dp; otherwise under 460 adds 24dp and
            // under 550 removes 36dp; taller windows get nothing.
            when {
                screenHeightDp < threshold && !isFloating -> contentHeight += resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
                screenHeightDp < 460 -> contentHeight += resources.getDimensionPixelOffset(R.dimen.dimens_24dp)
                screenHeightDp < 550 -> contentHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_36dp)
            }
            when {
                // Also first match only, so cardStyle 1 in a top-offset multi-window without
                // gesture navigation does not get the larger key sizes of the next arm.
                cardStyle == 8 -> {
                    contentHeight += resources.getDimensionPixelOffset(R.dimen.dimens_18dp)
                    mRowGap = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                }
                cardStyle == 1 && FeatureFlags.isTopOffsetMultiWindow(context) && !isFloating -> {
                    mPaddingBottom = resources.getDimensionPixelOffset(R.dimen.oslo_smaller_multi_port_bottom_not_gesture_padding)
                    contentHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_20dp)
                    setPadding(paddingStart, 0, paddingEnd, mPaddingBottom)
                }
                cardStyle == 2 || cardStyle == 1 -> {
                    mKeyWidth = resources.getDimensionPixelOffset(R.dimen.dimens_80dp)
                    mKeyHeight = resources.getDimensionPixelOffset(R.dimen.dimens_48dp)
                    mKeyGridSpaceWidth = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                    mPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_24dp)
                    setPadding(paddingStart, paddingTop, paddingEnd, mPaddingBottom)
                }
            }
            contentHeight -= getExtraPaddingForType(cardStyle)
        }
    }

    fun getExtraPaddingForType(cardStyle: Int): Int {
        // Only cardStyle 6 has extra padding: the cutout height minus 18dp when it is positive,
        // otherwise the cutout value itself. Every other style returns 0.
        if (cardStyle == 6) {
            val spaceTop = WindowUtils.getCutoutHeight()
            return if (spaceTop > 0) spaceTop - resources.getDimensionPixelOffset(R.dimen.dimens_18dp)
            else spaceTop
        }
        return 0
    }

    fun clampContentHeight(screenHeight: Int) {
        // Picks a height limit by screen height in dp and, for short screens, also shifts
        // contentHeight before clamping. Above 570, above 544, above 520 and above 500 get their
        // own limits, while 461 to 500 keeps the default limit and leaves the height untouched.
        var heightLimitPx = resources.getDimensionPixelOffset(R.dimen.convert_land_zoom_height_limit)
        val screenHeightDp = DensityUtils.pxToDp(context, screenHeight)
        when {
            screenHeightDp > 570 -> heightLimitPx = resources.getDimensionPixelOffset(R.dimen.convert_land_zoom_height_limit_280)

            screenHeightDp > 544 -> heightLimitPx = resources.getDimensionPixelOffset(R.dimen.convert_land_zoom_height_limit_270)

            screenHeightDp > 520 -> heightLimitPx = resources.getDimensionPixelOffset(R.dimen.convert_land_zoom_height_limit_260)

            screenHeightDp > 500 -> heightLimitPx = resources.getDimensionPixelOffset(R.dimen.convert_land_zoom_height_limit_260)

            // At 460dp or less the default limit stays. Above 420 removes 40dp, above 360 removes
            // 20dp, and 301 to 320 adds 20dp only in ExchangeRateActivity with a zoom bar offset;
            // other heights are unchanged. E.g. 430dp removes 40dp and then clamps.
            screenHeightDp <= 460 -> {
                when {
                    screenHeightDp > 420 -> contentHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_40dp)

                    screenHeightDp > 400 -> contentHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_20dp)

                    screenHeightDp > 380 -> contentHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_20dp)

                    screenHeightDp > 360 -> contentHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_20dp)

                    screenHeightDp <= 320 && screenHeightDp > 300 -> {
                        if (context is ExchangeRateActivity && WindowUtils.getZoomBarOffset(context) > 0) {
                            contentHeight += resources.getDimensionPixelOffset(R.dimen.dimens_20dp)
                        }
                    }
                }
            }
        }
        // This is only an upper bound; a small value is left as it is.
        if (contentHeight > heightLimitPx) {
            contentHeight = heightLimitPx
        }
    }

    fun savePaddingAndClear() {
        // Moves the view padding into the grid fields that onMeasure and onLayout use and zeroes
        // the view padding. Calling it a second time without setting new padding therefore stores
        // zeros.
        mPaddingTop = paddingTop
        mPaddingStart = paddingStart
        mPaddingEnd = paddingEnd
        mPaddingBottom = paddingBottom
        setPadding(0, 0, 0, 0)
    }

    /** Stores the given paddings for the grid and clears the view's own padding */
    fun setSavedPadding(start: Int, top: Int, end: Int, bottom: Int) {
        // Same outcome as savePaddingAndClear, but with values given by the caller instead of the
        // view's own padding.
        mPaddingTop = top
        mPaddingStart = start
        mPaddingEnd = end
        mPaddingBottom = bottom
        setPadding(0, 0, 0, 0)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are visited from last to first, and equalKeyView is known only once the column
        // 3, row 2 child has been visited. So the double-height layout for other column-3 keys
        // applies only to children that come before that key in child order.
        var equalKeyView: View? = null
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            val params = child.layoutParams
            // Children without CovertLayoutParams, or without both a row and a column, are not
            // laid out here.
            if (params !is CovertLayoutParams || params.row == Int.MIN_VALUE || params.column == Int.MIN_VALUE) {
                continue
            }
            val column = params.column
            val row = params.row

            if (column == 3 && row == 2) {
                equalKeyView = child
            }

            // Cells start at the start padding plus column times (cell width + spacing) and are
            // narrowed by mOffsetX on both sides. E.g. cell 200, spacing 20, offset 10 and column
            // 2 give left 450 and right 630, a key 180 pixels wide.
            val actionLeft = mPaddingStart + column * mCellWidth + column * mHorizontalSpacing + mOffsetX
            val actionTop = mPaddingTop + row * mRowHeight + row * mVerticalSpacing
            val actionRight = mPaddingStart + (column + 1) * mCellWidth + column * mHorizontalSpacing - mOffsetX

            val defHeightBottom = mPaddingTop + (row + 1) * mRowHeight + row * mVerticalSpacing
            // The key at column 3, row 2 spans two rows; while it is invisible, the other keys of column 3 do
            if (column == 3 && row == 2 && child.visibility == View.VISIBLE) {
                // For row 2 this runs from 2 * rowHeight + 2 * spacing to 4 * rowHeight + 3 *
                // spacing. One key covers rows 2 and 3 plus the gap between them, which matches
                // the height onMeasure gave it.
                val customHeightBottom = mPaddingTop + 2 * mRowHeight * row + (row + 1) * mVerticalSpacing
                child.layout(actionLeft, actionTop, actionRight, customHeightBottom)
            } else if (column == 3 && equalKeyView?.visibility == View.INVISIBLE) {
                // With that key invisible, the column-3 keys become double height. Row 0 spans
                // rows 0 and 1, row 1 spans rows 2 and 3, and each is 2 * rowHeight + spacing
                // tall.
                if (row == 0) {
                    val actionTopSingle = mPaddingTop + 2 * mRowHeight * row + row * mVerticalSpacing
                    val customHeightBottomSingle = mPaddingTop + 2 * mRowHeight * (row + 1) + (row + 1) * mVerticalSpacing
                    child.layout(actionLeft, actionTopSingle, actionRight, customHeightBottomSingle)
                } else {
                    val actionTopSingle = mPaddingTop + 2 * mRowHeight * row + (row + 1) * mVerticalSpacing
                    val customHeightBottomSingle = mPaddingTop + 2 * mRowHeight * (row + 1) + (row + 2) * mVerticalSpacing
                    child.layout(actionLeft, actionTopSingle, actionRight, customHeightBottomSingle)
                }
            } else {
                child.layout(actionLeft, actionTop, actionRight, defHeightBottom)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width comes from the spec; the height comes from the spec only when no setup fixed
        // it and the grid is not folded.
        mMeasuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthDp = FeatureFlags.getWindowLayoutType(context)
        if (!mHeightFixed && !isFolded) {
            mHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        }
        var availableWidth = mMeasuredWidth
        availableWidth = availableWidth - mPaddingStart - mPaddingEnd
        // The cell width splits the width left after grid padding and gaps across the columns.
        // E.g. 1080 wide, no padding, a 20 gap and 4 columns give 255.
        var newChildWidth = (availableWidth - mHorizontalSpacing * (mColumnCount - 1)) / mColumnCount
        mCellWidth = newChildWidth
        // When folded and wider than tall, the row height is derived from mHeight instead of the
        // preset key height.
        if (isFolded && mHeight > 0 && mHeight < mMeasuredWidth) {
            var availableHeight = mHeight
            availableHeight = availableHeight - mPaddingBottom - mPaddingTop
            mChildHeight = (availableHeight - mBaseVerticalSpacing * (mRowCount - 1)) / mRowCount
            mCellHeight = mChildHeight
        }
        // mChildWidth is the preferred key width. A cell narrower than it caps the key at the cell
        // width, and square keys (row height equal to the preferred width) shrink in height too. A
        // wider cell centres the preferred width using mOffsetX; e.g. cell 255 and key 200 give an
        // offset of 27.
        var newChildHeight = mChildWidth

        mRowHeight = mChildHeight
        if (newChildWidth < newChildHeight) {
            if (mRowHeight == newChildHeight) {
                mRowHeight = newChildWidth
            }
            mOffsetX = 0
        } else {
            mOffsetX = (newChildWidth - newChildHeight) / 2
            newChildWidth = newChildHeight
        }
        // The row gap is the fixed base spacing; or 12dp, with the height from applySidePadding,
        // on tablets in layout type 0; or 12dp for type 0 elsewhere. Other types spread the
        // leftover height evenly: e.g. 900 high, 50 padding and 4 rows of 200 give (850 - 800) / 3
        // = 16.
        if (mSpacingFixed) {
            mVerticalSpacing = mBaseVerticalSpacing
        } else if (FeatureFlags.isTablet() && widthDp == 0 && !isFolded) {
            mVerticalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
            mHeight = mGridHeight
        } else {
            mVerticalSpacing = if (widthDp == 0) {
                resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
            } else {
                var availableHeight = mHeight
                availableHeight = availableHeight - mPaddingBottom - mPaddingTop
                (availableHeight - mRowHeight * mRowCount) / (mRowCount - 1)
            }
        }
        var equalKeyView: View? = null
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            // Every child gets the same exact width, and heights are exact too, so children cannot
            // choose their own size.
            val childSpec = View.MeasureSpec.makeMeasureSpec(newChildWidth, View.MeasureSpec.EXACTLY)
            var column: Int? = null
            var row: Int? = null
            val params = child.layoutParams
            if (params is CovertLayoutParams && params.row != Int.MIN_VALUE && params.column != Int.MIN_VALUE) {
                column = params.column
                row = params.row
                if (column == 3 && row == 2) {
                    equalKeyView = child
                }
            }
            // A double-height spec (two rows plus one gap) goes to the visible column 3, row 2
            // key, and to each column-3 key once that key is known to be invisible. The same
            // last-to-first order as in onLayout decides which children see it.
            val childH = if (column != null && row != null && column == 3 && row == 2 && child.visibility == View.VISIBLE) {
                View.MeasureSpec.makeMeasureSpec(mRowHeight * 2 + mVerticalSpacing, View.MeasureSpec.EXACTLY)
            } else if (column != null && column == 3 && equalKeyView?.visibility == View.INVISIBLE) {
                View.MeasureSpec.makeMeasureSpec(mRowHeight * 2 + mVerticalSpacing, View.MeasureSpec.EXACTLY)
            } else {
                View.MeasureSpec.makeMeasureSpec(mRowHeight, View.MeasureSpec.EXACTLY)
            }
            child.measure(childSpec, childH)
        }
        // The reported height ignores the height spec mode whenever a setup fixed mHeight.
        setMeasuredDimension(mMeasuredWidth, mHeight)
    }

    /**
     * Keeps the render effect's resolution in step with the view size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderEffect.setResolution(width, height)
    }

    /**
     * Row and column come from the same CalculatorGrid styleable as the grid, at indices 4 and 3.
     * Either one missing stays Int.MIN_VALUE, which onMeasure and onLayout treat as having no
     * cell.
     */
    class CovertLayoutParams(c: Context, attrs: AttributeSet) : FrameLayout.LayoutParams(c, attrs) {
        var row: Int
        var column: Int

        init {
            val a = c.resources.obtainAttributes(attrs, CalculatorGridAttrs.CalculatorGrid)
            row = a.getInt(rowAttrIndex, Int.MIN_VALUE)
            column = a.getInt(columnAttrIndex, Int.MIN_VALUE)
            a.recycle()
        }

        companion object {
            const val rowAttrIndex: Int = 4
            const val columnAttrIndex: Int = 3
        }
    }
}
