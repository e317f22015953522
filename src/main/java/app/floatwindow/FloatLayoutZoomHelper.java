/*
 * Keeps the geometry of a resizable floating window: it reads margin, background and screen sizes,
 * derives a minimum content size (the background) and a maximum one (screen less margins and
 * insets), and clamps both requested window sizes and a drag-resize rectangle between them.
 * initDimensions must run first, since every clamp and zoom method reads the fields it fills.
 * setLayoutParams must come before updateZoomRect or updatePosition, which read the window's x and
 * y. During a resize drag, updatePosition and updateZoomRect rebuild the zoom rectangle from the
 * view's screen position, while updateOrientation recomputes the limits and asks the FloatLayout
 * to resize.
 */
package app.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.oneplus.calculator.R;

import app.util.LogUtils;
import app.util.PreferenceUtils;
import app.util.WindowUtils;

/*
 ** Description: For update FloatLayout ZoomRect
 */
public class FloatLayoutZoomHelper {
    public Context context;
    public FloatLayout floatView;
    /**
     * Minimum content width; clampWidth and clampZoomRect never let a size fall below it unless
     * maxWidth is smaller.
     */
    public float backgroundWidth;
    /**
     * Minimum content height for the current orientation, copied from the portrait or landscape
     * value, and in updateOrientation possibly shrunk to fit a narrow screen.
     */
    public float backgroundHeight;
    public int backgroundHeightPortrait;   //float window height in portrait
    public int backgroundHeightLandscape;  //float window height in landscape

    public float screenWidth;
    public float screenHeight;

    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;

    /**
     * Upper bounds for content size, set per orientation; in portrait updatePosition lowers
     * maxHeight as the window moves down.
     */
    public float maxWidth;
    public float maxHeight;

    public WindowManager.LayoutParams layoutParams;
    public boolean landscape = false;
    /**
     * Navigation bar height, subtracted from the usable height and added to the landscape x limit
     * in updatePosition.
     */
    public int bottomInset;
    /**
     * Starts as the status bar height; landscape sets it to 0 or the view's screen y, and portrait
     * moves set it from the window's y.
     */
    public int topInset;
    public int statusBarHeight;
    /**
     * Zoom rectangle in screen pixels for the content area inside the margins, rewritten on each
     * updateZoomRect.
     */
    public float zoomLeft = 0, zoomTop = 0, zoomRight = 0, zoomBottom = 0;
    /**
     * getZoomBounds refills and returns this same array, so a caller that keeps it sees later
     * values.
     */
    public float[] zoomBounds = new float[] {0, 0, 0, 0};

    public FloatLayoutZoomHelper(Context context, FloatLayout zoomView) {
        this.floatView = zoomView;
        this.context = context;
    }

    /**
     * Clamps the content height first, then adds both vertical margins; with 30 px margins and an
     * in-range 800, the result is 860.
     */
    public int toWindowHeight(int height) {
        return clampHeight(height) + marginTop + marginBottom;
    }

    public int toWindowWidth(int width) {
        return clampWidth(width) + marginLeft + marginRight;
    }

    /**
     * Get available width for Window resize
     * @return =  screenWidth -  backgroundWidth  - marginLeft - marginRight
     */
    public float getAvailableWidth() {
        // Tablets and full-window portrait reserve a fixed dimens_48dp strip on the right instead
        // of the right margin.
        if (WindowUtils.isTabletDevice(context) || WindowUtils.isPortraitFullWindow(context)) {
            return screenWidth - backgroundWidth - marginLeft
                    - context.getResources().getDimensionPixelSize(R.dimen.dimens_48dp);
        }
        return screenWidth - backgroundWidth - marginLeft - marginRight;
    }

    public float getCenterOffsetY() {
        // Spare height after background and margins; with screen 2400, background 1000 and 30 px
        // margins, spareH is 1340, so the offset is 670 minus the status bar height.
        float spareH = screenHeight - backgroundHeight - marginTop - marginBottom;
        if (WindowUtils.isTabletDevice(context) || WindowUtils.isPortraitFullWindow(context)) {
            return spareH / 2 - WindowUtils.getStatusBarHeight(context);
        }
        // Other devices get no vertical centering offset.
        return 0;
    }

