/*
 * Checks that picking a currency in the card's picker replaces the card's first currency and
 * reconverts its amounts. Rates for three currencies and an agreed statement are stored first. The
 * card provider then subscribes to card 7 and shows it, and the picker activity opens with a URI
 * naming that card, its pair and the side to change. After the pick the test reads the card's data
 * back, not the activity's views.
 */
package com.android.calculator2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.android.calculator2.card.CalculatorCardWidgetProvider;
import com.android.calculator2.card.CurrencyCardTest;
import com.oneplus.calculator.R;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fenteto.ExchangeRateData;

/**
 * The currency card's picker, started by the card page for one of the card's two currencies.
 */
@RunWith(RobolectricTestRunner.class)
public class CardCurrencyPickerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pickedCurrencyBecomesTheCardsFirstCurrency() throws Exception {
        // USD has rate 1, so each amount below is the source amount divided by the source rate and
        // multiplied by the destination rate.
        CurrencyCardTest.storeRate(context, "USD", 1);
        CurrencyCardTest.storeRate(context, "CNY", 7.2435);
        CurrencyCardTest.storeRate(context, "EUR", 0.9215);
        CurrencyCardTest.agreeStatement(context);
        // Sets the update time to now and the translation version to 1 before the provider first
        // shows the card. commit writes both at once, so they are in place for onShow.
        context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE).edit()
                .putLong("rate_update_time2", System.currentTimeMillis())
                .putInt("currency_info_translation_version", 1).commit();
        // Id 7 is the id the picker's URI names in mCardId, which ties the pick to this card.
        SeedlingCard card = new SeedlingCard("currency", 7, 1);
        CalculatorCardWidgetProvider provider = Robolectric.setupContentProvider(
                CalculatorCardWidgetProvider.class, "com.android.calculator2.card");
        provider.onSubscribed(context, card);
        provider.onShow(context, card);

        // SRD and DST name the card's current pair, USD to CNY, and mCardCurrencyOrder 0 marks the
        // first of the two as the one to replace.
        Intent intent = new Intent(context, RateDialogActivity.class).setData(Uri.parse(
                "calculator://card?mCardId=7&mCardCurrencySRD=USD&mCardCurrencyDST=CNY&mCardCurrencyOrder=0"));
        RateDialogActivity activity = Robolectric.buildActivity(RateDialogActivity.class, intent).setup().get();
        // Running the main looper lets the picker's bottom sheet show its dialog, whose list is
        // read next.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.bottomSheetFragment.getDialog().findViewById(R.id.currency_choose_list);
        // Scans the list for EUR's position instead of assuming an order.
        int euro = 0;
        while (!"EUR".equals(((ExchangeRateData.ExchangeRateItem) list.getItemAtPosition(euro)).getCurrencyName())) {
            euro++;
        }
        // A null view is enough here: the list's item-click handling gets the position and id.
        list.performItemClick(null, euro, euro);
        shadowOf(Looper.getMainLooper()).idle();

        // The picker finishes itself after a pick.
        assertTrue(activity.isFinishing());
        JSONObject shown = SeedlingTool.getData(card);
        assertEquals("EUR", shown.getString("rateCurrencyNameOne"));
        assertEquals("100", shown.getString("rateCurrencyNumberOne"));
        assertEquals("CNY", shown.getString("rateCurrencyNameTow"));
        // The first amount stays 100 and the second is 100 / 0.9215 × 7.2435 ≈ 786.0553.
        assertEquals("786.0553", shown.getString("rateCurrencyNumberTow"));
    }
}
