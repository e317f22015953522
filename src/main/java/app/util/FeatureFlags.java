/*
 * Caches device, window and layout answers from WindowUtils and LayoutUtils in static fields, so
 * layout code can ask repeatedly without querying again. Each cached value pairs with a loaded*
 * flag whose true state means a fetch is pending: it starts true, the first getter call that can
 * fetch clears it, and resetCache sets every flag back to true. Getters without a Context
 * parameter fetch through appContext, which the static initializer takes from
 * CalculatorApplication and which setContext or resetCache replace. isInternalBuild and the
 * methods after resetCache skip the cache and query on every call.
 */
package app.util;

import android.content.Context;

import com.android.calculator2.CalculatorApplication;

/*
 * Lazily cached device and window state. Each value is loaded on first access
 * and kept until resetCache() marks it for reloading.
 * Getters that take a Context return the cached value when the context is null.
 */
public final class FeatureFlags {
    /**
     * Every member is static; this instance carries no state of its own, and every getter works
     * the same without it.
     */
    public static final FeatureFlags INSTANCE = new FeatureFlags();

    /**
     * Pattern for each value/flag pair below: the value starts at its Java default (false here)
     * and the flag starts true, so a null-context call made before any load returns false.
     */
    public static boolean applyZoomDensity;
    public static boolean loadedApplyZoomDensity = true;

    /**
     * A null context returns the cached value and leaves the flag set, so the first later call
     * with a real context still fetches. The context is used only on the fetching call; once the
     * value is loaded, a different context gets the same cached answer until resetCache.
     */
    public static final boolean shouldApplyZoomDensity(Context context) {
        if(context == null)
            return applyZoomDensity;
        // The flag is cleared only after the fetch returns, so if WindowUtils throws, the flag
        // stays true and the next call tries again.
        if(loadedApplyZoomDensity) {
            applyZoomDensity = WindowUtils.shouldApplyZoomDensity(context);
            loadedApplyZoomDensity = false;
        }
        return applyZoomDensity;
    }

    public static boolean maxFoldScreen;
    public static boolean loadedMaxFoldScreen = true;

    public static final boolean isMaxFoldScreen(Context context) {
        if(context == null)
            return maxFoldScreen;
        if(loadedMaxFoldScreen) {
            maxFoldScreen = WindowUtils.isMaxFoldScreen(context);
            loadedMaxFoldScreen = false;
        }
        return maxFoldScreen;
    }

    public static boolean tablet;
    public static boolean loadedTablet = true;

    /**
     * Takes no Context and fetches through appContext, so the answer depends on the context stored
     * at fetch time. A later setContext alone does not refresh it; only resetCache raises the
     * flag.
     */
    public static final boolean isTablet() {
        if(loadedTablet) {
            tablet = WindowUtils.isTablet(appContext);
            loadedTablet = false;
        }
        return tablet;
    }

    public static boolean landscapeRotation;
    public static boolean loadedLandscapeRotation = true;

    /**
     * Like every cached getter, the first answer sticks; a later change in
     * WindowUtils.isLandscapeRotation is seen only after resetCache.
     */
    public static final boolean isLandscapeRotation() {
        if(loadedLandscapeRotation) {
            landscapeRotation = WindowUtils.isLandscapeRotation(appContext);
            loadedLandscapeRotation = false;
        }
        return landscapeRotation;
    }

    public static boolean portraitFullWindow;

    public static boolean loadedPortraitFullWindow = true;

    /**
     * One of the three checks combined by isCompact; isCompact sees this cached value, not a fresh
     * query.
     */
    public static final boolean isPortraitFullWindow(Context context) {
        if(context == null)
            return portraitFullWindow;
        if(loadedPortraitFullWindow) {
            portraitFullWindow = WindowUtils.isPortraitFullWindow(context);
            loadedPortraitFullWindow = false;
        }
        return portraitFullWindow;
    }

    public static boolean pocketStudioFullScreen;
    public static boolean loadedPocketStudioFullScreen = true;

