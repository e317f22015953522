/*
 * Static helpers that classify the app's window and device state and apply small view, resource
 * and settings adjustments. Most checks combine WindowManager metrics, Configuration values,
 * system settings read through the stored application context, and FeatureChecker feature keys
 * into booleans or small integer codes. Two such codes are the layout type from
 * getWindowLayoutType and the size class from getWindowSizeClass, which isSpecialWindowType,
 * setupBottomSheetInsets and isMediumOrLargeClass test against fixed numbers. Several results live
 * in public static fields shared by every caller: the linear motor flag, the initial display
 * density and scale, the cutout height, the cached screen height and the language code map.
 * density holds 0 until applyDisplayDensity runs, and cutoutHeight holds -1 until
 * updateCutoutHeight runs. The rest covers language code resolution against a database,
 * temperature conversion, toast and outline styling, haptics and privacy page launching.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.window.layout.FoldingFeature;

import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.ColorDisplay;
import com.android.calculator2.ui.widget.FrameButton;
import com.android.calculator2.ui.widget.MiniGrid;
import com.android.calculator2.ui.widget.google.CalculatorFormula;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.panel.IgnoreWindowInsetsFrameLayout;
import com.garberex.appcompat.roundcorner.RoundCornerUtil;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oneplus.calculator.R;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.graphics.OplusOutline;
import com.oplus.graphics.OplusOutlineAdapter;
import com.oplus.os.OplusBuild;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;
import feature.FeatureChecker;
import keyguard.KeyguardHelper;
import database.LanguageDbHelper;
import pocketstudio.PocketStudioState;
import vibration.VibrateHelper;
import vibration.VibrationConfig;

/**
 * Declared abstract and holding only static members, so it is used through the class name and
 * never instantiated.
 */
public abstract class WindowUtils {

    /**
     * Maps a normalized locale string to the code getDefaultLanguageCode resolved for it;
     * getCurrentLanguageCode reads it first, so the database is hit again for a locale only while
     * no non-empty code is stored, and entries are never removed.
     */
    public static final ArrayMap languageCodeCache = new ArrayMap<>();
    /**
     * Real display height in pixels stored by cacheScreenHeight and returned by
     * getCachedScreenHeight; it stays 0 until cacheScreenHeight gets a non-null activity.
     */
    public static int screenHeightCache = 0;
    /**
     * linearMotorChecked guards linearMotorSupported: once isLinearMotorSupported has finished,
     * later calls return the stored answer without querying features again.
     */
    public static boolean linearMotorChecked = false;
    public static boolean linearMotorSupported = false;
    /**
     * Display density in dpi that applyDisplayDensity forces onto the configuration; 0 means not
     * yet resolved, and once positive it is reused for the rest of the process.
     */
    public static int initialDisplayDensity = 0;

    /**
     * Time in milliseconds of the last click isRapidClick accepted; the start value -1 makes the
     * first gap so large that the first click never counts as rapid.
     */
    public static long lastClickTime = -1;
    /**
     * Pixel fallback that getDimenByName returns when reading a found dimension throws; set
     * through setDefaultDimen and 0 until then.
     */
    public static int defaultDimen = 0;

    /**
     * Display scale copied from the resources at the end of applyDisplayDensity.
     * shouldApplyZoomDensity compares it with the live scale to decide whether to reapply, and
     * getCardSizeRatios passes it to DensityUtils.getDpValue. It is 0 before the first
     * applyDisplayDensity call.
     */
    public static float density = 0;
    /**
     * Set by updateCutoutHeight to the smaller of status bar and top cutout height; -1 means not
     * set yet, and getCutoutTopOffset treats any non-zero value, -1 included, as a reason to
     * measure.
     */
    public static int cutoutHeight = -1;
    /**
     * Height in dp at or below which isScreenHeightSmall reports a small screen; it is public and
     * not final, so any caller can change the threshold for all others.
     */
    public static int SCREEN_HEIGHT_THRESHOLD_DP = 210;

    /**
     * Returns the task id of the first entry ActivityManager.getRunningTasks gives when asked for
     * at most number tasks, or -1 when the list is null or empty. On current Android releases that
     * list holds only the caller's own tasks, most recent first. toggleFlexibleWindow passes the
     * result straight to FlexibleWindowManager.
     */
    public static int getRunningTaskId(Context context, int number) {
        ActivityManager am = (ActivityManager) context.getSystemService(Activity
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(number);

        int taskNum = 0;
        if (list != null) {
            taskNum = list.size();
        }
        LogUtils.debug("Utils","runningTasks:" + taskNum);
        if (list == null || list.isEmpty()) {
            return -1;
        }
        return list.get(0).taskId;
    }



    /**
     * True only on a tablet whose feature set also has the pocket studio key; both checks go
     * through FeatureChecker.
     */
    public static boolean isPadPocketStudio(Context context) {
        return isTabletDevice(context) && isPocketStudioSupported(context);
    }

    /**
     * Returns {width, height} in pixels of the current window, falling back to getScreenWidth and
     * getScreenHeight when no window metrics exist. Those fallbacks subtract bar heights, so the
     * two paths can give different numbers for the same window.
     */
    public static int[] getWindowSize(Context context) {
        int[] windowSize = new int[2];
        WindowManager windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        if (windowMetrics == null) {
            windowSize[0] = getScreenWidth(context);
            windowSize[1] = getScreenHeight(context);
        } else {
            Rect rect = windowMetrics.getBounds();
            windowSize[0] = rect.width();
            windowSize[1] = rect.height();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // For a portrait activity in system multi-window, a window as tall as the maximum
                // window is taken as a full-height split and its height is halved: bounds
                // 1080x2400 with a maximum height of 2400 give 1080x1200. Folding mode 1 with
                // remapping enabled returns the raw bounds instead.
                if (activity.isInMultiWindowMode() && !isLandscapeRotation(context)) {
                    boolean isFold = getFoldingMode(context) == 1 && !isFoldRemapDisplayDisabled(context);
                    if (isFold) {
                        return windowSize;
                    }
                    WindowMetrics maxWindowMetrics = windowManager.getMaximumWindowMetrics();
                    Rect maxRect = maxWindowMetrics.getBounds();
                    if (maxRect.height() == windowSize[1]) {
                        windowSize[1] = windowSize[1] / 2;
                    }
                }
            }
        }
        return windowSize;
    }

    /**
     * True only on a tablet that isMultiWindowLayout(context, false) sees as full size; for an
     * Activity the activity must also be outside system multi-window. A non-tablet device always
     * gets false.
     */
    public static boolean isFullScreenPhone(Context context) {
        boolean isTabletFullScreen = isTabletDevice(context) && !isMultiWindowLayout(context, false);

        if (context instanceof Activity) {
            return isTabletFullScreen && !((Activity) context).isInMultiWindowMode();
        }

        return isTabletFullScreen;
    }

    /**
     * Reads the framework status_bar_height dimension by name through getDimenByName, so the
     * result is 0 when that name is missing.
     */
    public static int getStatusBarHeight(Context context) {
        int result = getDimenByName(context, "status_bar_height");
        return result;
    }

    /**
     * True only on a tablet that FlexibleWindowManager reports as in pocket studio on display 0
     * and whose context display covers more than 80 percent of getScreenWidth and of
     * getScreenHeight.
     */
    public static boolean isPadNineToOneSplit(Context context) {
        if (null == context) {
            return false;
        }

        if (!isTablet(context)) {
            return false;
        }

        boolean isFullWindow = false;
        try {
            isFullWindow = FlexibleWindowManager.getInstance().isInPocketStudio(0);
        } catch (NoClassDefFoundError e) {
            LogUtils.error("Utils", "isPadNineToOneSplit exception " + e.getMessage());
            return false;
        }

        if (!isFullWindow) {
            return false;
        }

        Display display = context.getDisplay();
        if (null == display) {
            return false;
        }

        int displayWidth = display.getWidth();
        // Example: a display 1800 wide against a screen width of 2000 gives 0.9 and passes; 1500
        // gives 0.75 and fails. getScreenWidth and getScreenHeight already subtract bar heights,
        // so a ratio can exceed 1.
        float ratioX = (float)displayWidth / (float)getScreenWidth(context);
        int displayHeight = display.getHeight();
        float ratioY = (float)displayHeight / (float)getScreenHeight(context);
        boolean isRatioXInRange = ratioX > 0.8f;
        boolean isRatioYInRange = ratioY > 0.8f;

        return isRatioXInRange && isRatioYInRange;
    }

    /**
     * Puts alpha, scaled from 0..1 to 0..255 and truncated, into the top byte and ORs in color, so
     * color must carry no alpha bits of its own; pass it through stripAlpha first. Example: alpha
     * 0.5 gives 127, and with 0x00FF0000 the result is 0x7FFF0000. Alpha 1.0 puts 255 in the top
     * byte, which makes the int negative as usual for opaque ARGB.
     */
    public static int withAlpha(float alpha, int color) {
        return (((int)(alpha * 255.0f)) << 24) | color;
    }

    /**
     * Clears the top byte so the value can go to withAlpha; 0xFF336699 becomes 0x00336699.
     */
    public static int stripAlpha(int color) {
        return color & 0x00FFFFFF;
    }

