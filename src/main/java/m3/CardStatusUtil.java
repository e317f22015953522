package m3;

import android.content.Context;

import java.util.HashMap;

import app.util.StatisticsUtils;

/**
 * Reports what happens to currency cards to the app's statistics, in the currency events
 * (20018002): a card added or removed, a call whose card data could not be read, and a click after
 * a while without one. The card passes its card type with each.
 */
public final class CardStatusUtil {
    private static final String EVENT_CURRENCY = "20018002";

    private CardStatusUtil() {
    }

    public static void reportSubscribed(Context context, int cardType) {
        report(context, "card_subscribed_event", cardType);
    }

    public static void reportUnsubscribed(Context context, int cardType) {
        report(context, "card_unsubscribed_event", cardType);
    }

    public static void reportCardInvalid(Context context, int cardType) {
        report(context, "card_invalid_event", cardType);
    }

    public static void reportActiveClick(Context context, int cardType) {
        report(context, "card_active_click_event", cardType);
    }

    private static void report(Context context, String event, int cardType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("card_type", Integer.toString(cardType));
        StatisticsUtils.logCommonEvent(context, EVENT_CURRENCY, event, params);
    }
}
