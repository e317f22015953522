/*
 * Shows a transparent activity hosting a currency-conversion bottom sheet that is launched from a
 * card; the card's id, currencies and order come from the intent URI's query parameters. onCreate
 * checks that rate data and translations have been downloaded, then resolves the SIM's mobile
 * country code and a default currency name, re-binds listeners on a restored sheet, and shows a
 * fresh sheet for the card. A currency picked in the sheet reaches RateDialogListener, which saves
 * it into the card's source or destination slot in shared preferences and notifies a content URI.
 * Every path that closes the sheet ends by finishing the activity.
 */
package com.android.calculator2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.fenteto.ExchangeRateData;
import app.util.ActivityStack;
import app.util.CurrencyQuery;
import app.util.LogUtils;
import app.util.WindowUtils;

import com.android.calculator2.data.bean.CardSendBean;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.oneplus.calculator.R;

import panel.ConvertPanelFragment;
import panel.CurrencyConvertFragment;

import java.lang.ref.WeakReference;

public class RateDialogActivity extends AppCompatActivity {
    private static final String TAG = "RateDialogActivity";
    /**
     * Content URI passed to notifyChange after each save, so observers of the card currency can
     * reload it.
     */
    private static final String NOTIFY_CONTENT = "content://com.android.calculator2.currency/card_query_currency_click_event";
    public Context context;
    public RateDialogListener exchangeListener;
    /**
     * Built by parseIntentCard from the launch URI and cleared when the convert menu item is
     * confirmed or the activity is destroyed; null means no card to update.
     */
    public CardSendBean cardBean = null;

    public COUIBottomSheetDialogFragment bottomSheetFragment;
    public String currencyName;
    public String countryCode;
    public String mcc;

    /**
     * Static accessor used by the nested listener, which only holds the activity through a weak
     * reference.
     */
    public static CardSendBean getCardBean(RateDialogActivity activity) {
        return activity.cardBean;
    }

    public static void updateCardCurrency(Context context, CardSendBean cardBean, String exchangeRate) {
        RateDialogActivity.saveCardCurrency(context, cardBean, exchangeRate);
    }

    /**
     * Picks up currency clicks from the sheet; it holds the activity weakly and ignores clicks
     * once the activity has been collected.
     */
    public static class RateDialogListener implements ExchangeRateActivity.OnCurrencyItemClickListener {
        public WeakReference activityRef;

