/*
 * Shows the privacy prompts for the activity given to the constructor, but only when
 * FeatureFlags2.isDomesticFlag() is true, and keeps their state in the
 * "privacy_policy_alert_dialog" shared preferences. showPrivacyIfNeeded picks the bottom-sheet
 * statement dialog, the centered alert, or neither. Accepting either dialog writes preferences and
 * then calls PrivacyCallback.onChoice, while declining finishes the activity. The statementDialog
 * and alertDialog fields hold the dialogs that were created, so the dismiss and query methods can
 * act on them. Each field is set to null after its dialog is accepted.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.statement.COUIUserStatementDialog;
import com.oneplus.calculator.R;

public class PrivacyPolicyDialog {
    public Activity activity;
    public COUIUserStatementDialog statementDialog;
    public AlertDialog alertDialog;
    public PrivacyCallback callback;

    public interface PrivacyCallback {
        void onChoice();
    }

    public PrivacyPolicyDialog(Activity activity, PrivacyCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public OnBackInvokedCallback backCallback = new OnBackInvokedCallback() {
        @Override
        public void onBackInvoked() {
            activity.finish();
        }
    };

    /**
     * Returns true when the caller may go on, and false when a dialog was shown instead. The
     * statement dialog wins while should_show is still true; otherwise the alert appears only when
     * is_agree reads true and the exchange-rate-page flag is set.
     */
    public boolean showPrivacyIfNeeded() {
        if (!FeatureFlags2.isDomesticFlag()) return true;

        if (shouldShowPrivacy(activity)) {
            showStatementDialog();
            return false;
        } else if (isPrivacyAgreed(activity)) {
            if (isExchangeRatePage()) {
                showPrivacyAlert(activity);
                return false;
            }
        }

        return true;
    }

    /**
     * A missing key reads as true.
     */
    public final boolean isPrivacyAgreed(Context context) {
        SharedPreferences sp = context.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE);
        return sp.getBoolean("privacy_policy_is_agree", true);
    }

    /**
     * Also reads true when the key is missing, so the statement dialog shows on first run until a
     * choice stores false.
     */
    public final boolean shouldShowPrivacy(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE);
        return sp.getBoolean("privacy_policy_alert_should_show", true);
    }

    public boolean needsPrivacyPrompt() {
        if (!FeatureFlags2.isDomesticFlag()) {
            return false;
        }
        return shouldShowPrivacy(activity);
    }

    public final boolean isExchangeRatePage() {
        SharedPreferences sp = activity.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE);
        return sp.getBoolean("privacy_policy_exchange_rate_page", false);
    }

    public void showStatementDialog() {
        // A statement sheet already on screen is closed without animation before a new one
        // replaces the field, so only one sheet is tracked.
        if (statementDialog != null && statementDialog.isShowing()) {
            statementDialog.dismiss(false);
        }

        statementDialog = new COUIUserStatementDialog(activity, R.style.DefaultBottomSheetDialog);
        statementDialog.setLogoDrawable(activity.getDrawable(R.drawable.calculator_icon_new_max));
        statementDialog.setTitleText(R.string.welcome_use);
        statementDialog.setAppName(activity.getResources().getString(R.string.app_name));
        statementDialog.setAppMessage(activity.getResources().getString(R.string.provide_service));
        statementDialog.setBottomButtonText(R.string.agree_and_use_button);
        statementDialog.setExitButtonText(R.string.disagree_button);
        statementDialog.setProtocolText(R.string.user_privacy_policy_declare_dialog_content);
        statementDialog.setOnButtonClickListener(new COUIUserStatementDialog.OnButtonClickListener() {
            @Override
            public void onExitButtonClick() {
                // Taps that WindowUtils.isRapidClick flags are ignored. Otherwise declining closes
                // the sheet and finishes this activity together with the activities below it that
                // share its affinity.
                if (WindowUtils.isRapidClick()) {
                    return;
                }
                if (statementDialog != null) {
                    statementDialog.dismiss();
                }
                activity.finishAffinity();
            }

            @Override
            public void onBottomButtonClick() {
                // Accepting goes through savePrivacyChoice, which runs its own rapid-click check
                // before it writes anything.
                savePrivacyChoice(true);
            }
        });

        // Dragging, cancelling and touches outside are all turned off, so the sheet can be left
        // only through its two buttons or the back callback.
        statementDialog.getBehavior().setDraggable(false);
        statementDialog.setCancelable(false);
        statementDialog.setIsShowInMaxHeight(true);
        statementDialog.show();
        statementDialog.setCanceledOnTouchOutside(false);
        // Back gesture closes the activity while the statement is shown
        statementDialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, backCallback);
        statementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    public void showPrivacyAlert(Context context) {
        // The alert cannot be cancelled. Its positive button writes should_show = false and
        // is_agree = false, notifies the callback and clears the field. Its negative button only
        // finishes the activity and leaves the preferences unchanged.
        alertDialog = new COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Center).setTitle(R.string.privacy_policy_dialog_title).setMessage(R.string.privacy_policy_dialog_content_new1).setPositiveButton(R.string.privacy_policy_dialog_positive_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (WindowUtils.isRapidClick()) return;
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                SharedPreferences sp = activity.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE);
                sp.edit().putBoolean("privacy_policy_alert_should_show", false).apply();
                sp.edit().putBoolean("privacy_policy_is_agree", false).apply();
                if (callback != null) {
                    callback.onChoice();
                }
                alertDialog = null;
            }
        }).setNegativeButton(R.string.privacy_policy_dialog_negative_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (WindowUtils.isRapidClick()) {
                    return;
                }
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                activity.finish();
            }
        }).setCancelable(false).create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    public final void markFirstEnterTipsShown() {
        activity.getSharedPreferences("SP_NAME_FIRST_ENTER_TIPS", Context.MODE_PRIVATE).edit().putBoolean("SP_KEY_FIRST_ENTER_TIPS", true).apply();
    }

    /**
     * The edits are committed synchronously before the callback runs, so code that reacts to
     * onChoice already reads should_show as false.
     */
    public final void savePrivacyChoice(boolean agreed) {
        if (WindowUtils.isRapidClick()) {
            return;
        }
        if (statementDialog != null) {
            statementDialog.dismiss();
        }
        SharedPreferences sp = activity.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("privacy_policy_alert_should_show", false);
        // shouldShowPrivacy reads the stored preferences, not this uncommitted editor, so
        // privacy_policy_from_breeno is reset only when should_show was still true before this
        // choice.
        if (shouldShowPrivacy(activity)) {
            editor.putInt("privacy_policy_from_breeno", 0);
        }
        editor.putBoolean("privacy_policy_is_agree", !agreed);
        editor.commit();

        if (callback != null) {
            callback.onChoice();
        }
        statementDialog = null;
    }

    /**
     * Marks the first-enter tips as shown when either dialog is visible; if both are visible, the
     * same true value is written twice.
     */
    public void markTipsIfShowing() {
        if (statementDialog != null && statementDialog.isShowing()) {
            markFirstEnterTipsShown();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            markFirstEnterTipsShown();
        }
    }

    public void dismissDialogs() {
        if (statementDialog != null && statementDialog.isShowing()) {
            statementDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Unlike dismissDialogs, lets the caller choose whether the statement sheet animates out, and
     * leaves the alert alone.
     */
    public void dismissStatement(boolean animate) {
        if (statementDialog != null && statementDialog.isShowing()) {
            statementDialog.dismiss(animate);
        }
    }

    public boolean isDialogShowing() {
        return (statementDialog != null && statementDialog.isShowing()) || (alertDialog != null && alertDialog.isShowing());
    }
}
