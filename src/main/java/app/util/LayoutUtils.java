/*
 * Sizing and hit-testing helpers for the calculator layout. Size checks convert a [width, height]
 * pixel pair to dp through DensityUtils and compare it with fixed thresholds. The pair comes from
 * the caller, or from WindowUtils when it is missing or not positive. lastWindowSize is refreshed
 * by getWindowSize(context, true) and read back by getWindowSizeClass and getScaleProgress. The
 * touch helpers scan a panel's children from last to first, so the child drawn on top wins, and
 * use isPointInView for bounds tests in the panel's coordinates.
 */
package app.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.FrameButton;
import com.oneplus.calculator.R;

public abstract class LayoutUtils {
    /**
     * Process-wide cache that holds {0, 0} until first refreshed; setCachedSize stores the
     * caller's array reference itself.
     */
    public static int[] lastWindowSize = new int[2];

    public static boolean fitsLayoutMode(Context context, int[] windowSize, int layoutMode,
        boolean needTabHeight) {
        boolean needSmall = false;
        // Tablets and a null context never get the small layout.
        if (context == null || WindowUtils.isTabletDevice(context)) {
            return needSmall;
        }
        // A missing, short or non-positive size is replaced by the current window size.
        if (windowSize == null || windowSize.length < 2 || windowSize[0] <= 0 || windowSize[1] <= 0) {
            windowSize = WindowUtils.getWindowSize(context);
        }
        if (windowSize[1] == 0) {
            return needSmall;
        }
        // Small screen needs both conditions: for example 340x290dp qualifies, while 340x320dp
        // does not (it can still pass the height test below).
        boolean isSmallScreen = DensityUtils.pxToDp(context, windowSize[0]) < 350 && DensityUtils.pxToDp(context,
            windowSize[1]) < 300;
        boolean isLandscapeLowHeight;
        // The height is low when it is under 350dp after an inset chosen by layoutMode is
        // subtracted, plus the dimens_30dp offset when needTabHeight is set. Mode 6 subtracts the
        // cutout height.
        if (layoutMode == 6) {
            isLandscapeLowHeight = DensityUtils.pxToDp(context, needTabHeight ?
                (windowSize[1] - WindowUtils.getCutoutHeight()) -
                    context.getResources().getDimensionPixelOffset(R.dimen.dimens_30dp) :
                windowSize[1] - WindowUtils.getCutoutHeight()) < 350;
        } else {
            // Other modes use the raw height, except mode 7 without gesture navigation, which
            // subtracts the dimens_20dp offset.
            if (layoutMode != 7 || WindowUtils.isGestureNavigation(context)) {
                isLandscapeLowHeight = DensityUtils.pxToDp(context, needTabHeight ?
                    windowSize[1] - context.getResources().getDimensionPixelOffset(R.dimen.dimens_30dp) :
                    windowSize[1]) < 350;
            } else {
                isLandscapeLowHeight = DensityUtils.pxToDp(context, needTabHeight ?
                    (windowSize[1] - context.getResources().getDimensionPixelOffset(R.dimen.dimens_20dp)) -
                        context.getResources().getDimensionPixelOffset(R.dimen.dimens_30dp) :
                    windowSize[1] - context.getResources().getDimensionPixelOffset(R.dimen.dimens_20dp)) < 350;

            }
            // Mode 8 always counts as low height, whatever was computed above.
            if (layoutMode == 8) {
                isLandscapeLowHeight = true;
            }
        }
        return isSmallScreen || isLandscapeLowHeight;
    }

    public static View findForegroundButton(ViewGroup tcpPannel) {
        // Returns the topmost enabled, visible COUIButton whose tag equals the foregroundSize
        // string; a child with no tag is compared as an empty string.
        int tcpPannelChildNum = tcpPannel.getChildCount();
        for (int i = tcpPannelChildNum - 1; i >= 0; i--) {
            View v = tcpPannel.getChildAt(i);
            boolean clickable = v.isClickable();
            boolean focusible = v.isFocusable();
            boolean enable = v.isEnabled();
            boolean visible = v.getVisibility() == View.VISIBLE;
            if (v instanceof COUIButton) {
                Object tagObj = v.getTag();
                String tag = "";
                if (tagObj != null) {
                    tag = (String) tagObj;
                }
                String foreground = v.getContext().getString(R.string.foregroundSize);
                if (enable && visible && tag.equals(foreground)) {
                    return v;
                }
            }

        }
        return null;
    }


