package com.android.calculator2.ui.widget.google;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog whose button presses go to its host through DialogCallback.
 */
public class AlertDialogFragment extends DialogFragment {
    public interface DialogCallback {
        void onDialogAction(AlertDialogFragment fragment, int action);
    }
}
