package request;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.calculator2.network.protocol.CurrencyRateResponse;
import com.android.calculator2.network.protocol.Result;

import database.CurrencyDao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the rate server: an HTTP GET of url with the params as its query, answered by a
 * Wire-encoded CurrencyRateResponse. A result code of 0 means success; the rates and names of the
 * answer are then stored with CurrencyDao, and the update time and the server's info version in
 * the preferences "convert_version_record". The type (1 for all rates, 4 for one pair) is handed
 * back to the callback, which may be null.
 */
public class RateRequest {
    private static final int TIMEOUT_MS = 10000;

    /**
     * What came of a request; every request that waited on it gets the same.
     */
    enum Outcome { LOADED, FAILED, OFFLINE }

    private final Context context;
    private final int type;
    private final String url;
    private final RateCallback callback;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String failure;

    public RateRequest(Context context, int type, String url, RateCallback callback) {
        this.context = context.getApplicationContext();
        this.type = type;
        this.url = url;
        this.callback = callback;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Equal keys ask the server the same question.
     */
    String getKey() {
        return type + " " + getUrlWithQuery();
    }

    private String getUrlWithQuery() {
        StringBuilder query = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * Runs the exchange on the calling thread.
     */
    Outcome fetch() {
        byte[] body;
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getUrlWithQuery()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    failure = "HTTP " + status + " " + connection.getResponseMessage();
                    return Outcome.FAILED;
                }
                body = readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            failure = e.toString();
            return Outcome.OFFLINE;
        }
        CurrencyRateResponse response;
        try {
            response = (CurrencyRateResponse) CurrencyRateResponse.ADAPTER.decode(body);
        } catch (IOException | RuntimeException e) {
            failure = "unreadable answer: " + e.getMessage();
            return Outcome.FAILED;
        }
        Result result = response.resultStatus;
        if (result == null || result.code == null || result.code != 0) {
            failure = result != null && result.message != null ? result.message : String.valueOf(result);
            return Outcome.FAILED;
        }
        CurrencyDao.saveRates(context, response.currencyRate);
        SharedPreferences.Editor editor = context.getSharedPreferences("convert_version_record",
                Context.MODE_PRIVATE).edit();
        editor.putLong("rate_update_time2", System.currentTimeMillis());
        if (response.infoVersion != null) {
            editor.putInt("currency_info_translation_version", response.infoVersion);
        }
        editor.commit();
        return Outcome.LOADED;
    }

    void notifyStarted() {
        if (callback != null) {
            callback.onRequestStarted(type);
        }
    }

    void deliver(Outcome outcome, String message) {
        if (callback == null) {
            return;
        }
        switch (outcome) {
            case LOADED:
                callback.onDataLoaded(type);
                break;
            case FAILED:
                callback.onRateResponse(type, new RateResponse(message));
                break;
            default:
                callback.onServerOffline();
        }
    }

    String getFailure() {
        return failure;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