    /**
     * Uses only the resource configuration orientation, so an undefined orientation gives false,
     * and so does any null met on the way.
     */
    public static boolean isPortrait(Context context) {
        if (null == context) {
            return false;
        }
        Resources resources = context.getResources();
        if (null == resources) {
            return false;
        }
        Configuration configuration = resources.getConfiguration();
        if (null == configuration) {
            return false;
        }
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns the versionName from PackageManager, or an empty string for a null context, a
     * missing package manager or package name, or any exception such as NameNotFoundException.
     */
    public static String getAppVersionName(Context context) {
        if (null == context) {
            return "";
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (null == packageManager || null == context.getPackageName()) {
                LogUtils.error("Utils", "getVersion, cannot get packageManager or PackageName!");
                return "";
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            LogUtils.error("Utils","error: " + e.getMessage());
            return "";
        }
    }

    /**
     * Decides from window shape rather than configuration when it can; a non-Activity context
     * falls back to isPortrait, and the local isLandscape holds the value returned. On Android 14
     * or later, for a tablet in system multi-window with window metrics, the result is true for a
     * window wider than tall, or for one taller than wide when isPadNineToOneSplit holds.
     */
    public static boolean isPortraitLayout(Context context) {
        if (null == context) {
            return false;
        }

        if (!(context instanceof Activity)) {
            return isPortrait(context);
        }

        boolean isLandscape;
        Activity activity = (Activity) context;
        boolean isMultiWindow = activity.isInMultiWindowMode();
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
        boolean isTabletDevice = isTablet(context);
        boolean hasWindowAndAboveVersion = isAndroid14OrAbove();
        boolean isOpenTabletWindow = hasWindowAndAboveVersion && isTabletDevice && isMultiWindow && windowMetrics != null;
        if (isOpenTabletWindow) {
            Rect rect = windowMetrics.getBounds();
            int width = rect.width();
            int height = rect.height();
            boolean is9to1 = isPadNineToOneSplit(context);
            if (is9to1) {
                isLandscape = width < height;
            } else {
                isLandscape = width > height;
            }
        } else {
            // Any orientation other than landscape, undefined included, counts as portrait here.
            boolean isConfigOrientationPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
            // Outside multi-window the result is true when the configuration is not landscape and
            // the default display reports height greater than width, as for 1080x2400.
            if (!isMultiWindow) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                isLandscape = isConfigOrientationPortrait && dm.heightPixels > dm.widthPixels;
            } else {
                boolean isPhoneMultiWindow = !isTabletDevice;

                // A phone split window as wide as the maximum window, such as one half of a
                // portrait screen split top and bottom, gives true; every other multi-window case
                // follows the configuration.
                if (isPhoneMultiWindow && windowMetrics.getBounds().width() == wm.getMaximumWindowMetrics().getBounds().width()) {
                    isLandscape = true;
                } else {
                    isLandscape = isConfigOrientationPortrait;
                }
            }
        }

        return isLandscape;
    }

    /**
     * Maps the default display rotation to 1 for ROTATION_0 and ROTATION_180 and to 2 for
     * ROTATION_90 and ROTATION_270.
     */
    public static int getRotationType(WindowManager windowsManager) {
        Display display = windowsManager.getDefaultDisplay();
        int rotation1 = display.getRotation();
        int rotationType;
        if (0 == rotation1 || 2 == rotation1) {
            rotationType = 1;
        } else {
            rotationType = 2;
        }
        return rotationType;
    }

    /**
     * Direction comes from the default locale, not from a view or the configuration, so a per-view
     * layout direction override is not seen.
     */
    public static boolean isRtlLayout() {
        Locale locale = Locale.getDefault();
        int layoutDir = TextUtils.getLayoutDirectionFromLocale(locale);
        return layoutDir == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isDisabledFeature() {
        return false;
    }

    public static boolean isLinearMotorSupported(Context context) {
        if (linearMotorChecked) {
            return linearMotorSupported;
        }
        // isModernOs always returns true, so the FeatureChecker branch is the one taken; the other
        // reads a package manager system feature instead.
        if (isModernOs()) {
            linearMotorSupported = FeatureChecker.getInstance(context).hasFeature("oplus.software.vibrator_lmvibrator");
        } else {
            linearMotorSupported = context.getPackageManager().hasSystemFeature("oppo.feature.vibrator.waveform.support");
        }
        LogUtils.debug("Utils","isLinearmotoSupport, sIsLinearmotoSupported = " + linearMotorSupported);
        // Set after the lookup, so an exception thrown by it leaves the result uncached and the
        // next call tries again.
        linearMotorChecked = true;
        return linearMotorSupported;
    }

    /**
     * Returns {scale, window height value, scaled ratio}. Scale and divisor depend on the device
     * case, tested in order: tablet 0.85 and 544, folded outside multi-window with remapping
     * enabled 0.7 and 448, portrait layout 0.667 and 520, otherwise 0.6 and 312. The middle entry
     * is what DensityUtils.getDpValue gives for getWindowHeight and the cached density. Example
     * for a tablet whose middle entry is 1088: 1088 times 0.85 divided by 544 gives 1.7.
     */
    public static double[] getCardSizeRatios(Context context) {
        double[] cardSizeRatios = new double[3];

        if (isTablet(context)) {
            cardSizeRatios[0] = 0.85;
            cardSizeRatios[1] = DensityUtils.getDpValue(context, getWindowHeight(context), density);
            cardSizeRatios[2] = (cardSizeRatios[1] * 0.85) / 544.0;
        } else if (isFoldedNotMultiWindow(context) && !isFoldRemapDisplayDisabled(context)) {
            cardSizeRatios[0] = 0.7;
            cardSizeRatios[1] = DensityUtils.getDpValue(context, getWindowHeight(context), density);
            cardSizeRatios[2] = (cardSizeRatios[1] * 0.7) / 448.0;
        } else if (isPortraitLayout(context)) {
            cardSizeRatios[0] = 0.667;
            cardSizeRatios[1] = DensityUtils.getDpValue(context, getWindowHeight(context), density);
            cardSizeRatios[2] = (cardSizeRatios[1] * 0.667) / 520.0;
        } else {
            cardSizeRatios[0] = 0.6;
            cardSizeRatios[1] = DensityUtils.getDpValue(context, getWindowHeight(context), density);
            cardSizeRatios[2] = (cardSizeRatios[1] * 0.6) / 312.0;
        }

        return cardSizeRatios;
    }

    /**
     * Finds the feature manager class and its methods by reflection, so this links on systems
     * without that class; any of the four caught exceptions, or a result that is not a Boolean,
     * yields false. Other throwables are not caught. Nothing is cached, so each call repeats the
     * reflection.
     */
    public static boolean isFoldDevice() {
        boolean isFold = false;
        try {
            Class<?> aClass = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Method getInstance = aClass.getMethod("getInstance");
            Object callInstance = getInstance.invoke(null);
            Method hasFeature = aClass.getDeclaredMethod("hasFeature", String.class);
            Object result = hasFeature.invoke(callInstance, "oplus.hardware.type.fold");
            if (result instanceof Boolean) {
                isFold = (Boolean) result;
            }
        } catch (ClassNotFoundException | NoSuchMethodException |
                 InvocationTargetException | IllegalAccessException e) {
            LogUtils.error("Utils","isScreenFold had Exception ");
        }
        return isFold;
    }

    /**
     * Returns the zoom bar line dimension only on Android 15 or later when the zoom simple mode
     * system setting is 1, which is also its default when unset; every other case, including a
     * missing stored context or resolver, gives 0. The setting is read through the stored
     * application context, while the dimension comes from the passed context's resources.
     */
    public static int getZoomBarOffset(Context context) {
        if (!isAndroid15OrAbove()) {
            return 0;
        }

        Context appContext = CalculatorApplication.getStoredAppContext();
        if (appContext == null) {
            return 0;
        }

        ContentResolver contentResolver = appContext.getContentResolver();
        if (contentResolver == null) {
            return 0;
        }

        int zoomType = Settings.System.getInt(contentResolver, "setting_zoom_simple_mode", 1);
        LogUtils.debug("Utils", "zoomType=" + zoomType);
        if (zoomType == 1) {
            return context.getResources().getDimensionPixelOffset(R.dimen.zoom_bottom_bar_line);
        } else {
            return 0;
        }
    }

    /**
     * Returns a boxed Boolean that is never null here. True only for an Activity on a non-tablet
     * fold device whose configuration height exceeds 350dp, outside system multi-window and not
     * seen as a multi-window layout.
     */
    public static Boolean isFullScreenTall(Context context) {
        if (isTabletDevice(context)) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int screenHeightDp = activity.getResources().getConfiguration().screenHeightDp;
            return isFoldDevice() && screenHeightDp > 350 && !activity.isInMultiWindowMode() && !isMultiWindowLayout(context, isFoldedNotMultiWindow(context));
        }

        return false;
    }

    /**
     * Height of the current window bounds in pixels; getScreenHeight, used only when metrics are
     * null, subtracts bar heights instead.
     */
    public static int getWindowHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
        if (currentWindowMetrics != null) {
            return currentWindowMetrics.getBounds().height();
        }
        return getScreenHeight(context);
    }

    /**
     * Returns getFlexibleState for an Activity and -1 otherwise. isSdkAtLeast passes only above
     * API 34 or at 34 on a preview build, so a release build at exactly API 34 also gets -1.
     */
    public static int getFlexibleWindowState(Context context) {
        boolean isFlexible = isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
        if (isFlexible && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            return getFlexibleState(activity);
        }

        return -1;
    }

    public static int getDefaultDimen() {
        return defaultDimen;
    }

    /**
     * Encodes the activity's window as a code from 0 to 8: 0 for a null or non-Activity context or
     * outside system multi-window. On a tablet, 1 or 2 for portrait below or at least 550dp of
     * window height, 3 or 4 for landscape below or at least 840dp of configuration width. On a
     * phone, 5 when folded with remapping enabled, 6 or 7 for a portrait window whose top is at 0
     * or below it, and 8 for landscape. isSpecialWindowType and setupBottomSheetInsets test these
     * codes.
     */
    public static int getWindowLayoutType(Context context) {
        if (null == context) {
            return 0;
        }

        if (!(context instanceof Activity)) {
            return 0;
        }
        Activity activity = (Activity) context;
        boolean isTablet = isTabletDevice(activity);
        int result = 0;

        if (activity.isInMultiWindowMode()) {
            if (isTablet) {
                boolean isPortrait = isPortraitLayout(activity);
                if (isPortrait) {
                    int smallHeight = 550;
                    // Example: a window that DensityUtils.pxToDp reports as 500dp gives 1; one
                    // reported as 600dp gives 2.
                    result = DensityUtils.pxToDp(context, getWindowHeight(context)) < smallHeight ? 1 : 2;
                } else {
                    result = activity.getResources().getConfiguration().screenWidthDp < 840 ? 3 : 4;
                }
            } else {
                boolean isFold = getFoldingMode(context) == 1 && !isFoldRemapDisplayDisabled(context);
                if (isFold) {
                    result = 5;
                } else if (isPortraitLayout(activity)) {
                    WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
                    WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
                    // Null metrics count as top 0 and give 6; a window whose top edge sits below
                    // the screen top, such as the lower pane of a split, gives 7.
                    result = windowMetrics != null && windowMetrics.getBounds().top > 0 ? 7 : 6;
                } else {
                    result = 8;
                }
            }
        }

        return result;
    }

    public static int getCutoutHeight() {
        return cutoutHeight;
    }

