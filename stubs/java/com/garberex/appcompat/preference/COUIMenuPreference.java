// Stand-in for the vendor UI library (com.garberex.appcompat): a list preference that offers its
// entries in a pop-up menu at the preference and persists the one picked.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupMenu;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

public class COUIMenuPreference extends ListPreference {
    private View anchor;

    public COUIMenuPreference(Context context) {
        super(context);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        anchor = holder.itemView;
    }

    /** Runs when no click listener has taken the click: the menu lists the entries. */
    @Override
    protected void onClick() {
        CharSequence[] entries = getEntries();
        CharSequence[] values = getEntryValues();
        if (anchor == null || entries == null || values == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        for (int i = 0; i < entries.length; i++) {
            menu.getMenu().add(0, i, i, entries[i]);
        }
        menu.setOnMenuItemClickListener(item -> {
            String value = values[item.getItemId()].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
            return true;
        });
        menu.show();
    }
}
