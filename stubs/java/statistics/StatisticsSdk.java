package statistics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the device maker's analytics SDK (an outside service that is not rebuilt). It
 * records and sends nothing; each call is only logged.
 */
public final class StatisticsSdk {
    private static final String TAG = "StatisticsSdk";

    private StatisticsSdk() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onResumePage(Activity activity) {
        Log.d(TAG, "onResumePage " + activity.getLocalClassName());
    }

    public static void onPausePage(Activity activity) {
        Log.d(TAG, "onPausePage " + activity.getLocalClassName());
    }

    public static void onCommon(Context context, String eventId, String eventName, Map params) {
        Log.d(TAG, "onCommon " + eventId + " " + eventName + " " + params);
    }
}