    public static View findTouchedFrameButton(ViewGroup tcpPannel, MotionEvent event) {
        // Coordinates are truncated to ints and must be in the panel's own space, the same space
        // as each child's getLeft and getTop.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int numChildRen = tcpPannel.getChildCount();
        for (int i = numChildRen - 1; i >= 0; i--) {
            View v = tcpPannel.getChildAt(i);
            boolean bounded = isPointInView(v, x, y);
            boolean clickable = v.isClickable();
            boolean visible = v.getVisibility() == View.VISIBLE;
            // A non-clickable group under the point that holds any disabled COUIButton ends the
            // whole search with null, even if a FrameButton lies beneath it; its inner children
            // are not hit-tested.
            if (v instanceof ViewGroup && !clickable) {
                int subNum = ((ViewGroup) v).getChildCount();
                for (int j = subNum - 1; j >= 0; j--) {
                    View subV = ((ViewGroup) v).getChildAt(j);
                    if (bounded && subV instanceof COUIButton && !subV.isEnabled()) {
                        return null;
                    }
                }
            }
            if (bounded && v instanceof FrameButton && visible) {
                return v;
            }
        }
        return null;
    }

    public static float getPortraitScaleRatio(Context context) {
        return 0.7058824f;
    }

    public static float getLandscapeScaleRatio(Context context) {
        return 0.64705884f;
    }

    public static int getButtonWidth(Context context) {
        // Splits the window width into five columns: the grid padding on both sides and four gaps
        // are subtracted, then the rest is divided by 5. Example: 1080px wide, 40px padding, 20px
        // gap gives (1080 - 80 - 80) / 5 = 184px, with integer division dropping any remainder.
        int leftAndRightPadding = FeatureFlags.getWindowSize(context)[0];
        int leftPadding = View.MeasureSpec.getSize(leftAndRightPadding);
        int gridPadding = context.getResources().getDimensionPixelOffset(R.dimen.grid_padding_h);
        int horizontalSpace = context.getResources().getDimensionPixelOffset(R.dimen.port_science_horizontal_space);
        int grawgridpadding = gridPadding * 2;
        return (leftPadding - grawgridpadding - horizontalSpace * 4) / 5;
    }

    /**
     * get cache window size
     */
    public static int[] getCachedSize() {
        return lastWindowSize;
    }

    /**
     * get cache window size
     */
    public static int[] getWindowSize(Context context, boolean needUpdate) {
        // With needUpdate false this only returns the cache, which is {0, 0} before the first
        // refresh; getScaleProgress checks for that case.
        if (needUpdate) {
            setCachedSize(WindowUtils.getWindowSize(context));
        }
        return getCachedSize();
    }

    public static View findTouchedClickableView(ViewGroup groupdTouchPannel, MotionEvent event) {
        // For a non-clickable group under the point, this returns the group's last visible
        // clickable child without testing that child's own bounds; if there is none, the scan
        // moves on to lower siblings.
        int x = (int) event.getX(), y = (int) event.getY();
        int numChildren = groupdTouchPannel.getChildCount();
        for (int i = numChildren - 1; i >= 0; i--) {
            View tempV = groupdTouchPannel.getChildAt(i);
            boolean inBounds = isPointInView(tempV, x, y);
            boolean visible = tempV.getVisibility() == View.VISIBLE;
            boolean clickable = tempV.isClickable();
            if (tempV instanceof ViewGroup && !clickable) {
                int gnum = ((ViewGroup) tempV).getChildCount();
                for (int j = gnum - 1; j >= 0; j--) {
                    View gv = ((ViewGroup) tempV).getChildAt(j);

                    if (inBounds && gv.getVisibility() == View.VISIBLE && gv.isClickable()) {
                        return gv;
                    }
                }
            } else if (inBounds && visible) {
                if (clickable) {
                    return tempV;
                }
            }
        }
        return null;
    }

    /** Dispatches a copy of the event to the child, shifted into the child's coordinates. */
    public static void dispatchInChildCoords(View child, MotionEvent event) {
        // Working on a copy leaves the caller's event unchanged; recycle hands the copy back to
        // the MotionEvent pool.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.offsetLocation(-child.getLeft(), -child.getTop());
        child.dispatchTouchEvent(copy);
        copy.recycle();
    }

