package com.android.calculator2.ui.prefrence.mortgage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.PopupMenu
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference

/**
 * The calculation-method row (by loan amount or by house price): it shows the chosen method and
 * offers its entries (android:entries) in a pop-up menu; the change listener gets the entry picked.
 */
class CalculationMethodMenuPreference(context: Context, attrs: AttributeSet?) : COUIPreference(context, attrs) {
    private val entries: Array<CharSequence>
    private var anchor: View? = null
    private var valueIndex = 0

    init {
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.entries))
        entries = array.getTextArray(0) ?: emptyArray()
        array.recycle()
    }

    fun setAssignment(text: String) {
        summary = text
    }

    fun setValueIndex(index: Int) {
        valueIndex = index
    }

    fun getValueIndex(): Int = valueIndex

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        anchor = holder.itemView
    }

    override fun onClick() {
        val view = anchor ?: return
        val popup = PopupMenu(context, view)
        entries.forEachIndexed { index, entry -> popup.menu.add(0, index, index, entry) }
        popup.setOnMenuItemClickListener {
            if (callChangeListener(entries[it.itemId].toString())) {
                valueIndex = it.itemId
            }
            true
        }
        popup.show()
    }
}
