// Stand-in for the vendor UI library (com.garberex.appcompat): the base class of the fragments a
// COUIBottomSheetDialogFragment shows as its panel.
package com.garberex.appcompat.panel;

import androidx.fragment.app.Fragment;

public class COUIPanelFragment extends Fragment {
}
