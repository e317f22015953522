package com.android.calculator2.card;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.android.calculator2.activity.RateDialogActivity;
import com.google.gson.Gson;
import com.oneplus.calculator.R;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.fenteto.ExchangeRateData;

import config.ServerConfig;
import rateserver.RateServer;
import request.RateCallback;
import request.RateRequest;
import request.RateResponse;
import request.RequestQueue;

/**
 * Plays the launcher's card host for the currency card: it places a card (subscribe, show), sends
 * the card page's key presses through the provider's call(), and prints the JSON the card pushes
 * after each. The rates are first loaded from the rate server's stand-in, as the app does, the
 * device is online and the app's statement counts as agreed. It does nothing unless the property keys is given.
 *
 * <pre>
 * mvn -q test -Dtest=CardRunner -Dkeys="DigitClear Digit5 Digit0 ExchangeCurrencyClick unsubscribe"
 * </pre>
 * Keys: Digit0..Digit9, Digit00, DigitPoint, DigitDelete, DigitClear, ExchangeCurrencyClick,
 * OneCurrencyNumberClick, TwoCurrencyNumberClick, EmtypButtonClick; unsubscribe removes the card;
 * pick:ORDER:CODE taps the card's first (ORDER 0) or second (1) currency, which opens the currency
 * picker, and picks CODE in its list.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRunner {
    private static final Uri CARD_URI = Uri.parse("content://com.android.calculator2.card");

    @Test
    public void run() throws Exception {
        String keys = System.getProperty("keys");
        if (keys == null) {
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        RateServer server = RateServer.start(0, Paths.get("stubs/server/rateserver/rates.txt"));
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            loadRates(context);
            // The device is online over Wi-Fi: a new card asks the server for its pair too.
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
            context.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE).edit()
                    .putBoolean("privacy_policy_alert_should_show", false).commit();

            SeedlingCard card = new SeedlingCard("currency", 1, 1);
            SeedlingTool.getSeedlingCardMap().put(card.getServiceId(), Collections.singletonList(card));
            CalculatorCardWidgetProvider provider = Robolectric.setupContentProvider(
                    CalculatorCardWidgetProvider.class, CARD_URI.getAuthority());
            provider.onSubscribed(context, card);
            provider.onShow(context, card);
            System.out.println("show -> " + SeedlingTool.getData(card));
            for (String key : keys.trim().split("\\s+")) {
                if (key.equals("unsubscribe")) {
                    provider.onUnSubscribed(context, card);
                    System.out.println("unsubscribe -> rows of the card: " + android.database.DatabaseUtils
                            .queryNumEntries(new o2.CardDbHelper(context).getReadableDatabase(),
                                    "currency_card_info", "card_id = ?", new String[]{"1"}));
                    continue;
                }
                if (key.startsWith("pick:")) {
                    pick(context, card, key.split(":")[1], key.split(":")[2]);
                    System.out.println(key + " -> " + SeedlingTool.getData(card));
                    continue;
                }
                Bundle extras = new Bundle();
                extras.putString("cardInfo", new Gson().toJson(card));
                context.getContentResolver().call(CARD_URI, key, null, extras);
                System.out.println(key + " -> " + SeedlingTool.getData(card));
            }
        } finally {
            server.stop();
            System.clearProperty(ServerConfig.SERVER_PROPERTY);
        }
    }

    /**
     * What the card host does when one of the card's currencies is tapped: it starts the picker
     * with the card's URI; then the currency is tapped in the list.
     */
    private static void pick(Context context, SeedlingCard card, String order, String code) throws Exception {
        org.json.JSONObject shown = SeedlingTool.getData(card);
        Uri uri = CARD_URI.buildUpon()
                .appendQueryParameter("mCardId", String.valueOf(card.getCardId()))
                .appendQueryParameter("mCardCurrencySRD", shown.getString("rateCurrencyNameOne"))
                .appendQueryParameter("mCardCurrencyDST", shown.getString("rateCurrencyNameTow"))
                .appendQueryParameter("mCardCurrencyOrder", order).build();
        RateDialogActivity picker = Robolectric.buildActivity(RateDialogActivity.class,
                new Intent(context, RateDialogActivity.class).setData(uri)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.bottomSheetFragment.getDialog().findViewById(R.id.currency_choose_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (code.equals(((ExchangeRateData.ExchangeRateItem) list.getItemAtPosition(i)).getCurrencyName())) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalArgumentException("no currency " + code + " in the picker");
    }

    private static void loadRates(Context context) throws InterruptedException {
        CountDownLatch loaded = new CountDownLatch(1);
        RequestQueue.getInstance().add(new RateRequest(context, 1,
                ServerConfig.getInstance().getDefaultRateUrl(), new RateCallback() {
            @Override
            public void onRequestStarted(int type) {
            }

            @Override
            public void onDataLoaded(int type) {
                loaded.countDown();
            }

            @Override
            public void onRateResponse(int type, RateResponse response) {
                System.out.println("rate server: " + response.getMessage());
                loaded.countDown();
            }

            @Override
            public void onServerOffline() {
                System.out.println("rate server offline");
                loaded.countDown();
            }
        }));
        loaded.await(20, TimeUnit.SECONDS);
    }
}