    /**
     * True only when the keyguard is showing and the device is locked with a PIN, pattern or
     * password, so an insecure keyguard gives false; a null context gives false too.
     */
    public static boolean isScreenLocked(Context context) {
        if (context == null) {
            return false;
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // device is locked
        boolean isScreenOn = keyguardManager.isKeyguardLocked() && keyguardManager.isDeviceLocked();
        LogUtils.debug("Utils", "is csreen on \uff1a" + isScreenOn);

        return isScreenOn;
    }

    /**
     * Installs an outline provider that rounds the view's corners and turns on clipping to it; a
     * radiusId of 0 leaves the view untouched. Both dimensions are read once, at call time, from
     * the stored application context's resources, so later configuration changes do not update
     * them.
     */
    public static void setRoundCornerOutline(View view, int radiusId, int smoothRadiusId, float smoothValue) {
        if (radiusId != 0.0f) {
            float radius = CalculatorApplication.getStoredAppContext().getResources().getDimensionPixelOffset(radiusId);
            float smoothRadius = CalculatorApplication.getStoredAppContext().getResources().getDimensionPixelOffset(smoothRadiusId);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Style type 1 uses the adapter's smooth rounded rect with smoothRadius; type
                    // 0 uses the smooth outline wrapper with smoothValue unless that is 0;
                    // anything else falls back to a plain round rect with radius.
                    if (RoundCornerUtil.getSmoothStyleType() == 1) {
                        new OplusOutlineAdapter(outline, 1).setSmoothRoundRect(0, 0, view.getWidth(), view.getHeight(), smoothRadius);
                    } else if (RoundCornerUtil.getSmoothStyleType() == 0 && smoothValue != 0.0f) {
                        new OplusOutline(outline).setSmoothRoundRect(0, 0, view.getWidth(), view.getHeight(), smoothRadius, smoothValue);
                    } else {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                }
            });
            view.setClipToOutline(true);
        }
    }

    /**
     * Reads a global integer setting through the stored application context; 0 comes back when the
     * context or resolver is missing, the setting is unset, or reading throws. getWindowSizeClass
     * compares the result with 0.
     */
    public static int getDeviceFoldState(Context context) {
        Context appContext = CalculatorApplication.getStoredAppContext();
        if (appContext == null) {
            return 0;
        }

        ContentResolver contentResolver = appContext.getContentResolver();
        if (contentResolver == null) {
            return 0;
        }

        int screenStatusForReal = 0;
        try {
            screenStatusForReal = Settings.Global.getInt(contentResolver, "oplus_system_device_state", 0);
        } catch (Exception e) {
            LogUtils.error("Utils", "read real screen status error ${e.message} ");
        }

        return screenStatusForReal;
    }

    /**
     * Walks only the direct children of keyBoard, without recursion. A COUIButton child with an id
     * gets the listener and a pill outline; a FrameLayout child with content passes both to its
     * first child and gets 37dp of elevation itself; a FrameButton child gets a card outline. The
     * three checks are independent, so a child matching more than one type gets each treatment. A
     * null keyboard or context logs and returns before any child is touched.
     */
    public static void initKeyboard(final ViewGroup keyBoard, final View.OnClickListener onClickListener, final Context context, final boolean isStandard) {
        if (keyBoard == null || context == null) {
            LogUtils.error("Utils","initKeyBoard keyBoard == null");
            return;
        }

        int number = keyBoard.getChildCount();
        FeatureFlags2.isStickingMode();
        LogUtils.debug("Utils","initKeyBoard count:" + number);
        for (int i = 0; i < number; i++) {
            View childView = keyBoard.getChildAt(i);
            if (View.NO_ID != childView.getId()) {
                if (childView instanceof COUIButton) {
                    childView.setOnClickListener(onClickListener);
                    setRoundedOutline(childView);
                }
            }

            if (childView instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) childView;
                if (frameLayout.getChildCount() > 0) {
                    frameLayout.getChildAt(0).setOnClickListener(onClickListener);
                    setRoundedOutline(frameLayout.getChildAt(0));
                    childView.setElevation(DensityUtils.dpToPx(context, 37f));
                }
            }

            if (childView instanceof FrameButton) {
                setCardOutline(childView);
            }

        }
    }

    /**
     * Needs a non-null feature in State.FLAT that also reports isSeparating.
     */
    public static boolean isFoldFlatSeparating(@Nullable FoldingFeature foldingFeature) {
        boolean isOnHalfOpened = foldingFeature != null;
        boolean isFoldingState = isOnHalfOpened && (foldingFeature.getState() == FoldingFeature.State.FLAT);
        if (!isFoldingState) {
            return false;
        }

        // After the early return foldingFeature is known to be non-null and flat, so this reduces
        // to isSeparating.
        return isOnHalfOpened && isFoldingState && foldingFeature.isSeparating();
    }

    /**
     * Compares the class name of the top activity in the first running task with activityClazz;
     * any exception, such as an empty task list or a null top activity, leaves the name null and
     * yields false.
     */
    public static boolean isActivityTop(Class activityClazz, Context context) {
        if (activityClazz == null) {
            return false;
        }
        String topActivityClassName = null;

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);

            topActivityClassName = runningTaskInfo.get(0).topActivity.getClassName();
        } catch (Exception e) {
            LogUtils.error("Utils", " isActivityTop exception " + e.getMessage());
        }

        return activityClazz.getName().equals(topActivityClassName);
    }

    /**
     * Uses the configuration height in dp; with the default threshold 210dp counts as small and
     * 211dp does not.
     */
    public static boolean isScreenHeightSmall(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.screenHeightDp <= SCREEN_HEIGHT_THRESHOLD_DP;
    }

    public static boolean isPhoneSupported() {
        return true;
    }

    /**
     * Asks FeatureChecker for the pocket studio feature key each time; nothing is cached here.
     */
    public static boolean isPocketStudioSupported(Context context) {
        FeatureChecker featureChecker = FeatureChecker.getInstance(context);
        return featureChecker.hasFeature("oplus.software.pocketstudio.support");
    }

    public static boolean isTabletSupported() {
        return true;
    }

    /**
     * True for platform SDK 29 with a sub-version of 29 or more, or for any SDK above 29: 29.28
     * fails, while 29.29 and 30.0 pass. Reading the build fields can fail with an Error when the
     * class is absent, so Throwable is caught too and every failure gives false.
     */
    public static boolean isSupportFlexFlexibleWindow() {
        try {
            int sdkVersionInt = OplusBuild.VERSION.SDK_VERSION;
            int sdkSubVersion = OplusBuild.VERSION.SDK_SUB_VERSION;
            LogUtils.debug("Utils", " isSupportFlexFlexibleWindow SDK_VERSION = " + sdkVersionInt + " SDK_SUB_VERSION = " + sdkSubVersion);
            return (sdkVersionInt == 29 && sdkSubVersion >= 29) || (sdkVersionInt > 29);
        } catch (Exception e) {
            LogUtils.error("Utils", " isSupportFlexFlexibleWindow exception " + e.getMessage());
        } catch (Throwable e) {
            LogUtils.error("Utils", " isSupportFlexFlexibleWindow Throwable " + e.getMessage());
        }

        return false;
    }

    /**
     * Returns true unconditionally, so every branch keyed on it here takes its first path:
     * FeatureChecker for the motor, maximum window metrics for screen size, and the mobile country
     * code lookup.
     */
    public static boolean isModernOs() {
        return true;
    }

    /**
     * Tablet status comes from a hardware type feature, not from screen size; isTabletWidth is the
     * size-based check.
     */
    public static boolean isTablet(Context context) {
        return FeatureChecker.getInstance(context).hasFeature("oplus.hardware.type.tablet");
    }

    public static boolean isAndroid14OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /**
     * Needs State.HALF_OPENED with Orientation.HORIZONTAL.
     */
    public static boolean isFoldHalfOpenHorizontal(@Nullable FoldingFeature foldingFeature) {
        boolean isOnHalfOpened = foldingFeature != null;
        boolean isFoldingState = isOnHalfOpened && (foldingFeature.getState() == FoldingFeature.State.HALF_OPENED);
        if (!isFoldingState) {
            return false;
        }
        FoldingFeature.Orientation orientation = foldingFeature.getOrientation();
        boolean isHorizontalOrientation = orientation == FoldingFeature.Orientation.HORIZONTAL;

        return isOnHalfOpened && isFoldingState && isHorizontalOrientation;
    }
    public static boolean isAndroid15OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    /**
     * A missing accessibility service gives false rather than an exception.
     */
    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager != null ? accessibilityManager.isTouchExplorationEnabled() : false;
    }

    /**
     * Needs State.HALF_OPENED with Orientation.VERTICAL.
     */
    public static boolean isFoldHalfOpenVertical(@Nullable FoldingFeature foldingFeature) {
        boolean isOnHalfOpened = foldingFeature != null;
        boolean isFoldingState = isOnHalfOpened && (foldingFeature.getState() == FoldingFeature.State.HALF_OPENED);
        if (!isFoldingState) {
            return false;
        }
        FoldingFeature.Orientation orientation = foldingFeature.getOrientation();
        boolean isHorizontalOrientation = orientation == FoldingFeature.Orientation.VERTICAL;


        return isOnHalfOpened && isFoldingState && isHorizontalOrientation;
    }


    /**
     * Tests screen coordinates against the view's on-screen box with inclusive edges, using
     * measured size rather than laid-out size. Example: a view at (100, 200) measuring 50x40
     * accepts x from 100 to 150 and y from 200 to 240. The touch values must be screen coordinates
     * such as MotionEvent raw positions, not view-local ones.
     */
    public static boolean isPointInView(View view, int touchX, int touchY) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int viewX = location[0];
        int viewY = location[1];
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        int viewEndX = viewX + viewWidth;
        int viewEndY = viewY + viewHeight;

        return (viewY <= touchY && touchY <= viewEndY) && (viewX <= touchX && touchX <= viewEndX);
    }

    /**
     * Masks the ui mode down to its night bits, so only an explicit night value counts; undefined
     * gives false.
     */
    public static boolean isNightMode(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True when the running API level is above minSdk, or equal to it on a preview build where
     * PREVIEW_SDK_INT is non-zero. A release device at exactly minSdk gets false: with minSdk 34,
     * a release at API 34 gives false, while a preview at 34 or any API 35 build gives true. Every
     * UPSIDE_DOWN_CAKE check here that goes through this method follows that rule, unlike
     * isAndroid14OrAbove.
     */
    public static boolean isSdkAtLeast(int minSdk) {
        return (Build.VERSION.SDK_INT > minSdk)
                || ((Build.VERSION.SDK_INT == minSdk) && (Build.VERSION.PREVIEW_SDK_INT != 0));
    }

    /**
     * Reports a click within 800 ms of the last accepted click as rapid and leaves the reference
     * time alone for it, so a run of rapid clicks cannot stretch the window. Example: clicks at 0,
     * 500 and 1000 ms give false, true, false, since 1000 is measured against 0. A negative gap,
     * as after the wall clock moves back, counts as a new accepted click.
     */
    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long last = currentTime - lastClickTime;
        boolean isRapidClick = false;

        if (!(last < 800L && last >= 0)) {
            lastClickTime = currentTime;
        } else {
            isRapidClick = true;
        }

        return isRapidClick;
    }

    /**
     * Strictly above VANILLA_ICE_CREAM, API 35, so this means API 36 or later.
     */
    public static boolean isAndroid16OrAbove() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    /**
     * Defaults to true when the preference is missing or the context is null, so the dialog shows
     * until something stores false under that key.
     */
    public static boolean shouldShowPrivacyDialog(Context context) {
        if (null == context) {
            return true;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("privacy_policy_alert_dialog", 0);
        boolean shouldShowPrivacyDialog = sharedPreferences.getBoolean("privacy_policy_alert_should_show", true);
        return shouldShowPrivacyDialog;
    }

    /**
     * Tells whether the window is smaller than the full display. When
     * isSdkAtLeast(UPSIDE_DOWN_CAKE) holds and the context is an Activity, the answer is
     * getFlexibleState equal to 1 and no bounds are compared. Otherwise null current metrics give
     * false.
     */
    public static boolean isMultiWindowLayout(Context context, boolean isFoldedNotMultiWindow) {
        boolean isMultiWindowLayout = false;
        if (isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            if (context instanceof  Activity) {
                Activity activity = (Activity) context;

                return getFlexibleState(activity) == 1;
            }
        }

        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        WindowMetrics mwm = wm.getCurrentWindowMetrics();
        if (mwm != null) {
            Rect displayBounds = wm.getMaximumWindowMetrics().getBounds();
            int desktopHeight = displayBounds.height();
            int desktopWidth = displayBounds.width();

            Rect ms = mwm.getBounds();
            int width;
            int height;
            // Unfolded, or remapping disabled: the window's longer side is compared with the
            // display's longer side. Example: display 1080x2400 and window 1080x1200 compare 1200
            // with 2400, so true; a rotated full window 2400x1080 compares 2400 with 2400, so
            // false.
            if (!isFoldedNotMultiWindow || isFoldRemapDisplayDisabled(context)) {
                if (ms.height() > ms.width()) {
                    width = ms.height();
                } else {
                    width = ms.width();
                }

                if (desktopHeight > desktopWidth) {
                    isMultiWindowLayout = width != desktopHeight ? true : false;
                } else {
                    isMultiWindowLayout = (width) != (desktopWidth) ? true : false;
                }
            } else {
                // Folded with remapping: a square window is full only when its side equals the
                // display width; any other window is full when either side equals the display
                // width, which covers both rotations.
                width = ms.width();
                height = ms.height();
                if (height == width) {
                    isMultiWindowLayout = width != desktopWidth ? true : false;
                } else {
                    isMultiWindowLayout = width != desktopWidth && height != desktopWidth ? true : false;
                }
            }
        }

        return isMultiWindowLayout;
    }

    /**
     * True for an Activity that looks like a zoom window: a multi-window layout while zoom is
     * supported and the activity is outside system multi-window. As a side effect it calls
     * applyDisplayDensity whenever the cached density differs from the live one, which also
     * happens on the first call while density is still 0. Exceptions are logged and give false.
     */
    public static boolean shouldApplyZoomDensity(Context context) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                boolean isZoomWindow = isMultiWindowLayout(context, isFoldedNotMultiWindow(context)) && ZoomWindowUtils.isZoomSupported() && !activity.isInMultiWindowMode();
                if (isZoomWindow && density != context.getResources().getDisplayMetrics().density) {
                    applyDisplayDensity(context);
                }
                return isZoomWindow;
            }
        } catch (Exception e) {
            LogUtils.error("Utils", " isFlashCardZoom " + e.getMessage());
        }

        return false;
    }

    /**
     * Queues a key sound and a default vibration on the shared handler thread instead of the
     * caller's thread. Only the application context is captured, so the queued task keeps no
     * reference to an activity.
     */
    public static void preloadDataInBackground(Context context) {
        Context appContext = context.getApplicationContext();
        HandlerThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SoundUtils.getInstance().playKeySound(appContext);
                WindowUtils.vibrateIfEnabled(appContext, VibrationConfig.DEFAULT);
            }
        });
    }

    /**
     * Returns false when the query throws, including an Error for a missing class; only the
     * Exception case is logged at error level.
     */
    public static boolean isFlexibleSuitable(Configuration newConfig) {
        boolean isFlexible = false;
        try {
            isFlexible = FlexibleWindowManager.isFlexibleActivitySuitable(newConfig);
            LogUtils.debug("Utils", " isFlexibleActivitySuitable isFlexible " + isFlexible);
        } catch (Exception e) {
            LogUtils.error("Utils", " isFlexibleActivitySuitable exception " + e.getMessage());
        } catch (Throwable e) {
            LogUtils.debug("Utils", " isFlexibleActivitySuitable Throwable " + e.getMessage());
        }

        return isFlexible;
    }

    @NonNull
    public static Toast makeCustomToast(Context context, @NonNull String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        try {
            boolean isMiniWindow = false;
            if (isAndroid16OrAbove() && !isMiniWindow) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // getIdentifier returns 0 when the layout name is missing, and inflating 0 throws,
                // which the catch below absorbs.
                int resIdToastView = context.getResources().getIdentifier("transient_notification_with_icon", "layout", "android");
                View toastView = layoutInflater.inflate(resIdToastView, null);
                int toastMinHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_48dp); //48dp
                toastView.setMinimumHeight(toastMinHeight);
                toastView.setBackgroundResource(R.drawable.shape_toast_bg);
                TextView messageTextView = toastView.findViewById(android.R.id.message);
                messageTextView.setText(text);
                messageTextView.setTextColor(context.getColor(R.color.toast_text_color));
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                messageTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                ImageView iconImageView = toastView.findViewById(android.R.id.icon);
                // The icon view is optional in the inflated layout; without it the toast simply
                // shows no icon.
                if (iconImageView != null ) {
                    iconImageView.setImageBitmap(getAppIconBitmap(context));
                    ViewGroup.LayoutParams layoutParams = iconImageView.getLayoutParams();
                    layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dimens_20dp);
                    layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.dimens_20dp);
                    iconImageView.setLayoutParams(layoutParams);
                }
                toast.setView(toastView);
            } else if (toast.getView() instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) toast.getView();
                if (layout.getChildCount() > 0){
                    View view = layout.getChildAt(0);
                    if (view instanceof TextView) {
                        TextView messageTextView = (TextView) view;
                        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("Utils", "Exception:" + e.getMessage());
        }

        return toast;
    }

    /**
     * True when the feature marking display remapping as disabled is present; most fold checks
     * here require it to be absent.
     */
    public static boolean isFoldRemapDisplayDisabled(Context context) {
        FeatureChecker featureChecker = FeatureChecker.getInstance(context);
        return featureChecker.hasFeature("oplus.software.fold_remap_display_disabled");
    }

    /**
     * Replaces each minus sign that directly follows a digit with the localized desc_op_sub text,
     * and keeps every other character, including a sign after an operator or at the start.
     * Example: 5−3 becomes 5, the desc_op_sub text and 3, while −5 and 2×−3 keep their signs.
     * Null, empty, a null context or a disabled flag return the input unchanged.
     */
    public static String processMinusSigns(String str, Context context) {
        String result = "";
        if (str == null || str.isEmpty() || null == context || !FeatureFlags2.isMinusDescriptionEnabled()) {
            return str;
        }

        char signSolidusMinus = '\u2212';
        // startsWithDash looks only for U+2212, but a leading ASCII hyphen is kept as well,
        // because the digit test needs i above 0.
        boolean startsWithDash = str.startsWith(String.valueOf(signSolidusMinus));

        StringBuilder processedString = new StringBuilder();

        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);

            if (c == '-' || c == signSolidusMinus) {
                // Check if it's the first char of the entire string AND the whole string starts with a dash
                if (i == 0 && startsWithDash) {
                    processedString.append(c);
                    LogUtils.debug("Utils", "processSubString startsWithDash " + c );
                } else if (i > 0 && Character.isDigit(str.charAt(i - 1))) {
                    // A dash preceded by a digit is a subtraction operator
                    processedString.append(context.getString(R.string.desc_op_sub));
                    LogUtils.debug("Utils", "processSubString append sub  c= " + c + " i = " + i);
                } else {
                    processedString.append(c);
                }
            } else {
                processedString.append(c);
            }
        }

        result = processedString.toString();
        LogUtils.debug("Utils", " processSubString result " + result);

        return result;
    }

    /**
     * Normalizes the text with ColorDisplay.normalizeInput, drops grouping commas, turns a leading
     * U+2212 into a negated value, converts through convertTemperatureValue and trims trailing
     * zeros. Any parse or conversion failure returns the literal ERROR!. Example: −40 from C to F
     * parses 40, negates it to -40 and gives -40.
     */
    public static String convertTemperature(String string, String before, String after) {
        String toString = ColorDisplay.normalizeInput(string).replace(",", "");
        try {
            boolean isMinus = false;
            if (toString.startsWith("\u2212")) {
                // replace removes every U+2212 in the string, not only the leading one, before
                // parsing.
                toString = toString.replace("\u2212", "");
                isMinus =  true;
            }
            double displayTempC = Double.valueOf(toString);
            double value = convertTemperatureValue(before, after, isMinus ? 0.0 - displayTempC : displayTempC);
            return ResultCalculator.trimTrailingZeros(String.valueOf(value));
        } catch (Exception e) {
            LogUtils.debug("test","Error");
            return "ERROR!";
        }
    }

    /**
     * For an Activity, true only when folding mode is 1, the activity is outside system
     * multi-window, remapping is not disabled, and isMultiWindowLayout with the folded rule
     * reports a full window. Any other context needs only folding mode 1.
     */
    public static boolean isPortraitFullWindow(Context context) {
        boolean isNotMultiWindow;
        if (context instanceof Activity) {
            isNotMultiWindow = (getFoldingMode(context) == 1) && !((Activity)context).isInMultiWindowMode() && !isFoldRemapDisplayDisabled(context);
            return ! isNotMultiWindow ? false : !isMultiWindowLayout(context, true);
        }

        isNotMultiWindow = getFoldingMode(context) == 1;

        return isNotMultiWindow;
    }

    /**
     * Creates a KeyguardHelper and calls its unlockOrShowSecurity entry; RemoteException and
     * NoSuchMethodError are logged and swallowed, so callers continue whether or not the keyguard
     * responded.
     */
    public static void dismissKeyguardSecurity() {
        KeyguardHelper keyguardHelper = new KeyguardHelper();
        try {
            keyguardHelper.invoke("unlockOrShowSecurity");
        } catch (RemoteException e) {
            LogUtils.error("Utils", "exception:" + e.toString());
        } catch (NoSuchMethodError e) {
            LogUtils.error("Utils", "error:" + e.toString());
        }
    }

    /**
     * Registers a lifecycle callback on the activity's fragment manager, reaching child managers
     * too when recursive is true, that adjusts each bottom sheet dialog fragment as its view is
     * created. Insets change only in layout type 8, the phone landscape split: rotation 3 ignores
     * the right inset, rotation 1 the left, and any other rotation clears both flags. A null
     * activity registers nothing.
     */
    public static void setupBottomSheetInsets(FragmentActivity activity, boolean recursive) {
        if (activity == null) {
            return;
        }

        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @NonNull View view, @Nullable Bundle savedInstanceState) {
                super.onFragmentViewCreated(fragmentManager, fragment, view, savedInstanceState);
                if (fragment instanceof COUIBottomSheetDialogFragment) {
                    androidx.appcompat.app.AppCompatDialog dialog = ((COUIBottomSheetDialogFragment) fragment).getBottomSheetDialog();
                    // The dialog may not exist yet when the fragment view is created; then this
                    // fragment is left unadjusted.
                    if (dialog == null) {
                        return;
                    }
                    View containerLayout = dialog.findViewById(R.id.container);
                    if (containerLayout instanceof IgnoreWindowInsetsFrameLayout) {
                        if (getWindowLayoutType(activity) == 8) {
                            WindowManager windowsManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
                            int displayRotation = windowsManager.getDefaultDisplay().getRotation();
                            IgnoreWindowInsetsFrameLayout windowInsetsFrameLayout = (IgnoreWindowInsetsFrameLayout) containerLayout;
                            windowInsetsFrameLayout.setIgnoreWindowInsetsRight(displayRotation == 3);
                            windowInsetsFrameLayout.setIgnoreWindowInsetsLeft(displayRotation == 1);
                        }
                    }
                }
            }
        }, recursive);
    }

    /**
     * Needs an Activity whenever folding mode is 1, since the cast runs then; other modes return
     * false before the cast.
     */
    public static boolean isFoldedInMultiWindow(Context context) {
        return getFoldingMode(context) == 1 && ((Activity)context).isInMultiWindowMode();
    }

    /**
     * Forces the resources' density to the initial display density and refreshes the cached scale
     * in density. The dpi is resolved once: the persisted density system property, else
     * CompatUtils.getDisplayDensity, and 480 when that gives -1 or anything throws. Later calls
     * reuse the stored value, so a change to the property is not picked up within the same
     * process.
     */
    public static void applyDisplayDensity(Context context) {
        if (context == null) {
            return;
        }

        Configuration config = context.getResources().getConfiguration();
        if (initialDisplayDensity <= 0) {
            try {
                int density = CompatUtils.getSystemPropertyInt("persist.sys.display.density", -1);
                if (density != -1) {
                    initialDisplayDensity = density;
                } else {
                    initialDisplayDensity = CompatUtils.getDisplayDensity();
                }

                if (-1 == initialDisplayDensity) {
                    initialDisplayDensity = 480;
                    LogUtils.error("Utils","setDefaultDisplay sInitialDisplayDensity == -1");
                }
            } catch (Throwable e) {
                LogUtils.error("Utils","setDefaultDisplay getInitialDisplayDensity, e " + e);
                initialDisplayDensity = 480;
            }
        }
        // Writing densityDpi into the live configuration and calling updateConfiguration changes
        // lookups on this Resources object, including the display metrics read on the next line.
        config.densityDpi = initialDisplayDensity;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Looks up an android framework dimension by name and returns its pixel size; an empty name, a
     * null context or a missing resource give 0, and a failing read gives getDefaultDimen.
     */
    public static int getDimenByName(Context context, String name) {
        int result = 0;
        if (TextUtils.isEmpty(name)) {
            LogUtils.error("Utils", "getDimen name == null");
            return result;
        }
        if (null == context) {
            LogUtils.info("Utils", name + " getDimen context == null");
            return result;
        }
        int resId = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for a missing name, so only real ids are read.
        if (resId > 0) {
            try {
                result = context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                LogUtils.error("Utils", "getDimensionPixelSize " + e);
                result = getDefaultDimen();
            }
        }

        return result;
    }


    /**
     * True for ROTATION_90 and ROTATION_270 of the default display, which can differ from the
     * window's own shape inside a split.
     */
    public static boolean isLandscapeRotation(Context context) {
        int orientation;
        WindowManager windowsManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        orientation = windowsManager.getDefaultDisplay().getRotation();
        return orientation == 1 || orientation == 3;
    }

    /**
     * Ignores currentLanguage and maps the default locale's language prefix for three languages to
     * fixed codes, returning null for every other locale; getCurrentLanguageCode calls it only
     * when the resolved language is en_US.
     */
    public static String getSpecialLanguageCode(String currentLanguage) {
        String languageCode = null;
        String locale = Locale.getDefault().toString();
        if (locale.startsWith("az_")) {
            languageCode = "az_AZ";
        } else if (locale.startsWith("hy_")) {
            languageCode = "hy_AM";
        } else if (locale.startsWith("ka_")) {
            languageCode = "ka_GE";
        }

        return languageCode;
    }

    /**
     * For an Activity, true only when remapping is not disabled, folding mode is 1, the window is
     * as wide as the display mode's physical width, and FlexibleWindowManager reports pocket
     * studio on display 0. A failing pocket studio query counts as not in pocket studio.
     */
    public static boolean isPocketStudioFullScreen(Context context) {
        if (isFoldRemapDisplayDisabled(context)) {
            return false;
        }
        if (context instanceof Activity) {
            WindowManager windowsManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
            WindowMetrics currentWindowMetrics = windowsManager.getCurrentWindowMetrics();
            // The physical width is read before the null check, so context.getDisplay must succeed
            // even when metrics are null.
            int physicalWidth = context.getDisplay().getMode().getPhysicalWidth();
            if (currentWindowMetrics == null) {
                return false;
            }
            boolean showFullScreen = currentWindowMetrics.getBounds().width() == physicalWidth;
            boolean isInPocketStudio = false;
            try {
                isInPocketStudio = FlexibleWindowManager.getInstance().isInPocketStudio(0);
            } catch (Exception e) {
                LogUtils.error("Utils", " isInPocketStudio exception " + e.getMessage());
            } catch (Throwable e) {
                LogUtils.debug("Utils", " isInPocketStudio Throwable " + e.getMessage());
            }
            LogUtils.debug("Utils","showFullScreen=" + showFullScreen + "  isInPocketStudio=" + isInPocketStudio);
            return getFoldingMode(context) == 1 && showFullScreen && isInPocketStudio;
        }

        return false;
    }

    /**
     * Stores the smaller of the given status bar height and the top cutout height in cutoutHeight;
     * a zero status bar height alongside a real cutout keeps the previous value instead. Example:
     * status bar 96 and cutout 80 store 80; a device with no top cutout stores 0.
     */
    public static void updateCutoutHeight(Context context, int statusBarHeight) {
        if (context == null) {
            return;
        }
        final DisplayCutout cutout = context.getDisplay().getCutout();
        int cutoutTopHeight = cutout != null ? cutout.getBoundingRectTop().height() : 0;
        if (statusBarHeight == 0 && cutoutTopHeight != 0) {
            return;
        }

        cutoutHeight = Math.min(statusBarHeight, cutoutTopHeight);
    }


    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable that has one, sharing it
     * rather than copying; otherwise it draws the drawable into a new ARGB_8888 bitmap of its
     * intrinsic size. A drawable without intrinsic size, such as a ColorDrawable, gets a 1x1
     * RGB_565 bitmap. The drawable's bounds stay set to the bitmap size afterwards, and drawable
     * must not be null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            LogUtils.debug("Utils", "drawableToBitmap 1*1 ");
        } else {
            LogUtils.debug("Utils", "drawableToBitmap " + drawable.getIntrinsicWidth() + " " + drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean isFoldedDevice(Context context) {
        return getFoldingMode(context) == 1;
    }

    /**
     * Chooses the sticking-mode formula color when FeatureFlags2 reports that mode and the regular
     * color otherwise; nothing follows later mode changes, so it must be called again after one.
     */
    public static void updateFormulaColor(CalculatorFormula mFormulaEditText, Context context) {
        if (FeatureFlags2.isStickingMode()) {
            mFormulaEditText.setTextColor(context.getResources().getColor(R.color.display_formula_text_color_sticking));
        } else {
            mFormulaEditText.setTextColor(context.getResources().getColor(R.color.display_formula_text_color));
        }
    }

    /**
     * Linear interpolation: progress 0 gives start, 1 gives target, and values outside 0..1
     * extrapolate. Example: progress 0.25 from 10 to 30 gives 15.
     */
    public static float lerp(float progress, float start, float target){
        return start + progress * (target - start);
    }

    /**
     * Non-Activity contexts only check folding mode 1, because their multi-window state is not
     * known here.
     */
    public static boolean isFoldedNotMultiWindow(Context context) {
        if (context instanceof Activity) {
            return getFoldingMode(context) == 1 && !((Activity)context).isInMultiWindowMode();
        }
        return getFoldingMode(context) == 1;
    }

    /**
     * Normal means neither zoom window nor pocket studio; on builds passing isSdkAtLeast both read
     * getFlexibleState, as 1 and 2.
     */
    public static boolean isNormalWindowMode(Activity activity) {
        return !isZoomWindowMode(activity) && !isPocketStudioMode(activity);
    }

    /**
     * Stores the source and the page flag through two separate apply calls in the preferences file
     * that shouldShowPrivacyDialog reads; each write is committed asynchronously.
     */
    public static void savePrivacyPolicySource(Context context, int source, boolean isExchangeRatePage) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("privacy_policy_alert_dialog", 0);
        sharedPreferences.edit().putInt("privacy_policy_from_breeno", source).apply();
        sharedPreferences.edit().putBoolean("privacy_policy_exchange_rate_page", isExchangeRatePage).apply();
    }

    /**
     * Falls back to the bundled icon resource when the package lookup fails, so drawableToBitmap
     * always receives a drawable.
     */
    public static Bitmap getAppIconBitmap(Context context) {
        Drawable applicationIcon;
        try {
            applicationIcon = context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("Utils", "packageName not found");
            applicationIcon = null;
        }
        return drawableToBitmap(applicationIcon == null
                ? context.getResources().getDrawable(R.drawable.calculator_icon_new_max, null)
                : applicationIcon);
    }

    /**
     * True when gesture navigation is on, the framework navigation bar dimension is positive, and
     * the side-hide prevention setting is anything but 1, its unset default 0 included.
     */
    public static boolean hasGestureNavigationBar(Context context) {
        Context appContext = CalculatorApplication.getStoredAppContext();
        if (appContext == null) {
            return false;
        }

        ContentResolver contentResolver = appContext.getContentResolver();
        if (contentResolver == null) {
            return false;
        }

        boolean isPreventionDisabled = Settings.Secure.getInt(contentResolver, "gesture_side_hide_bar_prevention_enable", 0) != 1;
        return isGestureNavigation(context) && getNavigationBarHeight(context) > 0 && isPreventionDisabled;
    }

    /**
     * Does nothing unless view and context are set and dimenId and level are positive. The
     * dimension's pixel size is scaled by COUIChangeTextUtil for the current font scale and level,
     * then truncated to whole pixels before being applied as a pixel size.
     */
    public static void setSuitableTextSize(TextView view, Context context, int dimenId, int level) {
        if (view != null && context != null && dimenId > 0 && level > 0) {
            float fontScale = context.getResources().getConfiguration().fontScale;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) COUIChangeTextUtil.getSuitableFontSize(context.getResources().getDimensionPixelSize(dimenId),
                            fontScale, level));
        }
    }

    /**
     * Reads the newer ROM version property, then an older one, and returns V1.0.0 when both are
     * null or empty.
     */
    public static String getOsVersion() {
        String version = CompatUtils.getSystemProperty("ro.build.version.oplusrom");
        if (version == null || version.length() == 0) {
            LogUtils.debug("Utils", "getOSVersion method 2 ");
            version = CompatUtils.getSystemProperty("ro.build.version.opporom");
        }
        return version == null || version.length() == 0 ? "V1.0.0" : version;
    }

    /**
     * Before Android 12 a hide-navigation-bar value of 2 or 3 counts as gesture navigation; from
     * Android 12 on, navigation_mode 2, the platform's gestural mode, does. A missing stored
     * context or resolver gives false.
     */
    public static boolean isGestureNavigation(Context context) {
        Context appContext = CalculatorApplication.getStoredAppContext();
        if (appContext == null) {
            return false;
        }

        ContentResolver contentResolver = appContext.getContentResolver();
        if (contentResolver == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return Settings.Secure.getInt(contentResolver, "hide_navigationbar_enable", 0) == 2
                    || Settings.Secure.getInt(contentResolver, "hide_navigationbar_enable", 0) == 3;
        }
        return Settings.Secure.getInt(contentResolver, "navigation_mode", 0) == 2;
    }

    /**
     * Gives the view a pill outline whose radius is half its shorter side, recomputed from the
     * current size each time the outline is queried; a 200x80 view gets radius 40. Clipping is
     * turned on only when the view's tag equals the foregroundSize string; otherwise the outline
     * shapes only shadows. The tag must be a String or null, since it is cast.
     */
    public static void setRoundedOutline(View view) {
        Object tag = view.getTag();
        String tagText = tag != null ? (String) tag : "";
        if (tagText.equals(view.getContext().getString(R.string.foregroundSize))) {
            view.setClipToOutline(true);
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                if (height > width) {
                    outline.setRoundRect(0, 0, width, height, width / 2f);
                } else {
                    outline.setRoundRect(0, 0, width, height, height / 2f);
                }
            }
        });
    }

    /**
     * Gives the view a card outline that is re-sized on each layout, with elevation and shadow
     * colors chosen by whether the parent is a MiniGrid.
     */
    public static void setCardOutline(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rect uses the padded content size: it starts 10px from the left and top,
                // ends 10px short of the content width and 11dp below the content height, with
                // radius half the shorter content side. Example: a 300x200 view with 20px padding
                // all round has content 260x160, giving left 10 and right 250 with radius 80.
                // Inside a MiniGrid it is replaced by a plain pill of the content size.
                int width = view.getWidth() - view.getPaddingStart() - view.getPaddingEnd();
                int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
                if (height > width) {
                    outline.setRoundRect(10, 10, width - 10, height + DensityUtils.dpToPx(view.getContext(), 11), width / 2f);
                } else {
                    outline.setRoundRect(10, 10, width - 10, height + DensityUtils.dpToPx(view.getContext(), 11), height / 2f);
                }
                if (view.getParent() instanceof MiniGrid) {
                    outline.setRoundRect(0, 0, width, height, width / 2f);
                }
            }
        });
        // On each layout the outline is recomputed and elevation and shadow colors are set again,
        // so they follow size changes and the current parent: 8dp with transparent shadows in a
        // MiniGrid, 32dp with the shadow color elsewhere. The ambient shadow color is set only in
        // the MiniGrid branch.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (view.getParent() instanceof MiniGrid) {
                    view.invalidateOutline();
                    view.setElevation(DensityUtils.dpToPx(v.getContext(), 8f));
                    view.setOutlineSpotShadowColor(ContextCompat.getColor(view.getContext(), R.color.transparent));
                    view.setOutlineAmbientShadowColor(ContextCompat.getColor(view.getContext(), R.color.transparent));
                } else {
                    view.invalidateOutline();
                    view.setElevation(DensityUtils.dpToPx(view.getContext(), 32f));
                    view.setOutlineSpotShadowColor(ContextCompat.getColor(view.getContext(), R.color.shadow_color));
                }
            }
        });
    }

    /**
     * Resolves the language code used for lookups: an exam language string when that flag is on
     * and the API is above 30, otherwise the default locale string. en_US first tries
     * getSpecialLanguageCode, and script-tagged locales are reduced, Hant to zh_HK and Hans to
     * zh_CN. The result is looked up in languageCodeCache and, on a miss, resolved by
     * getDefaultLanguageCode.
     */
    public static String getCurrentLanguageCode(Context context) {
        String language = "";
        try {
            if (Build.VERSION.SDK_INT > 30 && FeatureFlags2.isExamLanguageEnabled()) {
                int identifier = context.getResources().getIdentifier("language_values_exam", "string", "oplus");
                // A missing resource gives identifier 0, which passes this test; getString then
                // throws Resources.NotFoundException, caught below, leaving language empty so the
                // default locale is used.
                if (identifier != -1) {
                    language = context.getResources().getString(identifier);
                    if (language != null) {
                        language = language.replace("-", "_");
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            LogUtils.error("Utils", "Resources.NotFoundException");
        }
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().toString();
        }
        LogUtils.debug("Utils", " final current language is  " + language);
        if (language.equalsIgnoreCase("en_US")) {
            String newLanguageCode = getSpecialLanguageCode(language);
            if (!TextUtils.isEmpty(newLanguageCode)) {
                LogUtils.debug("Utils", "getDefaultLanguageCode newLanguageCode =  " + newLanguageCode);
                return newLanguageCode;
            }
            return "en_US";
        }
        // Locale strings with a script look like "zh_TW_#Hant"
        String[] parts = language.split("_#");
        // Example: zh_MO_#Hant splits into zh_MO and Hant and becomes zh_HK, while sr_RS_#Latn
        // keeps sr_RS.
        if (parts.length > 1) {
            language = parts[0];
            String script = parts[1];
            if ("Hant".equalsIgnoreCase(script)) {
                language = "zh_HK";
            }
            if ("Hans".equalsIgnoreCase(script)) {
                language = "zh_CN";
            }
        }
        String cachedCode = (String) languageCodeCache.get(language);
        if (!TextUtils.isEmpty(cachedCode)) {
            return cachedCode;
        }
        // cachedCode is null or empty here, so getDefaultLanguageCode starts without a default and
        // stores what it finds in the cache.
        return getDefaultLanguageCode(context, "", language, cachedCode);
    }

    /**
     * On builds passing isSdkAtLeast(UPSIDE_DOWN_CAKE) zoom means flexible state 1; earlier builds
     * ask the zoom window manager for window type 1. A null activity or any Throwable gives false.
     */
    public static boolean isZoomWindowMode(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            return getFlexibleState(activity) == 1;
        }
        try {
            return OplusZoomWindowManager.getInstance().getCurrentZoomWindowState().windowType == 1;
        } catch (Throwable e) {
            LogUtils.error("Utils", String.valueOf(e));
            return false;
        }
    }

    public static void setDefaultDimen(int dimen) {
        defaultDimen = dimen;
    }

    /**
     * Looks languageCode up in the language table and keeps the stored language_code only when it
     * equals languageCode exactly; any miss becomes en_US. Export builds then retry an en_US
     * result with the default locale's bare language in the unit language table. A non-null result
     * is cached under languageCode. If the first query throws, defaultLanguageCode keeps its
     * passed value; when that is empty languageCode itself is returned, and a null one is not
     * cached.
     */
    public static String getDefaultLanguageCode(Context context, String databaseLanguageCode, String languageCode, String defaultLanguageCode) {
        Cursor cursor = null;
        try {
            cursor = LanguageDbHelper.queryLanguageCode(context, languageCode);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("language_code");
                if (columnIndex >= 0) {
                    databaseLanguageCode = cursor.getString(columnIndex);
                }
                // Example: a query for pt_BR whose row holds pt_PT yields en_US, because the codes
                // must be equal.
                if (!TextUtils.isEmpty(databaseLanguageCode) && TextUtils.equals(languageCode, databaseLanguageCode)) {
                    defaultLanguageCode = databaseLanguageCode;
                } else {
                    defaultLanguageCode = "en_US";
                }
            } else {
                defaultLanguageCode = "en_US";
            }
        } catch (Exception e) {
            LogUtils.info("Utils", "getDefaultLanguageCode error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Fall back to the unit language table, looked up by the default locale's language
        if (FeatureFlags2.isExportVersion() && "en_US".equals(defaultLanguageCode)) {
            try {
                cursor = LanguageDbHelper.queryUnitLanguageCode(context, Locale.getDefault().getLanguage());
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("language_code");
                    if (columnIndex >= 0) {
                        databaseLanguageCode = cursor.getString(columnIndex);
                    }
                    if (!TextUtils.isEmpty(databaseLanguageCode)) {
                        defaultLanguageCode = databaseLanguageCode;
                    }
                    LogUtils.debug("Utils", "getDefaultLanguageCode unitLanguageCodeCursor count  =" + cursor.getCount()
                            + "dataBaseLanguaeCode =" + databaseLanguageCode);
                } else {
                    LogUtils.debug("Utils", "getDefaultLanguageCode unitLanguageCodeCursor is null dataBaseLanguaeCode ="
                            + databaseLanguageCode);
                }
            } catch (Exception e) {
                LogUtils.info("Utils", "getDefaultLanguage error");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (defaultLanguageCode != null) {
            languageCodeCache.put(languageCode, defaultLanguageCode);
        }
        if (TextUtils.isEmpty(defaultLanguageCode) && !TextUtils.isEmpty(languageCode)) {
            return languageCode;
        }
        return defaultLanguageCode;
    }

    /**
     * On builds passing isSdkAtLeast(UPSIDE_DOWN_CAKE) pocket studio means flexible state 2.
     * Earlier builds ask FlexibleWindowManager about the activity's display when it supports
     * pocket studio, and PocketStudioState otherwise. A null activity or display, or any
     * Throwable, gives false.
     */
    public static boolean isPocketStudioMode(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            return getFlexibleState(activity) == 2;
        }
        try {
            if (FlexibleWindowManager.getInstance().isSupportPocketStudio(activity)) {
                Display display = activity.getDisplay();
                return display != null && FlexibleWindowManager.getInstance().isInPocketStudio(display.getDisplayId());
            }
            return PocketStudioState.getInstance().isInPocketStudio();
        } catch (Throwable e) {
            LogUtils.error("Utils", String.valueOf(e));
            return false;
        }
    }

    /**
     * Above API 31 it opens a statement page in a fixed package with flag 2; otherwise it sends a
     * legal notices action with type 3. A failure to start, such as no matching activity, is
     * logged and swallowed.
     */
    public static void startExportPrivacyPolicyActivity(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT > 31) {
                LogUtils.debug("Utils", "startExportPrivacyPolicyActivity T");
                Intent intent = new Intent("com.oplus.bootreg.activity.statementpage");
                intent.putExtra("statement_intent_flag", 2);
                intent.setPackage("com.coloros.bootreg");
                activity.startActivity(intent);
            } else {
                LogUtils.debug("Utils", "startExportPrivacyPolicyActivity S");
                Intent intent = new Intent("android.oem.intent.action.OP_LEGAL");
                intent.putExtra("op_legal_notices_type", 3);
                intent.putExtra("key_from_settings", true);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.error("Utils", "openPrivacyPolicy: Failed to open privacy page: ${e.message}");
        }
    }

    /**
     * Asks the keyguard to unlock or show its security screen first, then opens the export page or
     * the statement page, whose action name depends on whether the OS version code is at least 22;
     * start failures are logged and swallowed.
     */
    public static void openPrivacyPolicy(Activity activity) {
        dismissKeyguardSecurity();
        if (FeatureFlags2.isExportVersion()) {
            startExportPrivacyPolicyActivity(activity);
            return;
        }
        try {
            String action = OplusBuild.getOplusOSVERSION() >= 22 ? "com.oplus.bootreg.activity.statementpage"
                    : "com.coloros.bootreg.activity.statementpage";
            Intent intent = new Intent(action);
            intent.putExtra("statement_intent_flag", 2);
            intent.setPackage("com.coloros.bootreg");
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.error("Utils", "error:" + e.toString());
        }
    }

    /**
     * isModernOs always returns true, so this is getMaxWindowHeight: maximum window height minus
     * status and navigation bar heights.
     */
    public static int getScreenHeight(Context context) {
        if (isModernOs()) {
            return getMaxWindowHeight(context);
        } else {
            return getRealScreenHeight(context);
        }
    }

    /**
     * 840dp is the same large-width boundary that getScreenSizeClass and getWindowLayoutType use.
     */
    public static boolean isLargeScreenWidth(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 840;
    }

    /**
     * Gives the status bar height when the top cutout is at least that tall, otherwise 0, and only
     * when isSdkAtLeast(UPSIDE_DOWN_CAKE) fails and cutoutHeight is non-zero. The -1 start value
     * counts as non-zero, so this measures even before updateCutoutHeight runs. Example: cutout
     * 100 and status bar 96 give 96; cutout 80 gives 0.
     */
    public static int getCutoutTopOffset(Context context) {
        int result = 0;
        if (!isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && cutoutHeight != 0) {
            DisplayCutout cutout = context.getDisplay().getCutout();
            int cutoutTopHeight = cutout != null ? cutout.getBoundingRectTop().height() : 0;
            int statusBarHeight = getStatusBarHeight(context);
            if (cutoutTopHeight >= statusBarHeight) {
                result = statusBarHeight;
            }
        }
        return result;
    }

    /**
     * Example: maximum height 2400, status bar 96 and navigation bar 48 give 2256.
     */
    public static int getMaxWindowHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        Rect displayBounds = wm.getMaximumWindowMetrics().getBounds();
        int realHeight = displayBounds.height();
        return realHeight - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

    /**
     * Converts in two steps through Celsius, first from before and then to after, with unit codes
     * C, K, F, Re and R. An unknown source unit sets the value to 0; an unknown target, or C,
     * returns the Celsius value. Example: 212 from F gives (212 - 32) / 1.8 = 100, and to K that
     * is 373.15.
     */
    public static double convertTemperatureValue(String before, String after, double value) {
        if (!"C".equals(before)) {
            if ("K".equals(before)) {
                value = value - 273.15;
            } else if ("Re".equals(before)) {
                value = 1.25 * value;
            } else if ("R".equals(before)) {
                value = value * 5 / 9 - 273.15;
            } else if ("F".equals(before)) {
                value = (value - 32) / 1.8;
            } else {
                value = 0;
            }
        }

        if ("K".equals(after)) {
            value = value + 273.15;
        } else if ("F".equals(after)) {
            value = value * 1.8 + 32;
        } else if ("Re".equals(after)) {
            value = value * 0.8;
        } else if ("R".equals(after)) {
            value = (value + 273.15) * 9 / 5;
        }

        return value;
    }

    /**
     * Takes the default display's real height, bars included, then subtracts status and navigation
     * bar heights.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        int height = realMetrics.heightPixels;
        return height - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

    /**
     * Vibrates only when the linear motor feature is present, the stored application context and
     * resolver exist, and the system haptic feedback setting is not 0; unset counts as enabled. A
     * missing vibration class or any exception while building or playing the effect is logged and
     * ignored.
     */
    public static void vibrateIfEnabled(Context context, int hapticFeedbackConstantsInt) {
        if (!isLinearMotorSupported(context)) {
            return;
        }

        Context appContext = CalculatorApplication.getStoredAppContext();
        if (appContext == null) {
            return;
        }

        ContentResolver contentResolver = appContext.getContentResolver();
        if (contentResolver == null) {
            return;
        }

        int hapticFeedbackEnabled = Settings.System.getInt(contentResolver, "haptic_feedback_enabled", 1);
        if (hapticFeedbackEnabled == 0) {
            return;
        }

        try {
            VibrateHelper vibrateHelper = new VibrateHelper(context);
            VibrationConfig vibrationConfig = new VibrationConfig.Builder().setType(hapticFeedbackConstantsInt).build();
            vibrateHelper.vibrate(vibrationConfig);
        } catch (java.lang.NoClassDefFoundError e) {
            LogUtils.error("Utils", "vibrate, error = " + e);
        } catch (Exception e) {
            LogUtils.error("Utils", "vibrate, exception = " + e);
        }
    }




    /**
     * isModernOs always returns true, so this is getMaxWindowWidth, which subtracts the status and
     * navigation bar heights from the width as well.
     */
    public static int getScreenWidth(Context context) {
        if (isModernOs()) {
            return getMaxWindowWidth(context);
        } else {
            return getRealScreenWidth(context);
        }
    }

    /**
     * Both paths need getScreenHeight above 665dp; without the folded flag the window must also
     * pass isPortraitFullWindow. A null context gives false.
     */
    public static boolean isWideFoldScreen(Context context, boolean isFoldedNotMultiWindow) {
        if (context != null) {
            if (isFoldedNotMultiWindow) {
                return 665 < DensityUtils.pxToDp(context, getScreenHeight(context));
            }
            return isPortraitFullWindow(context) && 665 < DensityUtils.pxToDp(context, getScreenHeight(context));
        }
        return false;
    }

    /**
     * Subtracts the same bar heights as getMaxWindowHeight, here from the maximum window width.
     */
    public static int getMaxWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        Rect displayBounds = wm.getMaximumWindowMetrics().getBounds();
        int realWidth = displayBounds.width();
        return realWidth - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

    /**
     * True only for a context outside system multi-window with folding mode 1 and current metrics,
     * whose size, ordered to follow the current window width, exceeds 690dp by 740dp. A null
     * context gives false.
     */
    public static boolean isMaxFoldScreen(Context context) {
        if (context == null) {
            return false;
        }
        if ((context instanceof Activity) && ((Activity) context).isInMultiWindowMode()) {
            return false;
        }
        if (getFoldingMode(context) != 1) {
            return false;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        WindowMetrics currentWindowMetrics = wm.getCurrentWindowMetrics();
        if (currentWindowMetrics == null) {
            return false;
        }

        Rect displayBounds = wm.getMaximumWindowMetrics().getBounds();
        // desktopWidth holds the display height and desktopHeight its width. A window as wide as
        // either display side puts that side first and the other second; any other window uses its
        // own width and height. Example: display bounds 2000 wide and 2200 high with a window 2200
        // wide give {2200, 2000}.
        int desktopWidth = displayBounds.height();
        int desktopHeight = displayBounds.width();
        int curWidth = currentWindowMetrics.getBounds().width();
        int[] sizes = new int[2];
        if (curWidth == desktopHeight) {
            sizes[0] = desktopHeight;
            sizes[1] = desktopWidth;
        } else if (curWidth == desktopWidth) {
            sizes[0] = desktopWidth;
            sizes[1] = desktopHeight;
        } else {
            sizes[0] = curWidth;
            sizes[1] = currentWindowMetrics.getBounds().height();
        }

        if (DensityUtils.pxToDp(context, sizes[0]) > 690
                && DensityUtils.pxToDp(context, sizes[1]) > 740) {
            LogUtils.debug("Utils", "isMaxFoldScreenNew() = true");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as getRealScreenHeight but for width, still subtracting the status and navigation bar
     * heights.
     */
    public static int getRealScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        int width = realMetrics.widthPixels;
        return width - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

    /**
     * 600dp of configuration width regardless of device type; isTablet uses the hardware feature
     * instead.
     */
    public static boolean isTabletWidth(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = getDimenByName(context, "navigation_bar_height");
        return result;
    }

    public static boolean isTabletDevice(Context context) {
        return isTablet(context);
    }

    public static int getCachedScreenHeight() {
        return screenHeightCache;
    }

    /**
     * True when an activity in system multi-window has a window whose top edge lies below the
     * screen top, such as the lower pane of a vertical split.
     */
    public static boolean isTopOffsetMultiWindow(Context context) {
        if ((context instanceof Activity) && ((Activity) context).isInMultiWindowMode()) {
            WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
            if (windowMetrics != null) {
                Rect rect = windowMetrics.getBounds();
                return rect.top > 0;
            }
        }
        return false;
    }

    /**
     * Stores the full real display height, bars included, and returns it; a null activity returns
     * the previously cached value.
     */
    public static int cacheScreenHeight(Activity context) {
        if (context != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            screenHeightCache = displayMetrics.heightPixels;
        }
        return screenHeightCache;
    }

    /**
     * Needs both an OS version code of at least 34 and the new style flag.
     */
    public static boolean isSpecialOsVersion() {
        return OplusBuild.getOplusOSVERSION() >= 34 && FeatureFlags2.isNewStyleEnabled();
    }

    /**
     * Returns the flexible window state of the activity, or -1 when it can't be read.
     */
    public static int getFlexibleState(Activity activity) {
        try {
            return FlexibleWindowManager.getInstance().getFlexibleWindowState(activity);
        } catch (Throwable e) {
            LogUtils.error("Utils", String.valueOf(e));
            return -1;
        }
    }

    public static boolean isAndroid16WithFlag() {
        return isAndroid16OrAbove() && FeatureFlags2.isNewStyleEnabled();
    }

    /**
     * Asks FlexibleWindowManager to toggle the window for the task id getRunningTaskId finds
     * through the stored application context, -1 when none; any Throwable is logged and gives
     * false.
     */
    public static boolean toggleFlexibleWindow(Activity activity) {
        try {
            return FlexibleWindowManager.getInstance().toggleFlexibleWindow(activity,
                    WindowUtils.getRunningTaskId(CalculatorApplication.getStoredAppContext(), 1),
                    true, true);
        } catch (Throwable e) {
            LogUtils.error("Utils", String.valueOf(e));

            return false;
        }
    }

    /**
     * Matches layout codes from getWindowLayoutType: 3 and 4 for tablet landscape splits, 5 for a
     * folded phone split and 8 for a phone landscape split.
     */
    public static boolean isSpecialWindowType(int windowsType) {
        return windowsType == 5 ||
                windowsType == 3 ||
                windowsType == 4 ||
                windowsType == 8;
    }

    /**
     * When FeatureFlags says zoom density applies, aspect type 1 returns 3 and type 2 returns 2;
     * any other case falls through to width buckets: below 600dp gives 1, below 840dp gives 2,
     * otherwise 3. Example: 700dp gives 2.
     */
    public static int getScreenSizeClass(Activity context) {
        if (FeatureFlags.shouldApplyZoomDensity(context)) {
            int cardStyle = FeatureFlags.getAspectType(context);

            if (cardStyle == 1) {
                return 3;
            } else if (cardStyle == 2) {
                return 2;
            }
        }

        int config = context.getResources().getConfiguration().screenWidthDp;
        if (config < 600) {
            return 1;
        } else if (config < 840) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Reads the global folding mode setting through the stored application context; only 0 and 1
     * pass through, unset counts as 0, and any other value or a missing stored context or resolver
     * gives -1. Every fold check here compares the result with 1.
     */
    public static int getFoldingMode(Context context) {
        Context appContext = CalculatorApplication.getStoredAppContext();
        if (appContext == null) {
            return -1;
        }

        ContentResolver contentResolver = appContext.getContentResolver();
        if (contentResolver == null) {
            LogUtils.debug("Utils", "updateRequestedOrientation mContentResolver == null");
            return -1;
        }

        int mode = Settings.Global.getInt(contentResolver, "oplus_system_folding_mode", 0);
        return (mode == 1 || mode == 0) ? mode : -1;
    }

    /**
     * Prefers CompatUtils.getMobileCountryCode for the slot; when that is empty it reads a system
     * property, one for slot 0 and another for every other slot. The result may still be null or
     * empty.
     */
    public static String getMccChangeAction(int slotId) {
        String mcc = isModernOs() ? CompatUtils.getMobileCountryCode(slotId) : null;
        if (TextUtils.isEmpty(mcc)) {
            if (slotId == 0) {
                mcc = CompatUtils.getSystemProperty("android.telephony.mcc_change");
            } else {
                mcc = CompatUtils.getSystemProperty("android.telephony.mcc_change2");
            }
        }

        return mcc;
    }

    /**
     * True only when the launcher taskbar setting is 1; unset reads as -1 and gives false, as does
     * a null context, stored context or resolver.
     */
    public static boolean isTaskbarEnabled(Context context) {
        if (context == null) {
            return false;
        }
        Context appContext = CalculatorApplication.getStoredAppContext();
        if (appContext == null) {
            return false;
        }

        ContentResolver contentResolver = appContext.getContentResolver();
        if (contentResolver == null) {
            return false;
        }

        // 0: not enable ; 1: enable
        return Settings.System.getInt(contentResolver, "enable_launcher_taskbar", -1) == 1;
    }

    /**
     * judge if screen hight is large Or Moderate.
     */
    public static boolean isMediumOrLargeClass(Context context) {
        // 4 and 8 are the tablet multi-window classes from getWindowSizeClass, for widths from
        // 600dp to below 840dp and for 840dp or more.
        int curSizeClass = getWindowSizeClass(context);
        return curSizeClass == 4 || curSizeClass == 8;
    }

    /**
     * Returns a size class code. A non-tablet Activity on a fold device gets 21 when full screen
     * with a fold state other than 0 and remapping disabled, and 18 in system multi-window with
     * fold state 0 and remapping enabled; a non-fold phone in multi-window gets 18. Other phone
     * activities get 16 below 600dp, and any other phone case 0. A tablet activity in multi-window
     * but not a nine-to-one split gets 2, 4 or 8 by the 600dp and 840dp bounds, 16 for a
     * multi-window layout, and 1 otherwise.
     */
    public static int getWindowSizeClass(Context context) {
        if (!isTabletDevice(context)) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                int screenWidthDp = activity.getResources().getConfiguration().screenWidthDp;
                if (WindowUtils.isFoldDevice()) {
                    if (!activity.isInMultiWindowMode() && !isMultiWindowLayout(context, WindowUtils.isFoldedNotMultiWindow(context))
                            && getDeviceFoldState(activity) != 0 && WindowUtils.isFoldRemapDisplayDisabled(activity)) {
                        return 21;
                    } else if (activity.isInMultiWindowMode() && getDeviceFoldState(context) == 0 && !WindowUtils.isFoldRemapDisplayDisabled(context)) {
                        return 18;
                    }
                } else if (activity.isInMultiWindowMode()) {
                    return 18;
                }
                if (screenWidthDp < 600) {
                    return 16;
                }
            }
            return 0;
        } else {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isInMultiWindowMode() && !isPadNineToOneSplit(context)) {
                    int screenWidthDp = activity.getResources().getConfiguration().screenWidthDp;
                    LogUtils.debug("Utils", "screenWidthDp =" + screenWidthDp);
                    if (screenWidthDp < 600) {
                        return 2;
                    } else if (screenWidthDp < 840) {
                        return 4;
                    } else {
                        return 8;
                    }
                }
                if (isMultiWindowLayout(context,false)) {
                    return 16;
                }
            }
        }

        return 1;
    }

    public static String formatDate(long time, Context context) {
        return DateUtils.formatDateTime(context, time, 131093);
    }


    /**
     * judge if current device is Tablet and in full screen state.
     */
    public static boolean isTabletFullScreen(Context context) {
        return isTabletDevice(context) && !isMultiWindowLayout(context, false);
    }
    /**
     * Lays the activity's window out again, after its content has moved.
     */
    public static void refreshActivityWindow(Activity activity) {
        if (activity != null) {
            // requestLayout only schedules a new layout pass; it runs on the next frame, not
            // during this call.
            activity.getWindow().getDecorView().requestLayout();
        }
    }

    /**
     * 1 when the layout is split, 0 when it is not.
     */
    public static int getSplitMode(Context context) {
        return LayoutUtils.isLayoutSplit(context) ? 1 : 0;
    }

    /**
     * A flip device, which has its own size class.
     */
    public static boolean isDragonflyDevice(Context context) {
        // Class 21 comes only from the non-tablet fold device branch of getWindowSizeClass: full
        // screen, fold state other than 0 and remapping disabled.
        return getWindowSizeClass(context) == 21;
    }

    public static boolean isInMultiWindow(Context context) {
        // Non-Activity contexts count as not in multi-window.
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

}
