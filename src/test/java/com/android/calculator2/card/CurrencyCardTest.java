/*
 * Robolectric tests drive the currency card through CalculatorCardWidgetProvider the way a card
 * host does, and read what the card shows from the JSON that SeedlingTool holds for it. setUp
 * writes USD, CNY and EUR rates into the currency table, takes the device offline, marks the
 * privacy statement as agreed and registers the provider. Most tests then subscribe and show one
 * card with id 7. Key presses go through ContentResolver.call, with the card serialised by Gson in
 * the cardInfo extra.
 */
package com.android.calculator2.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.calculator2.Workers;
import com.google.gson.Gson;
import com.oneplus.calculator.R;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import config.ServerConfig;
import rateserver.RateServer;

import database.CurrencyDbHelper;
import o2.CardDbHelper;

/**
 * The currency card as the launcher's card host drives it: subscribe, show, key presses through
 * call(), unsubscribe; what the card shows is the JSON it pushes to the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrencyCardTest {
    /**
     * press() calls this URI with the key name as the call method.
     */
    private static final Uri CARD_URI = Uri.parse("content://com.android.calculator2.card");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its id, 7, is the card_id the unsubscribe test counts in the card table.
     */
    private final SeedlingCard card = new SeedlingCard("currency", 7, 1);
    /**
     * Registered afresh in setUp, so each test starts with a new provider.
     */
    private CalculatorCardWidgetProvider provider;

    /** Stored rates against USD, offline, and the app's statement agreed (opened once). */
    @Before
    public void setUp() {
        // USD at 1 makes each other rate a per-dollar figure: 100 USD shows as 100 × 7.2435 =
        // 724.35 CNY.
        storeRate(context, "USD", 1);
        storeRate(context, "CNY", 7.2435);
        storeRate(context, "EUR", 0.9215);
        // With no active network info, the card works from these stored rates alone; only the
        // online test replaces it.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Without this flag the card shows the first-login hint and converts nothing, as
        // beforeTheAppIsOpenedTheCardAsksForItAndConvertsNothing checks.
        agreeStatement(context);
        provider = Robolectric.setupContentProvider(CalculatorCardWidgetProvider.class,
                "com.android.calculator2.card");
    }

    /**
     * update changes only an existing currency_name row and adds none, so an unknown code has no
     * effect.
     */
    public static void storeRate(Context context, String currency, double rate) {
        ContentValues values = new ContentValues();
        values.put("rate", rate);
        CurrencyDbHelper.getInstance(context).getWritableDatabase()
                .update("currency", values, "currency_name = ?", new String[]{currency});
    }

    public static void agreeStatement(Context context) {
        context.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_alert_should_show", false).commit();
    }

    /**
     * The returned JSON is what the card pushed after handling the key.
     */
    private JSONObject press(String key) {
        Bundle extras = new Bundle();
        extras.putString("cardInfo", new Gson().toJson(card));
        context.getContentResolver().call(CARD_URI, key, null, extras);
        return SeedlingTool.getData(card);
    }

    /**
     * Subscribe comes before show, as when a host places a card; the result is the state after
     * show.
     */
    private JSONObject addCard() {
        provider.onSubscribed(context, card);
        provider.onShow(context, card);
        return SeedlingTool.getData(card);
    }

    @Test
    public void newCardShowsHundredDollarsInYuanAtTheStoredRate() throws Exception {
        // Subscribing alone already pushes a converted amount, before onShow.
        provider.onSubscribed(context, card);
        assertEquals("724.35", SeedlingTool.getData(card).getString("rateCurrencyNumberTow"));
        provider.onShow(context, card);
        JSONObject shown = SeedlingTool.getData(card);
        assertEquals("USD", shown.getString("rateCurrencyNameOne"));
        assertEquals("100", shown.getString("rateCurrencyNumberOne"));
        assertEquals("CNY", shown.getString("rateCurrencyNameTow"));
        assertEquals("724.35", shown.getString("rateCurrencyNumberTow"));
        assertEquals("Chinese Yuan", shown.getString("rateCurrencyNameTranslationTow"));
    }

    @Test
    public void keysTypeIntoTheFocusedAmountAndReconvert() throws Exception {
        addCard();
        // DigitClear empties the 100, so the digits build a new amount: 5 gives 5 × 7.2435 =
        // 36.2175, then 50 gives 362.175.
        press("DigitClear");
        assertEquals("36.2175", press("Digit5").getString("rateCurrencyNumberTow"));
        JSONObject shown = press("Digit0");
        assertEquals("50", shown.getString("rateCurrencyNumberOne"));
        assertEquals("362.175", shown.getString("rateCurrencyNumberTow"));
    }

    @Test
    public void swapKeepsTheAmountAndConvertsItBack() throws Exception {
        addCard();
        press("DigitClear");
        press("Digit5");
        press("Digit0");
        // Swapping reverses the pair and keeps 50, now as CNY: 50 / 7.2435 = 6.90274…, shown as
        // 6.9027.
        JSONObject shown = press("ExchangeCurrencyClick");
        assertEquals("CNY", shown.getString("rateCurrencyNameOne"));
        assertEquals("50", shown.getString("rateCurrencyNumberOne"));
        assertEquals("USD", shown.getString("rateCurrencyNameTow"));
        assertEquals("6.9027", shown.getString("rateCurrencyNumberTow"));
    }

    @Test
    public void onlineNewCardWithoutRatesAsksTheServerForItsPair() throws Exception {
        storeRate(context, "USD", 0);
        storeRate(context, "CNY", 0);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the older network info and the active network's capabilities are set to connected
        // Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // Port 0 picks a free port; the ServerConfig property points the app at it and is cleared
        // in finally.
        RateServer server = RateServer.start(0, Paths.get("stubs/server/rateserver/rates.txt"));
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            // The card is pushed before its request goes out, so it shows no rate yet.
            provider.onSubscribed(context, card);
            assertEquals("0", SeedlingTool.getData(card).getString("rateCurrencyNumberTow"));
            provider.onShow(context, card);
            // After Workers.finish, 5 converts to 36.2175, so the served pair agrees with the
            // stored 7.2435 used in the other tests.
            Workers.finish();
            press("DigitClear");
            assertEquals("36.2175", press("Digit5").getString("rateCurrencyNumberTow"));
        } finally {
            server.stop();
            System.clearProperty(ServerConfig.SERVER_PROPERTY);
        }
    }

    @Test
    public void unsubscribedCardLosesItsRow() {
        addCard();
        // Unsubscribing must delete the card's row from currency_card_info in the card database.
        provider.onUnSubscribed(context, card);
        SQLiteDatabase db = new CardDbHelper(context).getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "currency_card_info", "card_id = ?",
                new String[]{"7"}));
    }

    @Test
    public void beforeTheAppIsOpenedTheCardAsksForItAndConvertsNothing() throws Exception {
        // Clearing the whole preferences file removes the flag agreed in setUp, as if the app had
        // never been opened.
        context.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE).edit().clear().commit();
        provider.onSubscribed(context, card);
        JSONObject shown = SeedlingTool.getData(card);
        assertEquals(true, shown.getBoolean("isFirst"));
        assertEquals(context.getString(R.string.card_first_login_hint), shown.getString("errorHint"));
        // The second amount is empty, not 0, when nothing is converted.
        assertEquals("", shown.getString("rateCurrencyNumberTow"));
    }

    @Test
    public void fifteenDigitsIsTheLongestAmount() throws Exception {
        addCard();
        press("DigitClear");
        // The sixteenth press is refused: the amount stays at fifteen nines, grouped by thousands,
        // and after the looper runs, a toast gives the max-digit message.
        for (int i = 0; i < 16; i++) {
            press("Digit9");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("999,999,999,999,999", SeedlingTool.getData(card).getString("rateCurrencyNumberOne"));
        assertEquals(context.getString(R.string.max_bit_input), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callWithoutReadableCardDataChangesNothingAndTheCardStillRefreshes() throws Exception {
        addCard();
        JSONObject before = SeedlingTool.getData(card);
        // A Bundle without cardInfo must leave the pushed JSON unchanged, string for string.
        context.getContentResolver().call(CARD_URI, "Digit5", null, new Bundle());
        assertEquals(before.toString(), SeedlingTool.getData(card).toString());
        Bundle unreadable = new Bundle();
        // Gson cannot parse this truncated JSON; the call must neither fail the test nor break the
        // provider.
        unreadable.putString("cardInfo", "{");
        context.getContentResolver().call(CARD_URI, "Digit5", null, unreadable);
        // A CNY rate of 8 and a fresh onShow give 100 × 8 = 800, so the card still refreshes after
        // both bad calls.
        storeRate(context, "CNY", 8);
        provider.onShow(context, card);
        assertEquals("800", SeedlingTool.getData(card).getString("rateCurrencyNumberTow"));
    }
}
