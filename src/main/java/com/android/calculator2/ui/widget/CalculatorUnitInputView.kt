/*
 * Makes a COUIInputView build its edit field by inflating a layout whose root must be a
 * CalculatorUnitEditText, so the input can show a unit after its value.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.edittext.COUIInputView
import com.oneplus.calculator.R

/**
 * COUIInputView whose edit text is a [CalculatorUnitEditText].
 */
class CalculatorUnitInputView : COUIInputView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun instanceCOUIEditText(context: Context, attrs: AttributeSet?): COUIEditText {
        // The layout is inflated with no parent, and the root view itself is the edit text; any
        // other root type fails at once with IllegalStateException.
        val view = LayoutInflater.from(context).inflate(R.layout.unit_coui_preference_edittext, null, false)
        val editText = view as? CalculatorUnitEditText
            ?: throw IllegalStateException("View is not of type CalculatorUnitEditText")
        editText.setShowDeleteIcon(false)
        editText.setVerticalScrollBarEnabled(false)
        // The minimum height comes from a dimension resource, and the delete icon and vertical
        // scroll bar are switched off.
        editText.minHeight = resources.getDimensionPixelOffset(R.dimen.coui_inputView_edittext_content_minheight)
        return editText
    }
}
