package rate;

import android.content.Context;

import config.ServerConfig;
import request.RateRequest;
import request.RequestQueue;

/**
 * Refreshes every stored rate from the rate server; the calculator runs it at its start.
 */
public final class ExchangeRateLoader {
    private ExchangeRateLoader() {
    }

    public static void loadRates(Context context) {
        RequestQueue.getInstance().add(new RateRequest(context, 1,
                ServerConfig.getInstance().getDefaultRateUrl(), null));
    }
}
