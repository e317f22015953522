/*
 * Reads system properties, the display density, the mobile country code and the current user id.
 * When the SDK level is above 33 it uses wrapper classes, otherwise legacy compat classes. Each
 * method wraps its platform call in runCatching and logs any failure. Instead of throwing, it
 * returns a fallback: an empty string, the caller's default, -1 or null.
 */
package app.util

import android.content.Context
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.android.calculator2.CalculatorApplication
import com.oplus.wrapper.os.ServiceManager
import com.oplus.wrapper.os.SystemProperties
import com.oplus.wrapper.os.UserHandle
import com.oplus.wrapper.view.IWindowManager
import oscompat.LegacySystemProps
import oscompat.UserHandleCompat
import telephonycompat.TelephonyEventRequester
import viewcompat.LegacyDisplayProps

object CompatUtils {

    @JvmStatic
    fun getSystemProperty(key: String): String {
        val result: Result<String> = if (Build.VERSION.SDK_INT > 33) {
            runCatching { SystemProperties.get(key) }
        } else {
            runCatching { LegacySystemProps.get(key) }
        }
        result.onFailure { LogUtils.error("CompatUtils", "run block error.") }
        return result.getOrDefault("")
    }

    @JvmStatic
    fun getSystemPropertyInt(key: String, defaultValue: Int): Int {
        val result: Result<Any?> = if (Build.VERSION.SDK_INT > 33) {
            runCatching { SystemProperties.getInt(key, defaultValue) }
        } else {
            runCatching { LegacySystemProps.getInt(key, defaultValue) }
        }
        result.onFailure { LogUtils.error("CompatUtils", "run block error.") }
        // The cast relies on both branches producing an Int; on failure the caller's defaultValue
        // is returned.
        return result.getOrDefault(defaultValue) as Int
    }

    @JvmStatic
    fun getDisplayDensity(): Int {
        val result: Result<Any?> = if (Build.VERSION.SDK_INT > 33) {
            runCatching {
                // mapCatching keeps the error if getting the window service fails and also catches
                // errors from the density query, so either failure ends in -1.
                val windowBinder: IBinder = ServiceManager.getService("window")
                IWindowManager.Stub.asInterface(windowBinder)
            }
                .mapCatching { wm -> wm.getInitialDisplayDensity(0) }
        } else {
            runCatching { LegacyDisplayProps.getDensity(0) }
        }
        result.onFailure { LogUtils.error("CompatUtils", "run block error.") }
        return result.getOrDefault(-1) as Int
    }

    @JvmStatic
    fun getMobileCountryCode(slotId: Int): String? {
        val result = if (Build.VERSION.SDK_INT > 33) {
            runCatching {
                val telephonyManager = CalculatorApplication.getStoredAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val networkOperator = telephonyManager.networkOperator
                // The first three digits of the network operator are the MCC.
                return if (TextUtils.isEmpty(networkOperator) || networkOperator.length <= 3) {
                    networkOperator
                } else {
                    networkOperator.substring(0, 3)
                }
            }
        } else {
            runCatching {
                // Only this path uses slotId; it reads the "mcc" entry from the returned bundle,
                // which may be null if the entry is absent.
                val bundle: BaseBundle = TelephonyEventRequester.requestForTelephonyEvent(
                    slotId, 6038, Bundle()
                )
                bundle.getString("mcc")
            }
        }
        result.onFailure { LogUtils.error("CompatUtils", "run block error.") }
        // Null when either branch failed.
        return runCatching { result.getOrNull() }.getOrNull()
    }

    @JvmStatic
    fun getCurrentUserId(): Int {
        val result: Result<Any?> = if (Build.VERSION.SDK_INT > 33) {
            runCatching { UserHandle.myUserId() }
        } else {
            runCatching { UserHandleCompat.myUserId() }
        }
        result.onFailure { LogUtils.error("CompatUtils", "run block error.") }
        // -1 is returned when the user id cannot be read.
        return result.getOrDefault(-1) as Int
    }
}
