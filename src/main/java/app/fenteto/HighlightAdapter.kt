package app.fenteto

import android.view.View
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView

/**
 * Preference list adapter that brings the preference with the given key into view and marks it
 * once, when the screen is opened to show that preference.
 */
class HighlightAdapter(
    group: PreferenceGroup,
    private val key: String?,
    private var highlighted: Boolean,
) : PreferenceGroupAdapter(group) {
    private var highlightPosition = RecyclerView.NO_POSITION

    fun updateHighlight(root: View, list: RecyclerView) {
        if (highlighted || key.isNullOrEmpty()) return
        val position = getPreferenceAdapterPosition(key)
        if (position < 0) return
        highlighted = true
        highlightPosition = position
        list.scrollToPosition(position)
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.isActivated = position == highlightPosition
    }
}
