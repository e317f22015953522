/*
 * A text view that applies a numeric font weight, from XML or from a text appearance, by
 * rebuilding its typeface. Both paths read the weight, defaulting to the current typeface weight
 * so that a missing value changes nothing. Both then pass it through setTextFontWeight, which
 * clamps it and keeps italics.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import android.graphics.Typeface

class FontWeightTextView constructor(context: Context, attributeSet: AttributeSet?) :
    AppCompatTextView(context, attributeSet) {
    /**
     * Holds the last clamped weight that was set; getTextFontWeight reads the typeface rather than
     * this field.
     */
    private var fontWeight: Int = 400


    init {
        attributeSet?.let {
            val a = context.obtainStyledAttributes(attributeSet, androidx.appcompat.R.styleable.TextAppearance)
            // entry 11 holds the font weight
            val fontWeight = a.getInt(
                11,
                getTextFontWeight()
            )
            setTextFontWeight(fontWeight)
            a.recycle()
        }
    }

    override fun setTextAppearance(context: Context, resid: Int) {
        // super can replace the typeface, so the weight is reapplied after it.
        super.setTextAppearance(context, resid)
        val a: TypedArray = context.obtainStyledAttributes(resid, androidx.appcompat.R.styleable.TextAppearance)
        val fontWeight = a.getInt(
            11,
            getTextFontWeight()
        )
        setTextFontWeight(fontWeight)
        a.recycle()
    }

    fun setTextFontWeight(fontWeight: Int) {
        // Typeface.create accepts weights from 1 to 1000; for example, 0 becomes 1 and 1200
        // becomes 1000.
        val adjustedFontWeightValue = when {
            fontWeight < 1 -> 1
            fontWeight > 1000 -> 1000
            else -> fontWeight
        }
        this.fontWeight = adjustedFontWeightValue
        val fontWeightTypeface = Typeface.create(getTypeface(), adjustedFontWeightValue, getTypeface().isItalic)
        typeface = fontWeightTypeface
    }

    fun getTextFontWeight(): Int {
        return typeface.weight
    }


}
