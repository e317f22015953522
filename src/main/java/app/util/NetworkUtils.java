package app.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.calculator2.CalculatorApplication;

/**
 * Static connectivity helpers. getNetworkStatus() returns one status code from a fixed order of
 * checks, and isNetworkConnected() returns a yes/no answer.
 */
public abstract class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * 0 ----- airplane mode on and WLAN not connected
     * 1 ----- SIM card present, mobile data not connected
     * 2 ----- WLAN connected, captive portal detected
     * -1 ----- the network can be used normally
     * 3 ----- network is not available
     */
    public static int getNetworkStatus(Context context, String date) {

        // Airplane mode counts only when Wi-Fi is not connected. Wi-Fi can stay on in airplane
        // mode, and that case falls through to the captive-portal check.
        if (isAirplaneModeOn(context) && !isWifiConnected(context)) {
            return 0;
        } else if (NetworkUtils.isWifiConnected(context)) {
            // Wi-Fi is checked before the SIM, so mobile data is never looked at while Wi-Fi is
            // connected.
            return getCaptivePortalState(context, date);
        } else if (NetworkUtils.hasSimCard(context)) {
            if (isMobileDataConnected(context)) {
                // -1 means usable, the same code getCaptivePortalState() returns.
                return -1;
            } else {
                return 1;
            }
        }
        // Reached only when there is no Wi-Fi and no SIM card.
        return 3;
    }

    /**
     * Check if there is any connectivity to a Wifi or mobile
     *
     * @param context The Application's context to check the network state
     */

    public static boolean isNetworkConnected(Context context) {
        // Mobile data counts only when a SIM card is also reported present.
        return NetworkUtils.isWifiConnected(context) || (NetworkUtils.hasSimCard(context) && NetworkUtils.isMobileDataConnected(context));
    }

    /**
     * Check if the device has at least one sim card
     *
     * @param context The Application's context to check the network state
     */
    public static boolean hasSimCard(Context context) {
        // A null context is logged and reported as no SIM, so it does not throw.
        if (context == null) {
            LogUtils.error(TAG, "hasSimCard context == null");
            return false;
        }
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean simCardReady = telMgr.hasIccCard();

        return simCardReady;
    }

    /**
     * Check if device is in airplane mode
     */
    public static Boolean isAirplaneModeOn(Context context) {
        // Reads through the stored application context rather than the argument. If none is stored
        // yet, airplane mode is reported off.
        Context appContext = CalculatorApplication.getStoredAppContext();
        if (appContext == null) {
            return false;
        }
        // A missing setting defaults to 0. Any nonzero value means on.
        return Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Check if there is any connectivity to a default mobile
     *
     * @param context context to use on checking the network state
     */

    public static boolean isMobileDataConnected(Context context) {
        // With an active network, it must be cellular and validated. A connected but unvalidated
        // network, or an active Wi-Fi network, gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        // When WindowUtils.isDisabledFeature() is true, the legacy NetworkInfo path is used even
        // if an active network exists.
        if (activeNetwork != null && !WindowUtils.isDisabledFeature()) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            return networkCapabilities != null &&
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            //noinspection deprecation
            NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            // No mobile NetworkInfo means not connected. Only the CONNECTED state counts, so
            // CONNECTING gives false.
            if (activeNetInfo == null) return false;
            return activeNetInfo.getState() == NetworkInfo.State.CONNECTED;
        }
    }

    /**
     * Check if there is any connectivity to a Wifi
     *
     * @param context context to use on checking the network state
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        // Like isMobileDataConnected(), but for the Wi-Fi transport: it must be the active
        // network, and need not be validated, so a captive portal still counts as connected.
        if (activeNetwork != null && !WindowUtils.isDisabledFeature()) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            return networkCapabilities != null &&
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            //noinspection deprecation
            NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);
            if (activeNetInfo == null) return false;
            return activeNetInfo.getState() == NetworkInfo.State.CONNECTED;
        }
    }

    /**
     * On a locked screen the context must be an Activity because of the cast. Settings open only
     * after the keyguard is dismissed. A cancel or an error only logs.
     */
    public static void openWirelessSettings(Context context) {
        // If the screen is locked, dismiss the keyguard before opening the settings.
        if (WindowUtils.isScreenLocked(context)) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            km.requestDismissKeyguard((Activity) context, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissCancelled() {
                    super.onDismissCancelled();
                    LogUtils.debug(TAG, "onDismissCancelled()");
                }

                @Override
                public void onDismissError() {
                    super.onDismissError();
                    LogUtils.debug(TAG, "onDismissError()");
                }

                @Override
                public void onDismissSucceeded() {
                    super.onDismissSucceeded();
                    LogUtils.debug(TAG, "onDismissSucceeded()");
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    context.startActivity(intent);
                }
            });
        } else {
            final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * Returns -1 when the "available" flag is exactly 1. Otherwise it returns 2 when the portal
     * flag is 1, else 3. Missing settings read as 0 and give 3.
     */
    public static int getCaptivePortalState(Context context, String date) {
        Context appContext = CalculatorApplication.getStoredAppContext();
        if (appContext == null) {
            // With no stored application context, the state is reported as 3 (network not
            // available).
            return 3;
        }
        ContentResolver cr = appContext.getContentResolver();
        boolean isAvailable = Settings.Global.getInt(cr, "oppo.comm.network.monitor.available", 0) == 1;
        LogUtils.debug(TAG, "getCaptivePortalStr isAvailable=" + isAvailable);
        if (isAvailable) {
            return -1;
        }
        return Settings.Global.getInt(cr, "oppo.comm.network.monitor.portal", 0) == 1 ? 2 : 3;
    }
}
