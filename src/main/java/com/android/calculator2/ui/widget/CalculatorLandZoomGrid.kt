/*
 * A landscape keypad grid that sizes its cells from the window and a set of height deductions,
 * then places children on an even row/column lattice. The constructor computes gridWidth and
 * gridHeight, copies the view's padding into startPadding, endPadding and topPadding, and sets the
 * real padding to zero, so onMeasure and onLayout place cells from those copied values alone.
 * applyZoom takes a progress value from 0 to 1. It slides the last column, plus the top cell of
 * the second-to-last column, into a taller single column, shrinks their content through padding,
 * and fades every other cell. onLayout applies the full zoom again whenever history is open and no
 * animation is running.
 */
package com.android.calculator2.ui.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.oneplus.calculator.R.styleable as CalculatorGridAttrs
import com.oneplus.calculator.R
import app.util.FeatureFlags
import app.util.LayoutUtils
import app.util.LogUtils

@SuppressLint("CustomViewStyleable")
class CalculatorLandZoomGrid(context: Context, attrs: AttributeSet?) : CalculatorGrid(context, attrs) {

    /**
     * 切换布局模式
     */
    private var layoutMode = 0

    /**
     * row gap
     */
    private var rowGap = 0

    /**
     * 折叠子项的宽度
     */
    private var openChildWidth = 0

    /**
     * 关闭及计算行距
     */
    private var rowOffset = 0

    /**
     * Window size from LayoutUtils.getWindowSize; only index 0 is read, and it becomes the grid
     * width.
     */
    val screenSizes: IntArray

    companion object {
        //X轴衰减系数
        var baseScaleX = 1.0f
        //Y轴衰减系数
        var baseScaleY = 1.0f
    }

    init {
        // Index 0 of the CalculatorSeparateGrid attributes gives layoutMode, which is 0 when the
        // attribute is absent.
        val attr = context.obtainStyledAttributes(attrs,CalculatorGridAttrs.CalculatorSeparateGrid)
        layoutMode = attr.getInt(0,0)
        attr.recycle()
        screenSizes = LayoutUtils.getWindowSize(context,true)
        gridWidth = screenSizes[0]
        // computeAvailableHeight must run before resetPadding, because it fills rowGap, the
        // spacings and bottomPadding, which computeChildSizes reads through resetPadding.
        gridHeight = computeAvailableHeight()
        resetPadding()
    }

    /**
     * 设置子item缩放效果
     */
    private fun zoomChild(view: View,mRepricalScaleX: Int,mRepricalScaleY: Int) {
        // With history open the moved cells are scaled at 0.9, and with it closed at 1; the value
        // is passed on to scaleChild.
        if(!this.getOpenHistory()) {
            scaleChild(view, mRepricalScaleX, mRepricalScaleY, 1f)
        } else {
            scaleChild(view, mRepricalScaleX, mRepricalScaleY, 0.9f)
        }
    }

    /**
     * Only FrameLayout cells are changed: the background is swapped and half of each shrink amount
     * is padded on every side, so the content loses the full amount across each axis; for example,
     * mRepricalScaleX 20 gives 10 px left and 10 px right.
     */
    override fun scaleChild(view:View,mRepricalScaleX:Int,mRepricalScaleY:Int,scale:Float) {
        if(view is FrameLayout) {
            var inner:View? = null
            var anim:View? = null
            if(view.getChildCount() == 1) {
                inner = view.getChildAt(0)
            }else if(view.getChildCount() == 2) {
                anim = view.getChildAt(0)
                inner = view.getChildAt(1)
            }
            view.setBackgroundResource(R.drawable.fold_button_origin_number_bg)
            //通过单独计算背景间距实现
            val mNewRepricalScaleX: Int = mRepricalScaleX / 2
            val mNewRepricalScaleY: Int = mRepricalScaleY / 2
            view.setPadding(mNewRepricalScaleX, mNewRepricalScaleY, mNewRepricalScaleX, mNewRepricalScaleY)

            view.invalidate()
        }
    }

