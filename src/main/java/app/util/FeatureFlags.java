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
     * INSTANCE holds no state. Every cached value and load flag is static, so all callers share
     * one cache.
     */
    public static final FeatureFlags INSTANCE = new FeatureFlags();

    public static boolean multiWindow;
    /**
     * A true loaded flag means the value still has to be loaded. It starts true so the first call
     * with a context loads, and it is set false right after loading. Every getter below follows
     * this pattern.
     */
    public static boolean loadedMultiWindow = true;

    public static final boolean isMultiWindow(Context context) {
        // A null context never loads. It returns the cached value, which is false before any load
        // has happened.
        if(context == null)
            return multiWindow;
        if(loadedMultiWindow) {
            // The result for the first non-null context after a reset is kept for all later calls,
            // even ones passing a different context.
            multiWindow = WindowUtils.shouldApplyZoomDensity(context);
            loadedMultiWindow = false;
        }
        return multiWindow;
    }

    public static boolean wideScreen;
    public static boolean loadedWideScreen = true;

    public static final boolean isWideScreen(Context context) {
        if(context == null)
            return wideScreen;
        if(loadedWideScreen) {
            wideScreen = WindowUtils.isMaxFoldScreen(context);
            loadedWideScreen = false;
        }
        return wideScreen;
    }

    public static boolean chinaRegion;
    public static boolean loadedChinaRegion = true;

    /**
     * Getters without a Context load through appContext. Their value depends on the context that
     * setContext or resetCache last stored, not on the caller.
     */
    public static final boolean isChinaRegion() {
        if(loadedChinaRegion) {
            chinaRegion = WindowUtils.isTablet(appContext);
            loadedChinaRegion = false;
        }
        return chinaRegion;
    }

    public static boolean accessible;
    public static boolean loadedAccessible = true;

    public static final boolean isAccessible() {
        if(loadedAccessible) {
            accessible = WindowUtils.isLandscapeRotation(appContext);
            loadedAccessible = false;
        }
        return accessible;
    }

    public static boolean smallScreen;

    public static boolean loadedSmallScreen = true;

    public static final boolean isSmallScreen(Context context) {
        if(context == null)
            return smallScreen;
        if(loadedSmallScreen) {
            smallScreen = WindowUtils.isPortraitFullWindow(context);
            loadedSmallScreen = false;
        }
        return smallScreen;
    }

    public static boolean touchPad;
    public static boolean loadedTouchPad = true;

    public static final boolean isTouchPad(Context context) {
        if(context == null)
            return touchPad;
        if(loadedTouchPad) {
            touchPad = WindowUtils.isPocketStudioFullScreen(context);
            loadedTouchPad = false;
        }
        return touchPad;
    }

    public static boolean landscape;
    public static boolean loadedLandscape = true;

    public static final boolean isLandscape(Context context) {
        if(context == null)
            return landscape;
        if(loadedLandscape) {
            landscape = WindowUtils.isPadNineToOneSplit(context);
            loadedLandscape = false;
        }
        return landscape;
    }

    public static boolean hoverEnabled;
    public static boolean loadedHoverEnabled = true;

    public static final boolean isHoverEnabled() {
        if(loadedHoverEnabled) {
            hoverEnabled = WindowUtils.isFoldRemapDisplayDisabled(appContext);
            loadedHoverEnabled = false;
        }
        return hoverEnabled;
    }

    public static boolean folded;
    public static boolean loadedFolded = true;

    public static final boolean isFolded() {
        if(loadedFolded) {
            // WindowUtils.isSpecialOsVersion takes no context, so this value changes only after
            // resetCache.
            folded = WindowUtils.isSpecialOsVersion();
            loadedFolded = false;
        }
        return folded;
    }

    public static boolean floating;
    public static boolean loadedFloating = true;

    public static final boolean isFloating() {
        if(loadedFloating) {
            floating = WindowUtils.isGestureNavigation(appContext);
            loadedFloating = false;
        }
        return floating;
    }

    public static boolean tabletMode;
    public static boolean loadedTabletMode = true;

    public static final boolean isTabletMode() {
        if(loadedTabletMode) {
            tabletMode = WindowUtils.isTabletFullScreen(appContext);
            loadedTabletMode = false;
        }
        return tabletMode;
    }

    public static boolean highRefresh;
    public static boolean loadedHighRefresh = true;

    public static final boolean isHighRefresh(Context context) {
        if(context == null)
            return highRefresh;
        if(loadedHighRefresh) {
            highRefresh = WindowUtils.isFullScreenTall(context);
            loadedHighRefresh = false;
        }
        return highRefresh;
    }

    public static boolean nightMode;
    public static boolean loadedNightMode = true;

    public static final boolean isNightMode(Context context) {
        if(context == null)
            return nightMode;
        if(loadedNightMode) {
            nightMode = WindowUtils.isFoldedNotMultiWindow(context);
            loadedNightMode = false;
        }
        return nightMode;
    }

    public static boolean portraitLocked;
    public static boolean loadedPortraitLocked = true;

    public static final boolean isPortraitLocked() {
        if(loadedPortraitLocked) {
            portraitLocked = WindowUtils.isTabletDevice(appContext);
            loadedPortraitLocked = false;
        }
        return portraitLocked;
    }

    public static boolean foldable;
    public static boolean loadedFoldable = true;

    public static final boolean isFoldable(Context context) {
        if(context == null)
            return foldable;
        if(loadedFoldable) {
            foldable = WindowUtils.isMediumOrLargeClass(context);
            loadedFoldable = false;
        }

        return foldable;
    }

    /**
     * Unlike the other getters, a null context gives false here rather than a cached value.
     * Evaluation short-circuits, so isTouchPad and isFoldable load only when the earlier checks
     * are false.
     */
    public static final boolean isCompact(Context context) {
        if(context == null)
            return false;
        return isSmallScreen(context) || isTouchPad(context) || isFoldable(context);
    }

    /**
     * This value is not cached; it is read again on every call.
     */
    public static final boolean isInternalBuild() {
        return FeatureFlags2.hasLightOsFlag();
    }

    public static boolean padLayout;
    public static boolean loadedPadLayout = true;

    public static final boolean isPadLayout(Context context) {
        if(context == null)
            return padLayout;
        if(loadedPadLayout) {
            padLayout = WindowUtils.isFullScreenPhone(context);
            loadedPadLayout = false;
        }
        return padLayout;
    }

    public static boolean hasCachedValue = true;
    public static boolean rtl;
    public static boolean loadedRtl = true;

    public static final boolean isRtl(Context context) {
        if(context == null) return rtl;
        if(loadedRtl) {
            rtl = WindowUtils.isPortraitLayout(context);
            loadedRtl = false;
        }
        return rtl;
    }

    public static boolean largeScreen;
    public static boolean loadedLargeScreen = true;

    public static final boolean isLargeScreen(Context ctx) {
        if(ctx == null) return largeScreen;
        if(loadedLargeScreen) {
            largeScreen = WindowUtils.isFoldedInMultiWindow(ctx);
            loadedLargeScreen = false;
        }
        return largeScreen;
    }

    public static boolean darkMode;
    public static boolean loadedDarkMode = true;

    public static final boolean isDarkMode() {
        if(loadedDarkMode) {
            darkMode = WindowUtils.isFoldDevice();
            loadedDarkMode = false;
        }
        return darkMode;
    }

    public static boolean splitScreen;
    public static boolean loadedSplitScreen = true;

    public static final boolean isSplitScreen() {
        if(loadedSplitScreen) {
            splitScreen = WindowUtils.hasGestureNavigationBar(appContext);
            loadedSplitScreen = false;
        }
        return splitScreen;
    }

    public static boolean keyboardShown;
    public static boolean loadedKeyboardShown = true;

    public static final boolean isKeyboardShown(Context context) {
        if(context == null)
            return keyboardShown;
        if(loadedKeyboardShown) {
            keyboardShown = WindowUtils.isTopOffsetMultiWindow(context);
            loadedKeyboardShown = false;
        }
        return keyboardShown;
    }

    /**
     * Before the first load, a null-context call gets this one-element zero array. The cached
     * array is returned itself, so a caller writing into it changes what later calls see.
     */
    public static int[] paddings = new int[1];
    public static boolean loadedPaddings = true;

    public static final int[] getPaddings(Context context) {
        if(context == null)
            return paddings;
        if(loadedPaddings) {
            paddings = WindowUtils.getWindowSize(context);
            loadedPaddings = false;
        }
        return paddings;
    }

    public static int screenWidth = 0;
    public static boolean loadedScreenWidth = true;

    public static final int getScreenWidth(Context context) {
        if(context == null)
            return screenWidth;
        if(loadedScreenWidth) {
            screenWidth = WindowUtils.getWindowSizeClass(context);
            loadedScreenWidth = false;
        }
        return screenWidth;
    }

    /**
     * Same placeholder rule as paddings: a one-element zero array until getCardSizeRatios has been
     * loaded once.
     */
    public static double[] fontSizes = new double[1];
    public static boolean loadedFontSizes = true;

    public static final double[] getFontSizes(Context context) {
        if(context == null)
            return fontSizes;
        if(loadedFontSizes) {
            fontSizes = WindowUtils.getCardSizeRatios(context);
            loadedFontSizes = false;
        }
        return fontSizes;
    }

    public static int columnCount = 0;
    public static boolean loadedColumnCount = true;

    public static final int getColumnCount(Context context) {
        if(context == null)
            return columnCount;
        if(loadedColumnCount) {
            columnCount = WindowUtils.getWindowHeight(context);
            loadedColumnCount = false;
        }
        return columnCount;
    }

    public static int orientation = 0;
    public static boolean loadedOrientation = true;

    public static final int getOrientation(Context context) {
        if(context == null)
            return orientation;
        if(loadedOrientation) {
            orientation = LayoutUtils.getButtonWidth(context);
            loadedOrientation = false;
        }
        return orientation;
    }

    public static int rotation = 0;
    public static boolean loadedRotation = true;

    public static final int getRotation() {
        if(loadedRotation) {
            rotation = WindowUtils.getStatusBarHeight(appContext);
            loadedRotation = false;
        }
        return rotation;
    }

    public static int cardStyle = 0;
    public static boolean loadedCardStyle = true;

    public static final int getCardStyle(Context context) {
        if(context == null) return cardStyle;
        if(loadedCardStyle) {
            cardStyle = LayoutUtils.getAspectType(context);
            loadedCardStyle = false;
        }
        return cardStyle;
    }

    public static int layoutMode = 0;
    public static boolean loadedLayoutMode = true;

    public static final int getLayoutMode() {
        if(loadedLayoutMode) {
            layoutMode = WindowUtils.getZoomBarOffset(appContext);
            loadedLayoutMode = false;
        }
        return layoutMode;
    }

    public static int displayWidthDp = 0;
    public static boolean loadedDisplayWidthDp = true;

    public static final int getDisplayWidthDp(Context context) {
        if(context == null) return displayWidthDp;
        if(loadedDisplayWidthDp) {
            displayWidthDp = WindowUtils.getWindowLayoutType(context);
            loadedDisplayWidthDp = false;
        }
        return displayWidthDp;
    }

    public static int screenHeight = 0;
    public static boolean loadedScreenHeight = true;

    public static final int getScreenHeight() {
        if(loadedScreenHeight) {
            screenHeight = WindowUtils.getDeviceFoldState(appContext);
            loadedScreenHeight = false;
        }
        return screenHeight;
    }

    public static int densityLevel = 0;
    public static boolean loadedDensityLevel = true;

    public static final int getDensityLevel() {
        if(loadedDensityLevel) {
            densityLevel = WindowUtils.getNavigationBarHeight(appContext);
            loadedDensityLevel = false;
        }
        return densityLevel;
    }

    /**
     * Set once when the class initialises, then replaced only by setContext or resetCache.
     */
    public static Context appContext;

    static {
        appContext = CalculatorApplication.getStoredAppContext();
    }

    /**
     * A null context falls back to the stored application context again instead of leaving
     * appContext null.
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
        // No value is reloaded here. Each value reloads lazily on its next getter call, using
        // whichever appContext is current at that point.
        setContext(context);
        // Every loaded flag must be listed here. A getter whose flag is left out keeps its first
        // value until the process ends.
        loadedMultiWindow  = true;
        loadedWideScreen = true;
        loadedChinaRegion = true;
        loadedAccessible = true;
        loadedSmallScreen = true;
        loadedTouchPad = true;
        loadedLandscape = true;
        loadedHoverEnabled = true;
        loadedFolded = true;
        loadedFloating = true;
        loadedTabletMode = true;
        loadedHighRefresh = true;
        loadedNightMode = true;
        loadedPortraitLocked = true;
        loadedPadLayout = true;
        loadedFoldable = true;
        hasCachedValue = true;
        loadedRtl = true;
        loadedLargeScreen = true;
        loadedDarkMode = true;
        loadedSplitScreen = true;
        loadedKeyboardShown = true;
        loadedScreenWidth = true;
        loadedDensityLevel = true;
        loadedRotation = true;
        loadedScreenHeight = true;
        loadedColumnCount = true;
        loadedLayoutMode = true;
        loadedDisplayWidthDp = true;
        loadedFontSizes = true;
        loadedPaddings = true;
        loadedCardStyle = true;
        loadedOrientation = true;
    }

    // The calculator screen's window-shape queries. These are read again on every call.

    /**
     * A folded fold device in portrait, outside multi-window.
     */
    public static final boolean isFoldedPort(Context context) {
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
        return WindowUtils.isFoldDevice();
    }

    public static final boolean isFlexibleWindow(Context context) {
        return WindowUtils.isFlexibleSuitable(context.getResources().getConfiguration());
    }
}