    public static float getHeightScale(Context context) {
        // The content reference loses the navigation bar height in top-offset multi-window without
        // gesture navigation, or the dimens_20dp offset with a gesture bar. The same amount is
        // also stored as statusBarOffset.
        int contentHeightReference = context.getResources().getDimensionPixelOffset(
            R.dimen.oslo_multi_min_port_height);
        int statusBarOffset = 0;
        if (WindowUtils.isTopOffsetMultiWindow(context) && !WindowUtils.isGestureNavigation(
            context)) {
            statusBarOffset = WindowUtils.getNavigationBarHeight(context);
            contentHeightReference -= statusBarOffset;
        } else if (WindowUtils.hasGestureNavigationBar(context)) {
            contentHeightReference -= context.getResources().getDimensionPixelOffset(
                R.dimen.dimens_20dp);
            statusBarOffset = context.getResources().getDimensionPixelOffset(
                R.dimen.dimens_20dp);
        }
        int[] screenSize = WindowUtils.getWindowSize(context);
        if (screenSize != null && screenSize.length == 2) {
            int screenSizeReference = context.getResources().getDimensionPixelOffset(
                R.dimen.oslo_multi_min_screen_height);
            int screenHeight = screenSize[1];
            // On a screen shorter than the reference screen height, the content reference shrinks
            // by the shortfall, but not below the grid minimum.
            if (screenHeight < screenSizeReference) {
                contentHeightReference -= screenSizeReference - screenHeight;
                if (contentHeightReference < context.getResources().getDimensionPixelOffset(
                    R.dimen.oslo_multi_min_screen_height_grid)) {
                    contentHeightReference = context.getResources().getDimensionPixelOffset(
                        R.dimen.oslo_multi_min_screen_height_grid);
                }
            }
        }
        // Vertical room left for the display after the content, insets, tab padding, toolbar and
        // bottom margin.
        int height = screenSize[1] - contentHeightReference - statusBarOffset
            - context.getResources().getDimensionPixelOffset(R.dimen.tab_padding_top)
            - context.getResources().getDimensionPixelOffset(R.dimen.toolbar_height)
            - context.getResources().getDimensionPixelOffset(
            R.dimen.fold_calculator_display_margin_bottom);
        int offset = context.getResources().getDimensionPixelSize(R.dimen.formula_unfold_height)
            + context.getResources().getDimensionPixelSize(R.dimen.result_unfold_textsize_land);
        float factor = 1;
        // The factor is height / offset only when 0 < height < offset, and never below 0.75;
        // otherwise it is 1, including when no room is left. Example: height 60px and offset 100px
        // give 0.6, raised to 0.75; height 90px gives 0.9.
        if (height < offset && height > 0) {
            factor = 1f * height / offset;
            factor = factor < 0.75f ? 0.75f : factor;
        }
        return factor;
    }


