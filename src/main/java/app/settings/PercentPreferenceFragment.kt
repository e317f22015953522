/*
 * Builds the preference list as a COUIRecyclerView inflated from the percent layout, in place of
 * the base fragment's own list. ToolbarPreferenceFragment inherits this list.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.oneplus.calculator.R

open class PercentPreferenceFragment : COUIPreferenceFragment() {
    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // The list is inflated with attachToRoot false, because the caller adds it to parent.
        val recyclerView =
            inflater.inflate(R.layout.coui_preference_percent_recyclerview, parent, false) as COUIRecyclerView
        //disable the pointer down action of the list
        recyclerView.setEnablePointerDownAction(false)
        // The layout manager comes from the base fragment's onCreateLayoutManager, so overrides of
        // it still apply.
        recyclerView.layoutManager = onCreateLayoutManager()
        //disable force dark for the list
        COUIDarkModeUtil.setForceDarkAllow(recyclerView, false)
        return recyclerView
    }
}
