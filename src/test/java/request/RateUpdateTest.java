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

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rateserver.RateServer;

/**
 * The rate update against the stand-in server, and the rules the converter's rates rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RateUpdateTest {
    private static final double USD_CNY = 7.2435;
    private static final double USD_EUR = 0.9215;
    private static final double USD_JPY = 151.62;

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private RateServer server;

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
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
    }

    private String request(int type, String src, String dst) throws InterruptedException {
        String url = type == 4 ? ServerConfig.getInstance().getCurrencyRateUrl()
                : ServerConfig.getInstance().getDefaultRateUrl();
        RateRequest request = new RateRequest(context, type, url, callback);
        if (src != null) {
            request.getParams().put("src", src);
            request.getParams().put("dst", dst);
        }
        RequestQueue.getInstance().add(request);
        String event = events.poll(20, TimeUnit.SECONDS);
        return event;
    }

    @Test
    public void pairUpdateStoresBothDirectionsAndTheUpdateTime() throws Exception {
        assertEquals("loaded 4", request(4, "USD", "CNY"));
        assertEquals(USD_CNY, CurrencyDao.getExchangeRate(context, "USD", "CNY"), 1e-12);
        assertEquals(1 / USD_CNY, CurrencyDao.getExchangeRate(context, "CNY", "USD"), 1e-12);
        SharedPreferences record = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        assertTrue(record.getLong("rate_update_time2", 0) > 0);
        assertEquals(1, record.getInt("currency_info_translation_version", -1));
    }

    @Test
    public void crossRateOfTwoCurrenciesOtherThanTheBase() throws Exception {
        assertEquals("loaded 1", request(1, null, null));
        assertEquals(USD_JPY / USD_EUR, CurrencyDao.getExchangeRate(context, "EUR", "JPY"), 1e-9);
    }

    @Test
    public void missingRateIsZero() throws Exception {
        assertEquals(0.0, CurrencyDao.getExchangeRate(context, "USD", "CNY"), 0);
        assertEquals("loaded 4", request(4, "USD", "CNY"));
        assertEquals(0.0, CurrencyDao.getExchangeRate(context, "USD", "EUR"), 0);
    }

    @Test
    public void serverErrorIsReportedAndKeepsTheStoredRates() throws Exception {
        assertEquals("loaded 4", request(4, "USD", "CNY"));
        assertEquals("response 4 unknown currency XYZ", request(4, "USD", "XYZ"));
        assertEquals(USD_CNY, CurrencyDao.getExchangeRate(context, "USD", "CNY"), 1e-12);
    }

    @Test
    public void serverDownIsReportedOffline() throws Exception {
        server.stop();
        assertEquals("offline", request(4, "USD", "CNY"));
    }
}
