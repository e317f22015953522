// Stand-in for the vendor UI library (com.garberex.appcompat): the first-run user statement, a
// bottom sheet with the app's logo, name and message, the statement text, an agree button and an
// exit button, each calling back.
package com.garberex.appcompat.statement;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.R;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class COUIUserStatementDialog extends COUIBottomSheetDialog {

    public interface OnButtonClickListener {
        void onExitButtonClick();

        void onBottomButtonClick();
    }

    private final View content;
    private OnButtonClickListener onButtonClickListener;

    public COUIUserStatementDialog(Context context, int theme) {
        super(context, theme);
        content = View.inflate(getContext(), R.layout.coui_user_statement_dialog, null);
        setContentView(content);
        content.findViewById(R.id.coui_statement_bottom_button).setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onBottomButtonClick();
            }
        });
        content.findViewById(R.id.coui_statement_exit_button).setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onExitButtonClick();
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    public void setLogoDrawable(Drawable drawable) {
        ((ImageView) content.findViewById(R.id.coui_statement_logo)).setImageDrawable(drawable);
    }

    public void setTitleText(int resId) {
        text(R.id.coui_statement_title).setText(resId);
    }

    public void setAppName(String name) {
        text(R.id.coui_statement_app_name).setText(name);
    }

    public void setAppMessage(String message) {
        text(R.id.coui_statement_app_message).setText(message);
    }

    public void setProtocolText(int resId) {
        text(R.id.coui_statement_protocol).setText(resId);
    }

    public void setBottomButtonText(int resId) {
        text(R.id.coui_statement_bottom_button).setText(resId);
    }

    public void setExitButtonText(int resId) {
        text(R.id.coui_statement_exit_button).setText(resId);
    }

    /** Opens the sheet fully expanded, never at its collapsed height. */
    public void setIsShowInMaxHeight(boolean maxHeight) {
        getBehavior().setSkipCollapsed(maxHeight);
        if (maxHeight) {
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private TextView text(int id) {
        return content.findViewById(id);
    }
}