    /** Minus vertical Margin */
    public int minusVerticalMargin(int heightOrWidth) {
        return heightOrWidth - marginTop - marginBottom;
    }

    /** Minus Horizontal Margin */
    public int minusHorizontalMargin(int heightOrWidth) {
        return heightOrWidth - marginLeft - marginRight;
    }

    public float getBackgroundHeight() {
        return backgroundHeight;
    }

    public float getBackgroundWidth() {
        return backgroundWidth;
    }

    public float[] getZoomBounds() {
        zoomBounds[0] = zoomLeft;
        zoomBounds[1] = zoomTop;
        zoomBounds[2] = zoomRight;
        zoomBounds[3] = zoomBottom;
        return zoomBounds;
    }

    public int getZoomHeight() {
        // The float difference is truncated toward zero to give whole pixels.
        return (int) (zoomBottom - zoomTop);
    }

    public int getZoomWidth() {
        return (int) (zoomRight - zoomLeft);
    }

    /**
     * Returns with every field unchanged when context or view is null, so later clamps would see
     * zero limits.
     */
    public void initDimensions() {
        if (context == null || floatView == null) {
            return;
        }
        // margins
        marginLeft = context.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);
        marginRight = context.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);
        marginTop = context.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);
        marginBottom = context.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);

        // window background
        backgroundWidth = context.getResources().getDimensionPixelSize(R.dimen.float_window_background_width);

        backgroundHeightPortrait = context.getResources().getDimensionPixelSize(R.dimen.float_window_background_height);
        backgroundHeightLandscape = context.getResources().getDimensionPixelSize(R.dimen.float_window_background_height_horizontal);
        // get status bar height, navigation bar height.
        statusBarHeight = WindowUtils.getStatusBarHeight(context);
        bottomInset = WindowUtils.getNavigationBarHeight(context);
        topInset = statusBarHeight;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        // get content window's orientation
        int currentOrientation = config.orientation;
        // note get display rotation

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        // Landscape needs both a landscape configuration and a 90 or 270 degree display rotation;
        // any other combination takes the portrait branch.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation != Surface.ROTATION_0
                && rotation != Surface.ROTATION_180) { //horizontal
            screenWidth = WindowUtils.getScreenWidth(context);
            screenHeight = displayMetrics.heightPixels;
            landscape = true;
            backgroundHeight = backgroundHeightLandscape;
            maxWidth = screenWidth - marginLeft - marginRight;
            if (WindowUtils.isTabletDevice(context) && WindowUtils.isModernOs()) {
                // On modern-OS tablets the height comes from the maximum window bounds rather than
                // displayMetrics, and the status and navigation bar heights are removed from the
                // limit.
                screenHeight = getWindowBounds().height();
                maxHeight = screenHeight - marginBottom - marginBottom - topInset - bottomInset;
            } else {
                // A plain landscape phone gets maxHeight equal to the background height, matching
                // clampHeight, which pins its height there.
                maxHeight = WindowUtils.isPortraitFullWindow(context)
                        ? screenHeight - marginTop - marginBottom : backgroundHeight;
            }
        } else { // vertical
            screenWidth = displayMetrics.widthPixels;
            screenHeight = WindowUtils.getScreenHeight(context);
            landscape = false;
            backgroundHeight = backgroundHeightPortrait;
            maxWidth = screenWidth - marginLeft - marginRight;
            // Portrait height limit removes the margins, the status bar and the navigation bar.
            maxHeight = screenHeight - marginTop - marginBottom - topInset - bottomInset;
            if (WindowUtils.isTabletDevice(context) && WindowUtils.isModernOs()) {
                screenWidth = getWindowBounds().width();
            }
        }

        // read last size from sharedPreferences, then set the window size.
        int lw = PreferenceUtils.getIntPreference("float_window_sp", "last_width", (int) backgroundWidth);
        int lh = PreferenceUtils.getIntPreference("float_window_sp", "last_height", (int) backgroundHeight);
        floatView.resizeWindow(clampWidth(lw), clampHeight(lh), false);
    }

    public final Rect getWindowBounds() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Bounds of the largest window the display allows, independent of this window's current
        // size.
        WindowMetrics metrics = windowManager.getMaximumWindowMetrics();
        return metrics.getBounds();
    }

    /** clamp window height by backgroundHeight and maxHeight; a plain landscape window keeps backgroundHeight. */
    public final int clampHeight(int newHeight) {
        // Checks the minimum before the maximum: with background 600 and max 1500, 400 gives 600,
        // 2000 gives 1500 and 900 stays. A plain landscape phone always gets 600, and if max were
        // below the background, small values would still return the background.
        if (newHeight < backgroundHeight
                || (!WindowUtils.isPortraitFullWindow(context) && !WindowUtils.isTabletDevice(context) && landscape)) {
            return (int) backgroundHeight;
        }
        if (newHeight > maxHeight) {
            return (int) maxHeight;
        }
        return newHeight;
    }

    /** clamp window width by backgroundWidth and maxWidth. */
    public final int clampWidth(int newWidth) {
        // Raises to the minimum and then still applies the maximum, so when maxWidth is below
        // backgroundWidth the result is maxWidth; with limits 500 and 1000, 300 gives 500 and 1200
        // gives 1000.
        if (newWidth < backgroundWidth) {
            newWidth = (int) backgroundWidth;
        }
        if (newWidth > maxWidth) {
            return (int) maxWidth;
        }
        return newWidth;
    }

    public void setLayoutParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * Width fixes the right edge and moves the left; height fixes the top and moves the bottom.
     * Maximum checks run after minimum checks, so the maximum wins if they conflict.
     */
    public void clampZoomRect() {
        if (zoomRight - zoomLeft < backgroundWidth) {
            // clamp zoombar width
            zoomLeft = zoomRight - backgroundWidth;
        }
        if ((zoomBottom - zoomTop) < backgroundHeight) {
            // clamp zoombar height
            zoomBottom = zoomTop + backgroundHeight;
        }
        if ((zoomRight - zoomLeft) > maxWidth) {
            zoomLeft = zoomRight - maxWidth;
        }

        if ((zoomBottom - zoomTop) > maxHeight) {
            zoomBottom = zoomTop + maxHeight;
        }
    }

    public void updateZoomRect(int[] xyOnScreen, float moveX, float moveY) {
        // Landscape takes x from the layout params and y from the screen position less topInset;
        // portrait does the reverse. moveX shifts only the left edge and moveY only the bottom
        // edge, and margins inset all four sides.
        if (landscape) {
            zoomLeft = layoutParams.x + moveX + marginLeft;
            zoomTop = xyOnScreen[1] - topInset + marginTop;
            zoomRight = layoutParams.x + floatView.getWidth() - marginRight;
            zoomBottom = xyOnScreen[1] - topInset + moveY + floatView.getHeight() - marginTop;
        } else {
            zoomLeft = xyOnScreen[0] + moveX + marginLeft;
            zoomTop = layoutParams.y + marginTop;
            zoomRight = xyOnScreen[0] + floatView.getWidth() - marginRight;
            zoomBottom = layoutParams.y + moveY + floatView.getHeight() - marginTop;
        }
        // Clamping keeps the dragged rectangle within the minimum and maximum sizes.
        clampZoomRect();
    }

    public void updateOrientation(boolean landscape) {
        LogUtils.verbose("FloatLayoutZoomHelper", "updateOrientation: " + landscape);
        // set screenWidth, screenHeight according to current orientation.
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        screenWidth = (landscape) ? WindowUtils.getScreenWidth(context) : displayMetrics.widthPixels;
        screenHeight = landscape ? displayMetrics.heightPixels : WindowUtils.getScreenHeight(context);
        this.landscape = landscape;
        if (landscape) { // horizontal
            // Landscape uses no top inset, so the window may reach the top edge.
            topInset = 0;
            backgroundHeight = WindowUtils.isPortraitFullWindow(context)
                    ? backgroundHeightPortrait : backgroundHeightLandscape;
            maxWidth = screenWidth - marginLeft - marginRight;
            // If the screen is narrower than the background less its margins, the minimum height
            // drops to the screen width less margins; a width of 900 with 30 px margins gives 840.
            if (screenWidth < backgroundHeight - marginTop - marginBottom) {
                backgroundHeight = screenWidth - marginBottom - marginTop;
            }
            // Tablets and full-window portrait may grow to the screen height less margins and
            // status bar, and restore the saved size.
            if (WindowUtils.isTabletDevice(context) || WindowUtils.isPortraitFullWindow(context)) {
                maxHeight = screenHeight - marginBottom - marginTop - statusBarHeight;
                int lw = PreferenceUtils.getIntPreference(
                        "float_window_sp", "last_width", (int) backgroundWidth);
                int lh = PreferenceUtils.getIntPreference(
                        "float_window_sp", "last_height", (int) backgroundHeight);
                floatView.resizeWindow(clampWidth(lw), clampHeight(lh), true);
            } else {
                // if background not show in full screen, we can't resize it.
                maxHeight = WindowUtils.isPortraitFullWindow(context)
                        ? (screenWidth - marginLeft - marginRight) : backgroundHeight;
                // Phones not in full-window mode keep their current width, clamped and reduced by
                // both horizontal margins, at a fixed background height.
                floatView.resizeWindow(clampWidth(floatView.getWidth()) - marginLeft - marginRight,
                        (int) backgroundHeight, true);
            }
        } else { // vertical
            // Portrait restores the status bar as the top inset before maxHeight uses it.
            topInset = statusBarHeight;
            backgroundHeight = backgroundHeightPortrait;
            maxWidth = screenWidth - marginLeft - marginRight;
            maxHeight = screenHeight - marginTop - marginRight - topInset;
            if (WindowUtils.isTabletDevice(context) || WindowUtils.isPortraitFullWindow(context)) {
                int lw = PreferenceUtils.getIntPreference("float_window_sp", "last_width",
                        (int) backgroundWidth);
                int lh = PreferenceUtils.getIntPreference("float_window_sp", "last_height",
                        (int) backgroundHeight);
                floatView.resizeWindow(clampWidth(lw), clampHeight(lh), true);
            } else {
                // Phones not in full-window mode keep the view's current width, clamped and
                // reduced by two margins, at the portrait background height.
                floatView.resizeWindow(clampWidth(floatView.getWidth()) - marginTop - marginBottom,
                        (int) backgroundHeight, true);
            }
        }
    }

    /**
     * Update two params topInset and Zoom bounds when move float window.
     *
     */
    public void updatePosition(int[] temp, int[] xyOnScreen) {
        // Landscape keeps x between 0 and the screen width minus the view width plus bottomInset.
        // Portrait keeps y at or above 0, pulls it back when it passes temp[1], and takes topInset
        // as temp[1] minus y.
        if (landscape) {
            topInset = xyOnScreen[1];
            if (layoutParams.x < 0) {
                layoutParams.x = 0;
            }
            if (layoutParams.x > screenWidth - floatView.getWidth() + bottomInset) {
                layoutParams.x = (int) screenWidth - floatView.getWidth() + bottomInset;
            }
        } else {
            if (layoutParams.y < 0) {
                layoutParams.y = 0;
            }
            if (layoutParams.y > temp[1]) {
                layoutParams.y = temp[1] - bottomInset + marginBottom;
            }
            topInset = temp[1] - layoutParams.y;
        }
        // The zoom rectangle is rebuilt from temp with no drag offsets.
        updateZoomRect(temp, 0, 0);

        if (!landscape) {
            // With screen 2400, 30 px margins, topInset 500 and bottomInset 100, portrait
            // maxHeight becomes 1740, so a lower window can grow less.
            maxHeight = screenHeight - marginBottom - topInset - marginTop - bottomInset;
        }
    }
}