    public static final boolean isPocketStudioFullScreen(Context context) {
        if(context == null)
            return pocketStudioFullScreen;
        if(loadedPocketStudioFullScreen) {
            pocketStudioFullScreen = WindowUtils.isPocketStudioFullScreen(context);
            loadedPocketStudioFullScreen = false;
        }
        return pocketStudioFullScreen;
    }

    public static boolean padNineToOneSplit;
    public static boolean loadedPadNineToOneSplit = true;

    public static final boolean isPadNineToOneSplit(Context context) {
        if(context == null)
            return padNineToOneSplit;
        if(loadedPadNineToOneSplit) {
            padNineToOneSplit = WindowUtils.isPadNineToOneSplit(context);
            loadedPadNineToOneSplit = false;
        }
        return padNineToOneSplit;
    }

    public static boolean foldRemapDisplayDisabled;
    public static boolean loadedFoldRemapDisplayDisabled = true;

    public static final boolean isFoldRemapDisplayDisabled() {
        if(loadedFoldRemapDisplayDisabled) {
            foldRemapDisplayDisabled = WindowUtils.isFoldRemapDisplayDisabled(appContext);
            loadedFoldRemapDisplayDisabled = false;
        }
        return foldRemapDisplayDisabled;
    }

    public static boolean specialOsVersion;
    public static boolean loadedSpecialOsVersion = true;

    /**
     * WindowUtils.isSpecialOsVersion takes no arguments, so this uses neither a passed Context nor
     * appContext.
     */
    public static final boolean isSpecialOsVersion() {
        if(loadedSpecialOsVersion) {
            specialOsVersion = WindowUtils.isSpecialOsVersion();
            loadedSpecialOsVersion = false;
        }
        return specialOsVersion;
    }

    public static boolean gestureNavigation;
    public static boolean loadedGestureNavigation = true;

    public static final boolean isGestureNavigation() {
        if(loadedGestureNavigation) {
            gestureNavigation = WindowUtils.isGestureNavigation(appContext);
            loadedGestureNavigation = false;
        }
        return gestureNavigation;
    }

    public static boolean tabletFullScreen;
    public static boolean loadedTabletFullScreen = true;

    public static final boolean isTabletFullScreen() {
        if(loadedTabletFullScreen) {
            tabletFullScreen = WindowUtils.isTabletFullScreen(appContext);
            loadedTabletFullScreen = false;
        }
        return tabletFullScreen;
    }

    public static boolean fullScreenTall;
    public static boolean loadedFullScreenTall = true;

    public static final boolean isFullScreenTall(Context context) {
        if(context == null)
            return fullScreenTall;
        if(loadedFullScreenTall) {
            fullScreenTall = WindowUtils.isFullScreenTall(context);
            loadedFullScreenTall = false;
        }
        return fullScreenTall;
    }

    public static boolean foldedNotMultiWindow;
    public static boolean loadedFoldedNotMultiWindow = true;

    public static final boolean isFoldedNotMultiWindow(Context context) {
        if(context == null)
            return foldedNotMultiWindow;
        if(loadedFoldedNotMultiWindow) {
            foldedNotMultiWindow = WindowUtils.isFoldedNotMultiWindow(context);
            loadedFoldedNotMultiWindow = false;
        }
        return foldedNotMultiWindow;
    }

    public static boolean tabletDevice;
    public static boolean loadedTabletDevice = true;

    /**
     * Separate cache slot from isTablet, with its own flag and its own WindowUtils call; both read
     * appContext.
     */
    public static final boolean isTabletDevice() {
        if(loadedTabletDevice) {
            tabletDevice = WindowUtils.isTabletDevice(appContext);
            loadedTabletDevice = false;
        }
        return tabletDevice;
    }

    public static boolean mediumOrLargeClass;
    public static boolean loadedMediumOrLargeClass = true;

