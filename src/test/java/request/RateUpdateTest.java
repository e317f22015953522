/*
 * Each test starts a RateServer from a rates file and points ServerConfig at it through a JVM-wide
 * system property. It then sends requests through RequestQueue and waits for the workers before it
 * reads what CurrencyDao stored. The callback turns each notification into a string in a queue,
 * and request returns the first one, so every request is checked against one event. Setup and
 * teardown bracket every test, because the property and the store's data outlive a single request.
 */
package request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import config.ServerConfig;
import database.CurrencyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.android.calculator2.Workers;
import com.android.calculator2.activity.ExchangeRateActivity;

import rate.ExchangeRateLoader;
import rateserver.RateServer;

/**
 * The rules the converter's amounts rest on: rates and cross rates from the server's answers, the
 * rounding of a converted amount, a missing rate and a failing server. The stand-in server runs on
 * a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RateUpdateTest {
    /**
     * USD-based rates that the tests expect the store to hold once rates.txt has been served;
     * other pairs are derived from them.
     */
    private static final double USD_CNY = 7.2435;
    private static final double USD_EUR = 0.9215;
    private static final double USD_JPY = 151.62;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A blocking queue, so that events added on a worker thread can be read on the test thread.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private RateServer server;

    /**
     * Records each notification as text: a pair update that succeeds gives "loaded 4", and a
     * server error gives "response 4 " plus the server's message.
     */
    private final RateCallback callback = new RateCallback() {
        @Override
        public void onRequestStarted(int type) {
            events.add("started " + type);
        }

        @Override
        public void onDataLoaded(int type) {
            events.add("loaded " + type);
        }

        @Override
        public void onRateResponse(int type, RateResponse response) {
            events.add("response " + type + " " + response.getMessage());
        }

        @Override
        public void onServerOffline() {
            events.add("offline");
        }
    };

    @Before
    public void startServer() throws Exception {
        server = RateServer.start(0, Paths.get("stubs/server/rateserver/rates.txt"));
        // URLs are built from this property. The restart test sets it again for the new port
        // before its next request.
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that no later test reaches the port of a stopped server.
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
    }

    private String request(int type, String src, String dst) {
        // Type 4, which every pair test uses, goes to the currency-rate URL; any other type goes
        // to the default-rate URL.
        String url = type == 4 ? ServerConfig.getInstance().getCurrencyRateUrl()
                : ServerConfig.getInstance().getDefaultRateUrl();
        RateRequest request = new RateRequest(context, type, url, callback);
        // With a null src the request carries no pair parameters.
        if (src != null) {
            request.getParams().put("src", src);
            request.getParams().put("dst", dst);
        }
        RequestQueue.getInstance().add(request);
        // The test relies on this to drain the queued work, so the callback has fired before the
        // queue is polled; poll gives null if nothing was reported.
        Workers.finish();
        return events.poll();
    }

    /** The calculator's update of every rate, which reports to no one: its request is done. */
    private void loadAll() {
        ExchangeRateLoader.loadRates(context);
        Workers.finish();
    }

    // Rates and cross rates from the server's answers

    @Test
    public void pairUpdateStoresBothDirectionsAndTheUpdateTime() {
        assertEquals("loaded 4", request(4, "USD", "CNY"));
        // The reverse direction is stored as the reciprocal, 1 / 7.2435 ≈ 0.138055.
        assertEquals(USD_CNY, CurrencyDao.getExchangeRate(context, "USD", "CNY"), 1e-12);
        assertEquals(1 / USD_CNY, CurrencyDao.getExchangeRate(context, "CNY", "USD"), 1e-12);
        // A pair no answer has brought has no rate.
        assertEquals(0.0, CurrencyDao.getExchangeRate(context, "USD", "EUR"), 0);
        // A time above 0 and a version other than -1 show that these keys were written, since the
        // defaults would come back otherwise.
        SharedPreferences record = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        assertTrue(record.getLong("rate_update_time2", 0) > 0);
        assertEquals(1, record.getInt("currency_info_translation_version", -1));
    }

    @Test
    public void loaderStoresEveryRateAndCrossRatesFollow() {
        loadAll();
        // No request asked for EUR to JPY; the value follows from the two USD rates, 151.62 /
        // 0.9215 ≈ 164.54.
        assertEquals(USD_JPY / USD_EUR, CurrencyDao.getExchangeRate(context, "EUR", "JPY"), 1e-9);
    }

    @Test
    public void aPairUpdateMovesItsPairAndKeepsEveryOtherCrossRate() throws Exception {
        loadAll();
        server.stop();
        Path moved = Files.createTempFile("rates", ".txt");
        // The new file moves JPY to 160 and has no CNY line, so only the pair update can change
        // stored values.
        Files.write(moved, java.util.Arrays.asList("version\t2", "USD\t1", "EUR\t0.9215", "JPY\t160"));
        server = RateServer.start(0, moved);
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        assertEquals("loaded 4", request(4, "EUR", "JPY"));
        // EUR to JPY is now 160 / 0.9215 ≈ 173.63, and USD to JPY follows at 160, while USD to CNY
        // keeps the 7.2435 loaded earlier.
        assertEquals(160 / USD_EUR, CurrencyDao.getExchangeRate(context, "EUR", "JPY"), 1e-9);
        assertEquals(160, CurrencyDao.getExchangeRate(context, "USD", "JPY"), 1e-9);
        assertEquals(USD_CNY, CurrencyDao.getExchangeRate(context, "USD", "CNY"), 1e-9);
        Files.delete(moved);
    }

    // Rounding

    @Test
    public void amountsReadTheLocaleSeparatorsAndRoundToFourDecimalsHalfUp() {
        // The activity is built with new, outside any lifecycle; convertAmount takes its
        // separators from the default locale.
        ExchangeRateActivity screen = new ExchangeRateActivity();
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // In German, "." groups and "," marks decimals. 1000.5 × 7.2435 = 7247.12175 rounds
            // half up to 7247.1218, written with "." in either locale.
            assertEquals("7247.1218", screen.convertAmount("1.000,5", USD_CNY, 1.0));
            Locale.setDefault(Locale.US);
            assertEquals("7247.1218", screen.convertAmount("1,000.5", USD_CNY, 1.0));
            // 0.00005 is exactly half of the fourth decimal, and it rounds up to 0.0001 rather
            // than down to 0.
            assertEquals("0.0001", screen.convertAmount("0.00005", 1.0, 1.0));
            // 100 × (1 / 7.2435) ≈ 13.80548, which rounds to 13.8055.
            assertEquals("13.8055", screen.convertAmount("100", 1 / USD_CNY, 1.0));
        } finally {
            // Restored in finally, because the default locale is JVM-wide and would carry into
            // later tests.
            Locale.setDefault(saved);
        }
    }

    // A failing server

    @Test
    public void serverErrorIsReportedAndKeepsTheStoredRates() {
        assertEquals("loaded 4", request(4, "USD", "CNY"));
        // The server's message comes through unchanged in the response.
        assertEquals("response 4 unknown currency XYZ", request(4, "USD", "XYZ"));
        // The failed request left the rate stored just before it in place.
        assertEquals(USD_CNY, CurrencyDao.getExchangeRate(context, "USD", "CNY"), 1e-12);
    }

    @Test
    public void serverDownIsReportedOffline() {
        // With the server stopped the connection fails, and this is reported through
        // onServerOffline rather than as a response.
        server.stop();
        assertEquals("offline", request(4, "USD", "CNY"));
    }
}
