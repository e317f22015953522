/*
 * Draws a unit label right after the value entered in an edit text. setValueWithUnit stores the
 * text, unit and color, and onDraw paints the unit just past the end of the text on its last line,
 * in the given color.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import com.garberex.appcompat.edittext.COUIEditText
import app.util.DensityUtils

/**
 * EditText that draws a unit text after the entered value.
 */
class CalculatorUnitEditText : COUIEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var unit: String = ""
    private var unitColor: Int = Color.GRAY

    // 单位文本与数字间距的引用（像素）
    private val suffixPaddingStart: Int by lazy {
        DensityUtils.dpToPx(context, 2f)
    }

    /**
     * Set the number and unit to be displayed in the EditText.
     */
    fun setValueWithUnit(value: String, unit: String, unitColor: Int) {
        setText(value)
        this.unit = unit
        this.unitColor = unitColor
        // setText runs before the unit fields change, so this redraw is what makes the new unit
        // and color show.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no unit, or before a layout exists, only the normal text is drawn.
        if (unit.isEmpty()) return
        val layout = layout ?: return

        // 计算文字结束位置
        val lastCharIndex = text!!.length
        val lastLine = layout.getLineForOffset(lastCharIndex)
        // The layout x plus paddingStart minus scrollX converts to canvas space, so the unit
        // follows the text when the field scrolls.
        val lastX = layout.getPrimaryHorizontal(lastCharIndex) +
            paddingStart - scrollX + suffixPaddingStart
        val baseline = layout.getLineBaseline(lastLine) + paddingTop

        // 绘制单位文本
        paint.color = unitColor
        canvas.drawText(unit, lastX.toFloat(), baseline.toFloat(), paint)
        // Restores the paint color so later text drawing does not use the unit color.
        paint.color = currentTextColor
    }
}