        public RateDialogListener(RateDialogActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onItemClick(int position, ExchangeRateData.ExchangeRateItem exchangeRateItem, int showType) {
            // With a card present and a non-null item, the item's currency name is saved into the
            // card; the activity finishes whether or not anything was saved.
            RateDialogActivity activity = (RateDialogActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            if (RateDialogActivity.getCardBean(activity) != null && exchangeRateItem != null) {
                RateDialogActivity.updateCardCurrency(activity, RateDialogActivity.getCardBean(activity), exchangeRateItem.getCurrencyName());
            }
            activity.finish();
        }
    }

    /**
     * Acts only while the sheet is attached and visible; the inner dialog, when present, is
     * dismissed before the fragment itself.
     */
    private void dismissBottomSheet() {
        if (bottomSheetFragment != null && bottomSheetFragment.isAdded() && !bottomSheetFragment.isHidden()) {
            if (bottomSheetFragment.getBottomSheetDialog() != null) {
                bottomSheetFragment.getBottomSheetDialog().dismiss(false);
            }
            bottomSheetFragment.dismiss();
        }
    }

    private void loadDefaultMcc(Context context) {
        // Reads the fallback code from the same "default_mcc_name" preferences file that
        // saveCardCurrency writes card currencies into, using a literal default when no value is
        // stored.
        mcc = context.getSharedPreferences("default_mcc_name", 0).getString("default_mcc", "460");
    }

    /**
     * Prefers slot 0's code, then slot 1's, treating empty and "0" as unknown; e.g. mcc1 "0" with
     * mcc2 "" falls through to loadDefaultMcc.
     */
    private void resolveCurrency(Context context) {
        String mcc1 = WindowUtils.getMccChangeAction(0);
        String mcc2 = WindowUtils.getMccChangeAction(1);
        LogUtils.debug(TAG, "mcc1 = " + mcc1 + "  mcc2 = " + mcc2);
        if (!TextUtils.isEmpty(mcc1) && !mcc1.equals("0")) {
            mcc = mcc1;
        } else if (TextUtils.isEmpty(mcc2) || mcc2.equals("0")) {
            loadDefaultMcc(context);
        } else {
            mcc = mcc2;
        }
        // A currency name already set is kept, so the lookup only runs on first resolution; it
        // needs countryCode, which onCreate sets before this call.
        if (TextUtils.isEmpty(currencyName)) {
            currencyName = CurrencyQuery.getCurrency(mcc, this.context, countryCode).getCurrencyName();
        }
    }

    private void bindPanelListeners() {
        // After the activity is recreated the fragment manager restores the sheet, but the
        // listeners set in showConvertPanel are not restored, so they are attached again by
        // walking sheet, panel container and content fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("bottom sheet");
        if (fragment instanceof BottomSheetDialogFragment) {
            bottomSheetFragment = (COUIBottomSheetDialogFragment) fragment;
            Fragment convertFragment = bottomSheetFragment.getChildFragmentManager().findFragmentById(com.oneplus.calculator.R.id.first_panel_container);
            if (convertFragment instanceof ConvertPanelFragment) {
                Fragment convertContentFragment = convertFragment.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG");
                if (convertContentFragment instanceof CurrencyConvertFragment) {
                    CurrencyConvertFragment contentFragment = (CurrencyConvertFragment) convertContentFragment;
                    contentFragment.setCurrencyItemClickListener(exchangeListener);
                    contentFragment.setOnMenuItemClickListener(item -> onPanelItemSelected(item));
                }
            }
        }
    }

    private void parseIntentCard(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // A card is only built when the URI carries a non-empty mCardId; without one cardBean
            // stays as it was and no panel is shown here.
            String cardId = uri.getQueryParameter("mCardId");
            if (!TextUtils.isEmpty(cardId)) {
                cardBean = new CardSendBean();
                cardBean.setUri(uri);
                cardBean.setCardId(cardId);
                cardBean.setCardCurrencySRC(uri.getQueryParameter("mCardCurrencySRD"));
                cardBean.setCardCurrencyDST(uri.getQueryParameter("mCardCurrencyDST"));
                // Any order value other than "0", including a missing one, is stored as "1".
                if ("0".equals(uri.getQueryParameter("mCardCurrencyOrder"))) {
                    cardBean.setCardCurrencyOrder("0");
                } else {
                    cardBean.setCardCurrencyOrder("1");
                }
                LogUtils.debug(TAG, "data = " + cardBean.toString());
            }
        }
        // The convert panel opens only when the card has no currency number set.
        if (cardBean != null && TextUtils.isEmpty(cardBean.getCardCurrencyNum())) {
            showConvertPanel(0);
        }
    }