    // 区分窗口的比例
    public static int getAspectType(Context context) {
        // Portrait, square or a width-to-height ratio under 1.2 gives 3, a ratio above 1.54 gives
        // 1, and anything between gives 2. Example: 2400x1080 has a ratio of 2.22 and gives 1;
        // 1200x900 has 1.33 and gives 2.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Rect rect =
            windowManager.getCurrentWindowMetrics().getBounds();
        int h = rect.height();
        int w = rect.width();
        if (w <= h) {
            return 3;
        } else {
            float ratio = 1f * w / h;
            if (ratio < 1.2f) {
                return 3;
            } else if (ratio > 1.54f) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    public static boolean isLayoutSplit(Context context) {
        // Split only in a non-portrait layout, on a full-screen phone or on a tablet that passes
        // either split check.
        boolean isFullScreenPhone = WindowUtils.isFullScreenPhone(context);
        boolean padSplit = WindowUtils.isPocketStudioFullScreen(context) || WindowUtils.isPadNineToOneSplit(context);
        boolean isFullScreenTablet = WindowUtils.isTabletDevice(context) && padSplit;
        if ((isFullScreenPhone || isFullScreenTablet) && !WindowUtils.isPortraitLayout(context)) {
            return true;
        }
        return false;
    }

    public static boolean isCompactSize(Context context, int[] windowSize) {
        // Same dp rules as fitsLayoutMode, but with no tablet check, no layout-mode insets and no
        // tab height.
        boolean smallHeight = false;
        boolean smallWidth = false;
        if (windowSize == null || windowSize.length < 2 || windowSize[0] <= 0 || windowSize[1] <= 0) {
            windowSize = WindowUtils.getWindowSize(context);
        }
        if (windowSize[1] == 0) {
            return false;
        }
        if (DensityUtils.pxToDp(context, windowSize[0]) < 350 && DensityUtils.pxToDp(context,
            windowSize[1]) < 300) {
            smallWidth = true;
        }
        if (DensityUtils.pxToDp(context, windowSize[1]) < 350) {
            smallHeight = true;
        }
        return smallWidth || smallHeight;
    }

    /**
     * Whether the point (x, y) lies within the view's translated bounds; for a FrameButton
     * the bounds also take scale and padding into account.
     */
    public static boolean isPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        // FrameButton bounds are built around the view's center so they follow scale and
        // translation, then inset by padding. Example: left 0, right 200, scaleX 0.5, padding 10
        // on each side give center 100, half-width 50, left 60 and right 140.
        if (view instanceof FrameButton) {
            View frame = ((FrameButton) view).getChildAt(0);
            if (frame == null) {
                return false;
            }
            left = (int) (((view.getLeft() + view.getRight()) / 2.0f) + view.getTranslationX()) - (int) (
                (view.getWidth() * view.getScaleX()) / 2) + view.getPaddingStart();
            top =
                (int) (((view.getTop() + view.getBottom()) / 2.0f) + view.getTranslationY()) - (int) (
                    (view.getHeight() * view.getScaleY()) / 2) + view.getPaddingTop();
            right = left + (int) (view.getWidth() * view.getScaleX()) - view.getPaddingEnd()
                - view.getPaddingStart();
            bottom =
                top + (int) (view.getHeight() * view.getScaleY()) - view.getPaddingBottom()
                    - view.getPaddingTop();
            if (y < top || y > bottom || x < left || x > right) {
                return false;
            } else {
                return true;
            }
        }
        // Other views use unscaled bounds shifted by translation; both tests include the edges.
        left = (int) (view.getLeft() + view.getTranslationX());
        top = (int) (view.getTop() + view.getTranslationY());
        right = left + view.getWidth();
        bottom = top + view.getHeight();
        if (y < top || y > bottom || x < left || x > right) {
            return false;
        } else {
            return true;
        }
    }

    public static int getWindowSizeClass(Context context) {
        // Refreshes the cache, then buckets by dp. Width under 600 gives 0, or 3 if height is also
        // under 600; 600 to 839 gives 1; 840 and up gives 2. Example: 400x500dp gives 3, 400x800dp
        // gives 0.
        int[] windowSize = getWindowSize(context, true);
        int width = DensityUtils.pxToDp(context, windowSize[0]);
        int height = DensityUtils.pxToDp(context, windowSize[1]);
        int sizeClass;
        if (width < 600) {
            if (height < 600) {
                sizeClass = 3;
            } else {
                sizeClass = 0;
            }
        } else if (width < 840) {
            sizeClass = 1;
        } else {
            sizeClass = 2;
        }
        return sizeClass;
    }

    public static void setCachedSize(int[] windowSize) {
        lastWindowSize = windowSize;
    }

    public static float getScaleProgress(Context context) {
        // Refreshes only when the cache holds no usable height, as on the first call.
        int[] windowSize = getWindowSize(context, false);
        if (windowSize.length != 2 || windowSize[1] <= 0) {
            windowSize = getWindowSize(context, true);
        }
        int dpHeight = DensityUtils.pxToDp(context, windowSize[1]);
        int fullHeight = 350;
        int minHeight = 260;
        float factor = 0;
        // Linear ramp from 0 at 260dp to 1 at 350dp, clamped outside that range; for example 305dp
        // gives (305 - 260) / 90 = 0.5.
        if (dpHeight - minHeight < 0) {
            factor = 0;
        } else if (fullHeight - dpHeight < 0) {
            factor = 1;
        } else {
            factor = 1f * (dpHeight - minHeight) / (fullHeight - minHeight);
            if (factor < 0) {
                factor = 0;
            } else if (factor > 1) {
                factor = 1;
            }
        }
        return factor;
    }

    /**
     * Whether a [width, height] size is wider than tall.
     */
    public static boolean isLandscape(Context context, int[] size) {
        // A square size counts as not landscape; the context is not read.
        return size[0] > size[1];
    }
}