    public static final boolean isMediumOrLargeClass(Context context) {
        if(context == null)
            return mediumOrLargeClass;
        if(loadedMediumOrLargeClass) {
            mediumOrLargeClass = WindowUtils.isMediumOrLargeClass(context);
            loadedMediumOrLargeClass = false;
        }

        return mediumOrLargeClass;
    }

    /**
     * Unlike the other getters, a null context gives false here rather than a cached value.
     * Evaluation short-circuits, so isPocketStudioFullScreen and isMediumOrLargeClass load only
     * when the earlier checks are false.
     */
    public static final boolean isCompact(Context context) {
        if(context == null)
            return false;
        return isPortraitFullWindow(context) || isPocketStudioFullScreen(context) || isMediumOrLargeClass(context);
    }

    /**
     * Not cached: each call asks FeatureFlags2, and resetCache has no effect on it.
     */
    public static final boolean isInternalBuild() {
        return FeatureFlags2.hasLightOsFlag();
    }

    public static boolean fullScreenPhone;
    public static boolean loadedFullScreenPhone = true;

    public static final boolean isFullScreenPhone(Context context) {
        if(context == null)
            return fullScreenPhone;
        if(loadedFullScreenPhone) {
            fullScreenPhone = WindowUtils.isFullScreenPhone(context);
            loadedFullScreenPhone = false;
        }
        return fullScreenPhone;
    }

    public static boolean hasCachedValue = true;
    public static boolean portraitLayout;
    public static boolean loadedPortraitLayout = true;

    public static final boolean isPortraitLayout(Context context) {
        if(context == null) return portraitLayout;
        if(loadedPortraitLayout) {
            portraitLayout = WindowUtils.isPortraitLayout(context);
            loadedPortraitLayout = false;
        }
        return portraitLayout;
    }

    public static boolean foldedInMultiWindow;
    public static boolean loadedFoldedInMultiWindow = true;

    public static final boolean isFoldedInMultiWindow(Context ctx) {
        if(ctx == null) return foldedInMultiWindow;
        if(loadedFoldedInMultiWindow) {
            foldedInMultiWindow = WindowUtils.isFoldedInMultiWindow(ctx);
            loadedFoldedInMultiWindow = false;
        }
        return foldedInMultiWindow;
    }

    public static boolean foldDevice;
    public static boolean loadedFoldDevice = true;

    /**
     * Cached copy of WindowUtils.isFoldDevice. isMultiDisplay below asks the same method uncached,
     * so the two can differ if that answer changes after the first load.
     */
    public static final boolean isFoldDevice() {
        if(loadedFoldDevice) {
            foldDevice = WindowUtils.isFoldDevice();
            loadedFoldDevice = false;
        }
        return foldDevice;
    }

    public static boolean gestureNavigationBar;
    public static boolean loadedGestureNavigationBar = true;

    public static final boolean hasGestureNavigationBar() {
        if(loadedGestureNavigationBar) {
            gestureNavigationBar = WindowUtils.hasGestureNavigationBar(appContext);
            loadedGestureNavigationBar = false;
        }
        return gestureNavigationBar;
    }

    public static boolean topOffsetMultiWindow;
    public static boolean loadedTopOffsetMultiWindow = true;

    public static final boolean isTopOffsetMultiWindow(Context context) {
        if(context == null)
            return topOffsetMultiWindow;
        if(loadedTopOffsetMultiWindow) {
            topOffsetMultiWindow = WindowUtils.isTopOffsetMultiWindow(context);
            loadedTopOffsetMultiWindow = false;
        }
        return topOffsetMultiWindow;
    }

    /**
     * Until the first load this is a one-element array holding 0, and that is what a null-context
     * call gets. After loading, every call returns the same array object that WindowUtils
     * produced, so a caller that writes into it changes what later callers read.
     */
    public static int[] windowSize = new int[1];
    public static boolean loadedWindowSize = true;

    public static final int[] getWindowSize(Context context) {
        if(context == null)
            return windowSize;
        if(loadedWindowSize) {
            windowSize = WindowUtils.getWindowSize(context);
            loadedWindowSize = false;
        }
        return windowSize;
    }

