/*
 * Decides whether the speech plugin may be used and starts its update check. isTtsAvailable
 * applies four gates in order: domestic feature flag, voice setting, downloaded plugin, then a
 * Chinese or English first locale. Once a call gets past its gates, checkPluginUpdate clears
 * updateCheckEnabled, so later calls return null until consumeUpdateAllowance re-arms it. It then
 * either only checks for updates or starts a download path, and the download path also clears
 * updateAllowed.
 */
package app.tts.plugin;

import android.content.Context;

import app.util.FeatureFlags2;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.SettingUtils;
import app.util.WindowUtils;

import java.util.Locale;

public abstract class PluginUtil {
    /**
     * Static state shared by every caller; it is cleared by each checkPluginUpdate call that
     * passes the availability tests.
     */
    public static boolean updateCheckEnabled = true;
    public static boolean updateAllowed = true;

    public static boolean isTtsAvailable(Context context) {
        if (!FeatureFlags2.isDomesticFlag()) {
            LogUtils.debug("PluginUtil", "isTtsAvailable isDomestic = false");
            return false;
        } else if (!SettingUtils.isVoiceOpen(context)) {
            LogUtils.debug("PluginUtil", "isTtsAvailable isOpenVoiceSetting = false");
            return false;
        } else if (!SettingUtils.hasPluginDownload(context)) {
            LogUtils.debug("PluginUtil", "isTtsAvailable hasPluginDownload = false");
            return false;
        } else {
            return isLanguageSupported(context);
        }
    }

    public static boolean isLanguageSupported(Context context) {
        // Only the first configured locale counts; for example, a locale list of French then
        // English gives false.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            return false;
        }
        LogUtils.debug("PluginUtil", "isTtsAvailable language ==" + locale.getLanguage());
        return locale.getLanguage().equals("zh") || locale.getLanguage().equals("en");
    }

    public static VoiceController checkPluginUpdate(Context context, Boolean allowDownload) {
        if (!updateCheckEnabled) {
            return null;
        }
        LogUtils.debug("PluginUtil", "isNeedUpdatePlugin()");
        if (WindowUtils.shouldShowPrivacyDialog(context)) {
            return null;
        }
        if (!isTtsAvailable(context)) {
            return null;
        }
        disableUpdateCheck();
        VoiceController controller = VoiceControllerProvider.INSTANCE.getController();
        controller.setAutoCheck(true);
        // allowDownload is a Boolean, so null throws NullPointerException when it is unboxed here.
        // Without permission to download, only the check runs and updateAllowed is left unchanged.
        if (!allowDownload) {
            controller.checkUpdate();
            return controller;
        }
        // Downloads directly only when Wi-Fi loading is enabled and Wi-Fi is connected; otherwise
        // promptDownload is used.
        if (SettingUtils.isLoadingOverWifi(context) && NetworkUtils.isWifiConnected(context)) {
            controller.downloadOnWifi();
        } else {
            controller.promptDownload();
        }
        setUpdateAllowed(false);
        return controller;
    }

    /**
     * Reads updateAllowed without clearing it; when it is true, this also re-arms
     * checkPluginUpdate.
     */
    public static boolean consumeUpdateAllowance() {
        boolean allowed = updateAllowed;
        if (allowed) {
            updateCheckEnabled = true;
        }
        return allowed;
    }

    public static void disableUpdateCheck() {
        updateCheckEnabled = false;
    }

    public static void setUpdateAllowed(boolean allowed) {
        updateAllowed = allowed;
    }
}
