// Stand-in for the vendor UI library (com.garberex.appcompat): the preference fragment, whose view
// puts a COUIToolbar (id toolbar) and a divider (id divider_line) above the list.
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.preference.PreferenceFragmentCompat;

import com.garberex.appcompat.R;

public class COUIPreferenceFragment extends PreferenceFragmentCompat {

    /** Subclasses add their preferences themselves; the fragment adds none of its own. */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.coui_preference_fragment_header, root, true);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