    /**
     * Zero until loaded, so a null-context caller before the first load cannot tell an unloaded
     * value from a loaded 0.
     */
    public static int windowSizeClass = 0;
    public static boolean loadedWindowSizeClass = true;

    public static final int getWindowSizeClass(Context context) {
        if(context == null)
            return windowSizeClass;
        if(loadedWindowSizeClass) {
            windowSizeClass = WindowUtils.getWindowSizeClass(context);
            loadedWindowSizeClass = false;
        }
        return windowSizeClass;
    }

    /**
     * Same placeholder rule as windowSize: a one-element zero array until getCardSizeRatios has been
     * loaded once.
     */
    public static double[] cardSizeRatios = new double[1];
    public static boolean loadedCardSizeRatios = true;

    public static final double[] getCardSizeRatios(Context context) {
        if(context == null)
            return cardSizeRatios;
        if(loadedCardSizeRatios) {
            cardSizeRatios = WindowUtils.getCardSizeRatios(context);
            loadedCardSizeRatios = false;
        }
        return cardSizeRatios;
    }

    public static int windowHeight = 0;
    public static boolean loadedWindowHeight = true;

    public static final int getWindowHeight(Context context) {
        if(context == null)
            return windowHeight;
        if(loadedWindowHeight) {
            windowHeight = WindowUtils.getWindowHeight(context);
            loadedWindowHeight = false;
        }
        return windowHeight;
    }

    public static int buttonWidth = 0;
    public static boolean loadedButtonWidth = true;

    /**
     * One of two getters fed by LayoutUtils instead of WindowUtils; the other is getAspectType.
     */
    public static final int getButtonWidth(Context context) {
        if(context == null)
            return buttonWidth;
        if(loadedButtonWidth) {
            buttonWidth = LayoutUtils.getButtonWidth(context);
            loadedButtonWidth = false;
        }
        return buttonWidth;
    }

    public static int statusBarHeight = 0;
    public static boolean loadedStatusBarHeight = true;

    /**
     * Fetched through appContext on first use; a later change in WindowUtils' answer is not seen
     * until resetCache runs.
     */
    public static final int getStatusBarHeight() {
        if(loadedStatusBarHeight) {
            statusBarHeight = WindowUtils.getStatusBarHeight(appContext);
            loadedStatusBarHeight = false;
        }
        return statusBarHeight;
    }

    public static int aspectType = 0;
    public static boolean loadedAspectType = true;

    public static final int getAspectType(Context context) {
        if(context == null) return aspectType;
        if(loadedAspectType) {
            aspectType = LayoutUtils.getAspectType(context);
            loadedAspectType = false;
        }
        return aspectType;
    }

    public static int zoomBarOffset = 0;
    public static boolean loadedZoomBarOffset = true;

    public static final int getZoomBarOffset() {
        if(loadedZoomBarOffset) {
            zoomBarOffset = WindowUtils.getZoomBarOffset(appContext);
            loadedZoomBarOffset = false;
        }
        return zoomBarOffset;
    }

    public static int windowLayoutType = 0;
    public static boolean loadedWindowLayoutType = true;

    public static final int getWindowLayoutType(Context context) {
        if(context == null) return windowLayoutType;
        if(loadedWindowLayoutType) {
            windowLayoutType = WindowUtils.getWindowLayoutType(context);
            loadedWindowLayoutType = false;
        }
        return windowLayoutType;
    }

    public static int deviceFoldState = 0;
    public static boolean loadedDeviceFoldState = true;

    public static final int getDeviceFoldState() {
        if(loadedDeviceFoldState) {
            deviceFoldState = WindowUtils.getDeviceFoldState(appContext);
            loadedDeviceFoldState = false;
        }
        return deviceFoldState;
    }

    public static int navigationBarHeight = 0;
    public static boolean loadedNavigationBarHeight = true;

