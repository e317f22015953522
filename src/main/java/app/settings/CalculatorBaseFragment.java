package app.settings;

import androidx.fragment.app.Fragment;

/**
 * Base of the calculator's fragment, for what its activity asks of every calculator fragment.
 */
public abstract class CalculatorBaseFragment extends Fragment {
    /**
     * Whether the fragment used up a back press; if not, the activity handles it (it closes the
     * history). The calculator's fragment leaves back to its activity.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
