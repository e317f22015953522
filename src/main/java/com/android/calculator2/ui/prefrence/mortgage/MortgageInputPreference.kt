package com.android.calculator2.ui.prefrence.mortgage

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.model.NumberRangeRule
import com.garberex.appcompat.preference.COUIInputPreference
import com.oneplus.calculator.R

/**
 * A number field of the loan pages: the input, and beside it a display text (a unit, or a value
 * worked out from other fields). Its assignment is the value that stands while the field is empty.
 */
class MortgageInputPreference(context: Context, attrs: AttributeSet?) : COUIInputPreference(context, attrs) {
    private var assignmentValue: CharSequence? = null
    private var display: CharSequence? = null
    private var displayView: TextView? = null
    private val originalHint: CharSequence? = editText.hint
    var rangeRule: NumberRangeRule? = null

    init {
        layoutResource = R.layout.preference_mortgage_input
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    val ratioInputStyle: CharSequence?
        get() = originalHint

    val amountInputStyle: CharSequence?
        get() = originalHint

    val inputEditText: EditText?
        get() = editText

    val displayText: CharSequence?
        get() = display

    fun setAssignment(text: String) {
        assignmentValue = text
    }

    fun getAssignment(): CharSequence? = assignmentValue

    /** Shows [text] in the field with the cursor at its end. */
    fun setInputText(text: String) {
        editText.setText(text)
        editText.setSelection(editText.length())
    }

    fun setValueText(text: String) {
        editText.setText(text)
    }

    fun setDisplayText(text: String) {
        display = text
        displayView?.text = text
    }

    fun setImeOptions(options: Int) {
        editText.imeOptions = options
    }

    fun setOnEditorActionListener(listener: (TextView?, Int, KeyEvent?) -> Boolean) {
        editText.setOnEditorActionListener { view, actionId, event -> listener(view, actionId, event) }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        displayView = holder.findViewById(R.id.mortgage_display_text) as TextView
        displayView?.text = display
    }
}