    public static final int getNavigationBarHeight() {
        if(loadedNavigationBarHeight) {
            navigationBarHeight = WindowUtils.getNavigationBarHeight(appContext);
            loadedNavigationBarHeight = false;
        }
        return navigationBarHeight;
    }

    /**
     * Shared context for the getters without a Context parameter. It is assigned in the static
     * block below, which runs after every field initializer above because static initializers
     * execute in textual order.
     */
    public static Context appContext;

    static {
        // Runs once at class load. Whatever the application has stored at that moment stays in
        // appContext until setContext or resetCache replaces it.
        appContext = CalculatorApplication.getStoredAppContext();
    }

    /**
     * A null argument restores the stored application context instead of keeping the current one,
     * so every call replaces appContext.
     */
    public static final void setContext(Context context) {
        if(context == null) {
            appContext = CalculatorApplication.getStoredAppContext();
        } else {
            appContext = context;
        }
    }

    // 重置缓存，下次读取时重新加载
    public static final void resetCache(Context context) {
        // setContext runs before the flags are raised, so the next context-less fetch uses the new
        // context. Nothing is reloaded here: each value is fetched on its getter's next call that
        // can fetch, and null-context calls keep returning the old value until then. Example:
        // after resetCache(activity), the next isTablet() calls WindowUtils.isTablet(activity).
        setContext(context);
        // All 32 load flags declared in this class are raised here, while the value fields are
        // left untouched. A new cached getter needs its flag added to this list as well, or it
        // will never refresh.
        loadedApplyZoomDensity  = true;
        loadedMaxFoldScreen = true;
        loadedTablet = true;
        loadedLandscapeRotation = true;
        loadedPortraitFullWindow = true;
        loadedPocketStudioFullScreen = true;
        loadedPadNineToOneSplit = true;
        loadedFoldRemapDisplayDisabled = true;
        loadedSpecialOsVersion = true;
        loadedGestureNavigation = true;
        loadedTabletFullScreen = true;
        loadedFullScreenTall = true;
        loadedFoldedNotMultiWindow = true;
        loadedTabletDevice = true;
        loadedFullScreenPhone = true;
        loadedMediumOrLargeClass = true;
        hasCachedValue = true;
        loadedPortraitLayout = true;
        loadedFoldedInMultiWindow = true;
        loadedFoldDevice = true;
        loadedGestureNavigationBar = true;
        loadedTopOffsetMultiWindow = true;
        loadedWindowSizeClass = true;
        loadedNavigationBarHeight = true;
        loadedStatusBarHeight = true;
        loadedDeviceFoldState = true;
        loadedWindowHeight = true;
        loadedZoomBarOffset = true;
        loadedWindowLayoutType = true;
        loadedCardSizeRatios = true;
        loadedWindowSize = true;
        loadedAspectType = true;
        loadedButtonWidth = true;
    }

    // The calculator screen's window-shape queries. These are read again on every call.

    /**
     * A folded fold device in portrait, outside multi-window.
     */
    public static final boolean isFoldedPort(Context context) {
        // Asks WindowUtils directly rather than going through isFoldedNotMultiWindow above, so a
        // stale cached value does not affect it.
        return WindowUtils.isFoldedNotMultiWindow(context) && WindowUtils.isPortrait(context);
    }

    public static final boolean isSmallDisplay(Context context) {
        return WindowUtils.isScreenHeightSmall(context);
    }

    /**
     * The display takes the full height beside the keypad, as in landscape.
     */
    public static final boolean isFullFrame(Context context) {
        return !WindowUtils.isPortrait(context);
    }

    /**
     * A device with more than one display, a fold device.
     */
    public static final boolean isMultiDisplay() {
        // Uncached counterpart of isFoldDevice above.
        return WindowUtils.isFoldDevice();
    }

    /**
     * Unlike the cached getters, this needs a non-null context: getResources is called on it
     * directly, and a null would throw NullPointerException.
     */
    public static final boolean isFlexibleWindow(Context context) {
        return WindowUtils.isFlexibleSuitable(context.getResources().getConfiguration());
    }
}