    /**
     * Writes only for a card with an id and no currency number; an empty rate leaves the card
     * untouched.
     */
    public static void saveCardCurrency(Context context, CardSendBean cardBean, String exchangeRate) {
        if (cardBean != null && !TextUtils.isEmpty(cardBean.getCardId()) && TextUtils.isEmpty(cardBean.getCardCurrencyNum())) {
            if (exchangeRate.isEmpty()) {
                return;
            }
            // Order "0" puts the chosen currency in the source slot, otherwise in the destination;
            // e.g. card id "7", order "1", picked "EUR" sets DST to "EUR" and writes both "7_src"
            // and "7_dst".
            if ("0".equals(cardBean.getCardCurrencyOrder())) {
                cardBean.setCardCurrencySRC(exchangeRate);
            } else {
                cardBean.setCardCurrencyDST(exchangeRate);
            }
            SharedPreferences.Editor edit = context.getSharedPreferences("default_mcc_name", 0).edit();
            edit.putString(cardBean.getCardId() + "_src", cardBean.getCardCurrencySRC());
            edit.putString(cardBean.getCardId() + "_dst", cardBean.getCardCurrencyDST());
            // commit() writes synchronously, so the stored values are in place before observers
            // are notified below.
            edit.commit();
            try {
                // A failure while notifying is only logged; the preference write has already
                // happened.
                Uri uri = Uri.parse(NOTIFY_CONTENT);
                context.getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {
                LogUtils.error(TAG, "sendDataChangeNotify " + e.toString());
            }
        }
    }

    private void showConvertPanel(int order) {
        String dstNum = cardBean.getCardCurrencyDST();
        String srcNum = cardBean.getCardCurrencySRC();
        CurrencyConvertFragment contentFragment = CurrencyConvertFragment.newInstance(order, true, currencyName, srcNum, dstNum, false);
        contentFragment.setCurrencyItemClickListener(exchangeListener);
        contentFragment.setOnMenuItemClickListener(item -> onConvertConfirmed(item));
        // The new content fragment is wrapped in a panel and then in a new sheet; any existing
        // sheet is dismissed first so only one is shown.
        final ConvertPanelFragment panelFragment = ConvertPanelFragment.newInstance(-1);
        panelFragment.setChildPanel(contentFragment);
        final COUIBottomSheetDialogFragment oldFragment = bottomSheetFragment;
        if (oldFragment != null) {
            if (oldFragment.getBottomSheetDialog() != null) {
                bottomSheetFragment.getBottomSheetDialog().dismiss(false);
            }
            bottomSheetFragment.dismiss();
        }
        bottomSheetFragment = new COUIBottomSheetDialogFragment();
        bottomSheetFragment.setMainPanelFragment(panelFragment);
        // Shown under the tag "bottom sheet", the same tag bindPanelListeners looks up after
        // recreation.
        bottomSheetFragment.show(getSupportFragmentManager(), "bottom sheet");
        bottomSheetFragment.setDraggable(false);
        // Closing the sheet in any way finishes the activity.
        bottomSheetFragment.setOnDismissListener(new COUIBottomSheetDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the closing slide animation to every finish, including those from the sheet and
        // the listener.
        overridePendingTransition(com.oneplus.calculator.R.anim.coui_close_slide_enter_dialog, com.oneplus.calculator.R.anim.coui_close_slide_exit_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The theme is chosen from the window layout, using a zoom variant in multi-window mode.
        if (WindowUtils.isMultiWindowLayout(this, WindowUtils.isPortraitFullWindow(this))) {
            setTheme(com.oneplus.calculator.R.style.TransparentThemeS_zoom);
        } else {
            setTheme(com.oneplus.calculator.R.style.TransparentThemeS);
        }
        // Created before the intent check so the listener exists even on the early-return paths.
        exchangeListener = new RateDialogListener(this);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        SharedPreferences sp = getSharedPreferences("convert_version_record", 0);
        long rateUpdateTime = sp.getLong("rate_update_time2", 0L);
        int translationVersion = sp.getInt("currency_info_translation_version", -1);
        // finish() does not return from onCreate, so an explicit return follows it.
        if (translationVersion <= -1 || rateUpdateTime == 0) {
            WindowUtils.makeCustomToast(this, getString(com.oneplus.calculator.R.string.gain_data_failed)).show();
            finish();
            return;
        }
        // Closes the app's other tracked activities so only this dialog remains.
        ActivityStack.getInstance().finishOthers(this);
        // The language code is read before resolveCurrency, which passes it to the currency
        // lookup.
        countryCode = WindowUtils.getCurrentLanguageCode(context);
        resolveCurrency(context);
        bindPanelListeners();
        parseIntentCard(intent);
    }

    @Override
    public void onDestroy() {
        // The sheet is dismissed before super.onDestroy runs.
        dismissBottomSheet();
        super.onDestroy();
        cardBean = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dismissing the sheet fires its dismiss listener, which finishes the activity; the item is
     * always reported as handled.
     */
    public final boolean onPanelItemSelected(MenuItem menuItem) {
        COUIBottomSheetDialogFragment fragment = bottomSheetFragment;
        if (fragment == null) {
            return true;
        }
        fragment.dismiss();
        return true;
    }

    /**
     * Finishes only when both a sheet and a card exist, clearing the card first; true is returned
     * in every case.
     */
    public final boolean onConvertConfirmed(MenuItem menuItem) {
        if (bottomSheetFragment != null) {
            if (cardBean != null) {
                cardBean = null;
                finish();
            }
        }
        return true;
    }
}