    override fun applyZoom(reprical: Float) {
        // The shrink per cell is the gap between the normal width and the 90% open width; with
        // childWidth 192 and openChildWidth 172 it is 20, so at reprical 0.5 the X inset passed on
        // is 10.
        val mChangeChildWidth = childWidth - openChildWidth
        val mChangeChildHeight = childHeight - rowOffset
        val mRepricalScaleX = (mChangeChildWidth * reprical).toInt()
        val mRepricalScaleY = (mChangeChildHeight * reprical).toInt()
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child == null || child.visibility != View.VISIBLE) {
                continue
            }
            if (child.getLayoutParams() is LayoutParams) {
                val lp = child.getLayoutParams() as LayoutParams
                var row = lp.row
                val column = lp.column
                //设置X、Y轴偏移效果及衰减
                if(row == 0 && column == getColumnCount() - 2) {
                    //向右偏移
                    child.setTranslationX((childWidth + horizontalSpacing + mChangeChildWidth) * reprical)
                    // The top cell of the second-to-last column moves right by one full cell plus
                    // the spacing plus the shrink and keeps its row, which brings it into the top
                    // slot of the last column.
                    child.setTranslationY(0f)

                    //替换背景实现空间偏移
                    zoomChild(child, mRepricalScaleX, mRepricalScaleY)
                }else if(column == getColumnCount() - 1) {
                    // Last-column cells move from their lattice Y to slot row + 1 of a stack whose
                    // slots are rowOffset + rowGap tall, which leaves slot 0 free; row 2 with
                    // childHeight 100, verticalSpacing 10, rowOffset 80 and rowGap 5 gives (255 −
                    // 220) × reprical, which is 35 px at full zoom.
                    val mCurrentChildAligmentY = (childHeight + verticalSpacing) * row
                    row += 1
                    child.setTranslationY((row * (rowOffset + rowGap) - mCurrentChildAligmentY) * reprical)

                    //处理水平padding位置对齐
                    child.setTranslationX(mChangeChildWidth * reprical)
                    //替换背景实现空间偏移
                    zoomChild(child, mRepricalScaleX, mRepricalScaleY)
                }else {
                    // All other cells fade out linearly and reach alpha 0 at reprical 1.
                    child.setAlpha(1f - reprical)
                }
            }
        }
    }

    override fun startCloseAnimation(mCloseAnimationListener: Animator.AnimatorListener?) {
    }

    fun resetPadding() {
        // computeChildSizes reads these copied padding values, so they are stored first; the real
        // padding is then cleared so that onLayout offsets cells only by the copies.
        startPadding = paddingStart
        endPadding = paddingEnd
        topPadding = paddingTop
        computeChildSizes()
        setPadding(0, 0, 0, 0)
    }

    fun computeAvailableHeight(): Int{
        val context = context
        //设备屏幕高度
        val screenHeight = FeatureFlags.getWindowHeight(context)
        //顶部bar的高度
        var topBarHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height) + FeatureFlags.getStatusBarHeight()
        var bottomHeight = resources.getDimensionPixelSize(R.dimen.calculator_zoom_formula_and_result_height)
        val edit_container_height = FeatureFlags.getZoomBarOffset()
        val cardStyle = FeatureFlags.getAspectType(getContext())
        val fontRatio = context.getResources().getConfiguration().fontScale
        var ratio = fontRatio
        if (fontRatio > 1.15f) {
            ratio = 1.15f
        }

        bottomPadding = resources.getDimensionPixelSize(R.dimen.land_zoom_grid_padding_bottom)

        var mSymbolViewBottomY = resources.getDimensionPixelSize(R.dimen.land_zoom_drawer_padding_bottom)
        // When the edit container has a height, it is taken off the drawer padding here and again
        // in the return value, so the two cancel: drawer 100 and container 40 give 60 + 40 = 100
        // removed in total.
        if (edit_container_height > 0) {
            mSymbolViewBottomY -= edit_container_height
        }

        // Aspect types 1 and 2 pick the max or min result height, row gap and spacings; any other
        // type keeps the current spacings and instead adds the more-function top margin to the top
        // bar.
        when (cardStyle) {
            1 -> {
                bottomHeight = resources.getDimensionPixelSize(R.dimen.land_zoom_formula_and_result_height_max)
                rowGap = resources.getDimensionPixelOffset(R.dimen.dimens_5dp)
                horizontalSpacing = resources.getDimensionPixelOffset(R.dimen.land_zoom_keyboard_space_count_max)
                verticalSpacing = resources.getDimensionPixelOffset(R.dimen.land_zoom_grid_width_space_max)
            }
            2 -> {
                bottomHeight = resources.getDimensionPixelSize(R.dimen.land_zoom_formula_and_result_height_min)
                rowGap = resources.getDimensionPixelOffset(R.dimen.dimens_3dp)
                horizontalSpacing = resources.getDimensionPixelOffset(R.dimen.land_zoom_keyboard_space_count_min)
                verticalSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_6dp)
            }
            else -> {
                topBarHeight += resources.getDimensionPixelSize(R.dimen.more_function_margin_top)
            }
        }

        // Only the bottom padding is replaced; start, top and end keep their current values.
        setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(), bottomPadding)
        return screenHeight - bottomHeight - topBarHeight - edit_container_height - mSymbolViewBottomY
    }

    override fun computeChildSizes() {
        // Width and height split the space left after padding and gaps evenly, and integer
        // division drops any remainder; for example, (1000 − 4 × 10) / 5 = 192.
        val realChildWidth: Int = (gridWidth - startPadding - endPadding - horizontalSpacing * (columns - 1)) / columns
        val realChildHeight: Int = (gridHeight - topPadding - bottomPadding - verticalSpacing * (rows - 1)) / rows
        // rowOffset is the slot height when the same height, less one rowGap per row, is split
        // into rows + 1 slots; applyZoom stacks the last column on these slots.
        rowOffset = (gridHeight - topPadding - bottomPadding - rowGap * rows) / (rows + 1)

        childWidth = realChildWidth
        childHeight = realChildHeight
        defaultChildWidth = realChildWidth
        // The open width is 90% of the cell width, truncated, so 192 becomes 172.
        openChildWidth = (realChildWidth.toFloat() * 0.9f).toInt()
        LogUtils.debug( "CalculatorLandZoomGrid","mChildWidth = " + realChildWidth + "  mChildHeight = " + realChildHeight + "  mNormalChildWidth = "
                + normalChildWidth + "  mNormalChildHeight=" + normalChildHeight)
    }

    override fun setCloseAnimationListener(closeAnimationListener: Animator.AnimatorListener?) {}

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.getLayoutParams() is LayoutParams) {
                val lp = child.getLayoutParams() as LayoutParams
                val row = lp.row
                // Children whose row or column is Int.MIN_VALUE are not positioned.
                if (row == Int.MIN_VALUE) {
                    continue
                }
                val column = lp.column
                if (column == Int.MIN_VALUE) {
                    continue
                }
                val x = childWidth * column + startPadding + horizontalSpacing * column
                val y = childHeight * row + topPadding + verticalSpacing * row
                child.layout(x, y, x + childWidth, y + childHeight)
            }
        }
        // With history open, the zoomed offsets are applied again at full progress after each
        // layout, except while an animation is driving them.
        if (getOpenHistory()) {
            if (isAnimating()) {
                return
            }
            applyZoom(1f)
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Height is always gridHeight whatever the spec says, and every child is measured to
        // exactly one cell, whatever its own layout params request.
        val height = gridHeight
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeight,
                    View.MeasureSpec.EXACTLY)
            val childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidth,
                    View.MeasureSpec.EXACTLY)
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
        setMeasuredDimension(width, height)
    }
}
