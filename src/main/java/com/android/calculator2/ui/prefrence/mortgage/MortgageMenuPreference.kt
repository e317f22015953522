package com.android.calculator2.ui.prefrence.mortgage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.PopupMenu
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIMenuPreference

/**
 * The interest-rate row: it shows the chosen rate and offers, in a pop-up menu at the row, the
 * options of the chosen rate type, the other rate types and a typed rate.
 */
class MortgageMenuPreference(context: Context, attrs: AttributeSet?) : COUIMenuPreference(context, attrs) {
    private var anchor: View? = null
    var rateTypes: List<String> = emptyList()
    var rateOptions: List<String> = emptyList()

    var assignmentText: String? = null
        set(value) {
            field = value
            summary = value
        }

    /** Lists the options (ids from 0), then the rate types (ids from 100), then [customLabel] (id -1). */
    fun showMenu(customLabel: String, onPick: (Int) -> Unit) {
        val view = anchor ?: return
        val popup = PopupMenu(context, view)
        rateOptions.forEachIndexed { index, option -> popup.menu.add(0, index, index, option) }
        rateTypes.forEachIndexed { index, type -> popup.menu.add(1, TYPE_ID + index, TYPE_ID + index, type) }
        popup.menu.add(2, CUSTOM_ID, Int.MAX_VALUE, customLabel)
        popup.setOnMenuItemClickListener {
            onPick(it.itemId)
            true
        }
        popup.show()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        anchor = holder.itemView
    }

    companion object {
        const val TYPE_ID = 100
        const val CUSTOM_ID = -1
    }
}
