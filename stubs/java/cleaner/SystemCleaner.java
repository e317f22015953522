package cleaner;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the device maker's system cleaner client (a system service a plain Android device
 * lacks), which the app's start calls to clean up and reset. A plain device has no such service,
 * so nothing is done; each call is only logged.
 */
public final class SystemCleaner {
    private static final String TAG = "SystemCleaner";

    private SystemCleaner() {
    }

    public static void cleanup(Context context) {
        Log.d(TAG, "cleanup: no system cleaner");
    }

    public static void reset(Context context) {
        Log.d(TAG, "reset: no system cleaner");
    }
}
