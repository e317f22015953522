// Stand-in for the vendor UI library (com.garberex.appcompat): Material's bottom-sheet dialog
// fragment, showing the panel fragment it is given in the container first_panel_container.
package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    private Fragment mainPanelFragment;
    private boolean draggable = true;
    private OnDismissListener onDismissListener;
    private boolean dismissReported;

    /** The panel shown in the sheet. The child fragment manager keeps it across a re-creation. */
    public void setMainPanelFragment(Fragment fragment) {
        mainPanelFragment = fragment;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
        if (getBottomSheetDialog() != null) {
            getBottomSheetDialog().getBehavior().setDraggable(draggable);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /** The sheet's dialog, or null while the fragment has none. */
    public COUIBottomSheetDialog getBottomSheetDialog() {
        return (COUIBottomSheetDialog) getDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(requireContext(), getTheme());
        dismissReported = false;
        dialog.getBehavior().setDraggable(draggable);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.coui_panel_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mainPanelFragment != null
                && getChildFragmentManager().findFragmentById(R.id.first_panel_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.first_panel_container, mainPanelFragment)
                    .commit();
        }
    }

    /**
     * Closing the dialog and then the fragment reaches here twice (the dialog reports its dismissal
     * later); the listener hears of it once.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null && !dismissReported) {
            dismissReported = true;
            onDismissListener.onDismiss();
        }
    }
}
