package telephonycompat;

import android.os.BaseBundle;
import android.os.Bundle;

/**
 * Stand-in for the device maker's telephony event service (a system API a plain Android device
 * lacks). A plain device has no such service, so every request is answered with an empty bundle.
 */
public final class TelephonyEventRequester {
    private TelephonyEventRequester() {
    }

    public static BaseBundle requestForTelephonyEvent(int slotId, int eventId, Bundle request) {
        return new Bundle();
    }
}
