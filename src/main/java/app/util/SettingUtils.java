/*
 * Reads and writes user settings in two private SharedPreferences files. One holds the
 * plugin-download, Wi-Fi loading, voice and first-zoom flags; the other holds the
 * zoom-transparency switch and size. Each accessor returns a fixed fallback when the context is
 * null. Setters use apply, which updates memory at once and saves to disk in the background.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public abstract class SettingUtils {

    /**
     * File for the general flags; the zoom-transparency values live in the separate SP_ZOOM_OPEN
     * file.
     */
    private static final String SETTING_PREFERENCE = "setting_preference";

    private static final String VOICE_PREFERENCE = "open_voice_preference";

    private static final String PLUGIN = "has_Plugin_Download";

    private static final String LOADING_NETWORK = "loading_network_wifi";

    private static final String ZOOM_NUMBER_FOR_FIRST = "first_int_upgrade_zoom";

    private static final String SP_ZOOM_OPEN = "open_zoom_transparency";

    private static final String SP_ZOOM_SIZE = "zoom_transparency_size";

    private static final String SP_ZOOM_OPEN_STATE = "open_zoom_transparency_key";

    public static boolean hasPluginDownload(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE);
        boolean enable = settings.getBoolean(PLUGIN, false);
        return enable;
    }

    public static void markFirstUpgradeZoomDone(Context context) {
        if (context == null) {
            return ;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE);
        // Writing false marks the first zoom upgrade as handled. Until this runs,
        // isFirstUpgradeZoom reads true, because a missing key defaults to true.
        settings.edit().putBoolean(ZOOM_NUMBER_FOR_FIRST, false).apply();
    }

    public static boolean isFirstUpgradeZoom(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE);
        boolean enable = settings.getBoolean(ZOOM_NUMBER_FOR_FIRST, true);
        return enable;
    }

    public static boolean isLoadingOverWifi(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE);
        boolean enable = settings.getBoolean(LOADING_NETWORK, false);
        return enable;
    }

    public static boolean isVoiceOpen(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE);
        boolean enable = settings.getBoolean(VOICE_PREFERENCE, false);
        return enable;
    }

    public static void setVoiceOpen(Context context, boolean open) {
        if (context == null) {
            return;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE);
        settings.edit().putBoolean(VOICE_PREFERENCE, open).apply();
    }

    public static int getZoomTransparencySize(Context context) {
        if (context == null) {
            // A null context yields 1, while an unset size yields 100.
            return 1;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SP_ZOOM_OPEN, Context.MODE_PRIVATE);
        return settings.getInt(SP_ZOOM_SIZE, 100);
    }

    public static float getZoomScale(int zoomTransparencySize) {
        // Maps the stored size linearly onto a scale: 0 gives 0.6, 100 gives 1.0 and 250 gives
        // 1.6.
        return 0.6f + (zoomTransparencySize / 250.0f);
    }

    public static boolean isZoomTransparencyOpen(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SP_ZOOM_OPEN, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_ZOOM_OPEN_STATE, false);
    }

    public static void setZoomTransparencySize(Context context, int zoomTransparencySize) {
        if (context == null) {
            return;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SP_ZOOM_OPEN, Context.MODE_PRIVATE);
        settings.edit().putInt(SP_ZOOM_SIZE, zoomTransparencySize).apply();
    }

    public static void setZoomTransparencyOpen(Context context, boolean open) {
        if (context == null) {
            return;
        }
        SharedPreferences settings =
            context.getSharedPreferences(SP_ZOOM_OPEN, Context.MODE_PRIVATE);
        settings.edit().putBoolean(SP_ZOOM_OPEN_STATE, open).apply();
    }

    public static boolean shouldShowZoomTransparencyIcon(Context context) {
        // Only an Activity can show the icon. The switch must be on, the activity must not be in
        // system multi-window mode, and WindowUtils must report a multi-window layout for the
        // current folded state.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            boolean iconShouldShow = isZoomTransparencyOpen(activity) && !activity.isInMultiWindowMode()
                && WindowUtils.isMultiWindowLayout(context, WindowUtils.isFoldedNotMultiWindow(context));
            if (iconShouldShow) {
                LogUtils.debug("SettingUtils", "isNeedZoomTransparencyIcon");
            }
            return iconShouldShow;
        }
        return false;
    }
}
