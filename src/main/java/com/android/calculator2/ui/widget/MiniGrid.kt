/*
 * Arranges children in a fixed grid of rows and columns sized from the window, and passes finger
 * slides from one key to the next. Construction reads the grid counts and base cell size, then
 * computeCellSize shrinks the cells if the gaps would fall below their minimums. onMeasure and
 * onLayout place each child by its GridLayoutParams row and column. dispatchTouchEvent feeds every
 * event to a GestureHandler, then routes moves so the key under the finger gets a synthetic down
 * and the previous key a cancel.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.util.GestureHandler
import app.util.LayoutUtils
import app.util.LogUtils
import app.util.WindowUtils
import com.oneplus.calculator.R
import glow.LayoutGlowEffect
import com.oneplus.calculator.R.styleable as CalculatorGridAttrs

class MiniGrid(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Bottom padding captured at construction; computeCellSize uses this value rather than the
     * live padding.
     */
    private var paddingBottomSaved: Int = 0

    private val rowCount: Int

    private val columnCount: Int

    private var cellWidth: Int = 0

    private var cellHeight: Int = 0

    /**
     * Gaps between cells, which computeCellSize derives from the space left over after the cells.
     */
    private var offsetHeight = 0
    private var offsetWidth = 0

    private var measuredWidth = 0
    private var measuredHeight = 0

    private var touchHandler: GestureHandler?=null



    companion object {
        private const val DEFAULT_GRID_RATIO = 0.6F
        private const val TAG = "MiniGrid"
    }


    /**
     * A single scale factor applied to both cell dimensions so the keys keep their aspect ratio.
     */
    var gridScale = 1F

    /**
     * Starts from the current cell size, so each call scales from the last result. For example,
     * width 1000, no padding, 4 columns, cells 240 wide and a minimum gap of 20 give a gap of
     * (1000 - 960) / 3 = 13, which is too small. The width then becomes (1000 - 60) / 4 = 235 and
     * the scale 235 / 240 ≈ 0.98. The smaller of the width and height scales resizes both
     * dimensions, and the gaps are recomputed from the new sizes.
     */
    fun computeCellSize(screenWidth: Int, screenHeight: Int) {
        val minSpaceWidth = resources.getDimensionPixelOffset(R.dimen.mini_grid_min_spase_width)
        val minSpaceHeight = resources.getDimensionPixelOffset(R.dimen.mini_grid_min_spase_height)
        val childWidth = cellWidth
        val childHeight = cellHeight
        val gridWidth = screenWidth - paddingStart - paddingEnd
        val gridHeight = screenHeight - paddingTop - paddingBottomSaved
        var childWidthScale = 1F
        offsetWidth = ((gridWidth - (childWidth * columnCount)) * 1.0F / (columnCount - 1)).toInt()
        if (offsetWidth < minSpaceWidth) {
            cellWidth = (gridWidth - minSpaceWidth * (columnCount - 1)) / columnCount
            childWidthScale = (cellWidth * 1F) / childWidth
        }
        offsetHeight = ((gridHeight - (childHeight * rowCount)) * 1.0F / (rowCount - 1)).toInt()
        var childHeightScale = 1F
        if (offsetHeight < minSpaceHeight) {
            cellHeight = (gridHeight - minSpaceHeight * (rowCount - 1)) / rowCount
            childHeightScale = (cellHeight * 1F) / childHeight
        }
        gridScale= childHeightScale.coerceAtMost(childWidthScale)
        cellWidth = (childWidth * gridScale).toInt()
        cellHeight = (childHeight * gridScale).toInt()
        offsetWidth = ((gridWidth - (cellWidth * columnCount)) * 1.0F / (columnCount - 1)).toInt()
        offsetHeight = ((gridHeight - (cellHeight * rowCount)) * 1.0F / (rowCount - 1)).toInt()
    }

    init {
        val a = context.obtainStyledAttributes(attrs, CalculatorGridAttrs.CalculatorGrid)
        // The defaults are 5 rows, 4 columns and a cell size of zero when the attributes are
        // absent.
        rowCount = a.getInt(5, 5)
        columnCount = a.getInt(2, 4)
        cellWidth = a.getDimensionPixelSize(1, 0)
        cellHeight = a.getDimensionPixelSize(0, 0)

        // Saved before computeCellSize runs, because that method relies on it.
        paddingBottomSaved = paddingBottom

        val screenSize = LayoutUtils.getWindowSize(context, true);
        if (screenSize != null && screenSize.size == 2) {
            // The grid height is 60 percent of the window height; without a usable window size, a
            // fixed dimension and the screen width are used instead.
            measuredHeight = (screenSize[1] * DEFAULT_GRID_RATIO).toInt()
            computeCellSize(screenSize[0], measuredHeight)
        }else{
            measuredHeight = resources.getDimensionPixelOffset(R.dimen.mini_grid_default_height)
            computeCellSize(WindowUtils.getScreenWidth(context), measuredHeight)
        }
        measuredWidth = screenSize?.getOrNull(0) ?: WindowUtils.getScreenWidth(context)
        a.recycle()
        touchHandler = GestureHandler()
    }

    override fun generateLayoutParams(attrs: AttributeSet): FrameLayout.LayoutParams {
        return GridLayoutParams(
            context,
            attrs);
    }

    class GridLayoutParams(context: Context, attrs: AttributeSet?) :
        FrameLayout.LayoutParams(context, attrs) {

        companion object {
            val ROW_ATTR: Int = 4
            val COLUMN_ATTR: Int = 3
        }

        /**
         * MIN_VALUE marks an unset row or column, and onLayout leaves such children unplaced.
         */
        var row: Int = Integer.MIN_VALUE

        var column: Int = Integer.MIN_VALUE

        init {
            val a = context.obtainStyledAttributes(attrs, CalculatorGridAttrs.CalculatorGrid)
            row = a.getInt(ROW_ATTR, Integer.MIN_VALUE)
            column = a.getInt(COLUMN_ATTR, Integer.MIN_VALUE)
            a.recycle()
        }
    }

    /**
     * Compares against moveTarget once a redirect has happened and against downTarget before that.
     * For example, a down on one key followed by a move onto another returns true, while moving
     * within the same key returns false; null means no clickable view is under the finger.
     */
    private fun isNewTarget(tempTarget: View?): Boolean {
        if (tempTarget == null) {
            return false
        }
        if (moveTarget == null && downTarget != tempTarget) {
            return true;
        }
        if (moveTarget != null && moveTarget != tempTarget) {
            return true;
        }
        return false;
    }


    private var downTarget: View? = null

    private var moveTarget: View? = null

    val touchEffect: LayoutGlowEffect = LayoutGlowEffect()

    /**
     * Gives the new key a down event in its own coordinates, marks it as moved onto, and lets the
     * gesture handler see the move. The previous key, or the down target on the first redirect,
     * then gets a cancel, and the new key becomes moveTarget.
     */
    private fun redirectTouch(event: MotionEvent, tempTarget: View) {
        LogUtils.debug(TAG, "dispatchTouchEvent() event = move")
        var downEvent = MotionEvent.obtain(event)
        val offsetX1: Float = -tempTarget.left.toFloat()
        val offsetY1: Float = -tempTarget.top.toFloat()
        downEvent.offsetLocation(offsetX1, offsetY1)
        downEvent.setAction(MotionEvent.ACTION_DOWN)
        tempTarget.dispatchTouchEvent(downEvent)
        if (tempTarget is InterceptFrameLayout) {
            tempTarget.setMoveDown(true)
        }
        if (tempTarget is COUIButton) {
            tempTarget.setMoveDown(true)
        }
        touchHandler?.handleMoveEvent(event, downEvent, this, context,touchEffect)
        downEvent.recycle()
        // The CANCEL starts from the caller's grid coordinates.
        val curEvent = MotionEvent.obtain(event)
        // The target gets a shifted copy; the caller's event and the super dispatch below keep the
        // grid coordinates.
        LayoutUtils.dispatchInChildCoords(tempTarget, event)
        if (moveTarget != null) {
            curEvent.offsetLocation(-moveTarget!!.left.toFloat(), -moveTarget!!.top.toFloat())
        }
        curEvent.setAction(MotionEvent.ACTION_CANCEL)
        if (moveTarget == null) {
            // On the first redirect, the move also goes through normal dispatch before the down
            // target is taken as the view to cancel.
            super.dispatchTouchEvent(event)
            if (downTarget != null) {
                moveTarget = downTarget
            }
        }
        if (moveTarget != null) {
            moveTarget?.dispatchTouchEvent(curEvent)
        }
        curEvent.recycle()
        moveTarget = tempTarget;
    }



    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The glow renders only while the handler's isDrawing value is not null.
        touchHandler?.isDrawing?.let {
            touchEffect.applyRenderEffect(this, it)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The gesture handler sees every event before it is routed, together with the current
        // column gap.
        touchHandler?.handleTouchEvent(ev, this, context,touchEffect, offsetWidth)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture clears any earlier redirect and records the clickable view under
                // the finger.
                this.moveTarget = null;
                this.downTarget = LayoutUtils.findTouchedClickableView(this, ev)
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // After a redirect, the end of the gesture goes only to the key currently under
                // the finger.
                if (moveTarget != null) {
                    moveTarget?.let { LayoutUtils.dispatchInChildCoords(it, ev) }
                    return true
                }

            }
            MotionEvent.ACTION_MOVE -> {
                var tempTarget = LayoutUtils.findTouchedClickableView(this, ev)
                val isNewTarget = isNewTarget(tempTarget);
                if (tempTarget != null && isNewTarget) {
                    redirectTouch(ev, tempTarget)
                    return true
                } else if (moveTarget != null) {
                    moveTarget?.let { LayoutUtils.dispatchInChildCoords(it, ev) }
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childCount = this.childCount
        var child: View
        for (i in 0 until childCount) {
            child = getChildAt(i)
            // Children without GridLayoutParams are not laid out here.
            if (child.layoutParams is GridLayoutParams) {
                val layoutParams = child.layoutParams as GridLayoutParams
                if (layoutParams.row != Integer.MIN_VALUE && layoutParams.column != Integer.MIN_VALUE) {
                    val row = layoutParams.row
                    val col = layoutParams.column
                    // Each cell starts after col cells and col gaps; for example, col 2 with width
                    // 235, gap 20 and no padding gives left 510 and right 745.
                    val childLeft = paddingStart + col * cellWidth + col * offsetWidth
                    val childTop = paddingTop + row * cellHeight + row * offsetHeight
                    val childRight = paddingStart + (col + 1) * cellWidth + col * offsetWidth
                    val childBottom = paddingTop + (row + 1) * cellHeight + row * offsetHeight
                    child.layout(childLeft, childTop, childRight, childBottom)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measuredWidth  = MeasureSpec.getSize(widthMeasureSpec)
        // The height keeps the value set at construction and falls back to the measure spec only
        // when that value is not positive, while the width always follows the spec.
        if (measuredHeight<=0) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        }
        LogUtils.debug(TAG, "onMeasureChild mWidth = $measuredWidth mHeight = $measuredHeight childWidth = $cellWidth mOffsetWidth =$offsetWidth")
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Every child is forced to exactly the cell size, whatever its own layout params ask
            // for.
            child.measure(
                    MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the glow effect's resolution matched to the view's size.
        touchEffect.setResolution(width, height)
    }

}
