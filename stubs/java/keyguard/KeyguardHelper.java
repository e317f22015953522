package keyguard;

import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the device maker's keyguard helper (a system API a plain Android device lacks),
 * which asks the system keyguard to run a call such as "unlockOrShowSecurity". A plain device
 * offers apps no such call, so nothing is asked; the call is only logged.
 */
public final class KeyguardHelper {
    private static final String TAG = "KeyguardHelper";

    public void invoke(String method) throws RemoteException {
        Log.d(TAG, "invoke " + method + ": no keyguard service");
    }
}
