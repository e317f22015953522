/*
 * Backs a list of function tiles, each built from a FunctionItem (key, title, icon resource) and
 * shown through a recycled ViewHolder. getView binds the item's data, then calls
 * initFunctionListView to size the tile background, icon and text. The sizing depends on the
 * window size class, the window layout type and multi-window state; applyMultiWindowLayout handles
 * the short multi-window case. A tap passes the item key to either the inline currency branch,
 * openActivity or selectFunction, which start the matching activity. unfoldHeight and
 * forceOrientation are only read during binding and on click, so their setters affect later binds
 * and clicks.
 */
package app.fenteto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calculator2.activity.BaseConvertActivity;
import com.android.calculator2.activity.ExchangeRateActivity;
import com.android.calculator2.activity.unit.AreaConvertActivity;
import com.android.calculator2.activity.unit.LengthConvertActivity;
import com.android.calculator2.activity.unit.PowerConvertActivity;
import com.android.calculator2.activity.unit.PressureConvertActivity;
import com.android.calculator2.activity.unit.SpeedConvertActivity;
import com.android.calculator2.activity.unit.TemperatureConvertActivity;
import com.android.calculator2.activity.unit.VolumeConvertActivity;
import com.android.calculator2.activity.unit.WeightConvertActivity;
import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity;
import com.oneplus.calculator.R;

import app.util.DensityUtils;
import app.util.FeatureFlags;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.StatisticsUtils;
import app.util.WindowUtils;

import app.widget.ViewClickListener;

import java.util.List;

public class FenteToListAdapter extends BaseAdapter {
    private static final String TAG = "FenteToListAdapter";
    /**
     * Raw list whose elements getView casts to FunctionItem; a null list makes getCount return 0.
     */
    public List items;
    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Tile height in pixels. The first two sizing branches use it only when positive and otherwise
     * fall back to a dimension resource. The last two branches apply it as is, so a value of 0
     * there gives zero-height tiles.
     */
    public int unfoldHeight;
    /**
     * Sent as an intent extra when launching on full-screen phones; it stays 0 until
     * setForceOrientation is called.
     */
    public int forceOrientation;
    /**
     * Upper bound for the computed tile height in applyMultiWindowLayout; the constructor picks it
     * from one of two dimension sets.
     */
    public int itemBgHeight;
    public int itemBgWidth;
    /**
     * Quarter-widths and quarter-heights below these begin values make applyMultiWindowLayout
     * shrink the icon and text proportionally.
     */
    public int scaleWidthBegin;
    public int scaleHeightBegin;

    public FenteToListAdapter(Activity context, List function) {
        forceOrientation = 0;
        items = function;
        activity = context;
        this.inflater = LayoutInflater.from(context);
        // Full-screen phones read their tile background size from a separate pair of dimension
        // resources.
        if (WindowUtils.isFullScreenPhone(activity)) {
            this.itemBgHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.oslo_choose_function_list_item_bg_height);
            this.itemBgWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.oslo_choose_function_list_item_bg_width);
        } else {
            this.itemBgHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.choose_function_list_item_bg_height);
            this.itemBgWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.choose_function_list_item_bg_width);
        }
        this.scaleWidthBegin = this.activity.getResources().getDimensionPixelSize(R.dimen.function_scale_width_begin);
        this.scaleHeightBegin = this.activity.getResources().getDimensionPixelSize(R.dimen.function_scale_height_begin);
    }

    /**
     * 是否需要检测文字大小的规则（检测是否通过systemFeature的setting来进行检测）
     */
    public static boolean needsReducedTextSize(Context context) {
        return hasReducedTextSizeFeature(context);
    }

    // 是否是Realme品牌
    public static boolean isRealme() {
        // equalsIgnoreCase returns false for a null brand, so a device without a brand string is
        // never matched.
        String brand = Build.BRAND;
        return "realme".equalsIgnoreCase(brand);
    }

    // reduce text size
    public static boolean hasReducedTextSizeFeature(Context context) {
        // A missing context or package manager reports the feature as absent rather than throwing.
        if (context == null || context.getPackageManager() == null) {
            return false;
        }

        return context.getPackageManager().hasSystemFeature("com.coloros.calculator2.reduce_default_text_size");
    }

    public final void initFunctionListView(ViewHolder viewHolder) {
        // Both casts require the background and icon to sit in a LinearLayout. The params objects
        // are changed in place and set back on the views at the end.
        LinearLayout.LayoutParams bgLayoutParams = (LinearLayout.LayoutParams) viewHolder.background.getLayoutParams();
        LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) viewHolder.icon.getLayoutParams();
        int screenMode = LayoutUtils.getWindowSizeClass(activity);
        LogUtils.debug(TAG, "initFunctionListView screenMode = " + screenMode);
        // 600dp converted to pixels; it is compared with the window height only in the third
        // branch.
        int threshold = DensityUtils.dpToPx(this.activity, 600f);
        int layoutType = WindowUtils.getWindowLayoutType(activity);
        // Layout types 5 and 0 count as landscape for the padding and branch choices below.
        boolean isLandScape = (layoutType == 5 || layoutType == 0);
        boolean isMultiWindow = FeatureFlags.shouldApplyZoomDensity(activity);
        int cardStyle = FeatureFlags.getAspectType(activity);
        // Branches are tried in order and the first match wins. Zoom density with any card style
        // other than 3 takes this branch before the size class is checked.
        if (isMultiWindow && cardStyle != 3) {
            bgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (unfoldHeight > 0) {
                bgLayoutParams.height = unfoldHeight;
            } else {
                bgLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.choose_function_listitem_unfold_bg_height);
            }
            iconLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.dimens_30dp);
            iconLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.dimens_30dp);
            int textSize = DensityUtils.scaleTextSize(activity, activity.getResources().getDimensionPixelSize(R.dimen.function_text_size));
            // Font scale is capped at 1.15, so a system fontScale of 1.3 yields 1.15 × textSize,
            // applied in dip units.
            float adjustedScale = Math.min(activity.getResources().getConfiguration().fontScale, 1.15f);
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (adjustedScale * textSize));
        } else if (((screenMode == 2 || screenMode == 1) || isLandScape) && layoutType != 8) {
            bgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (unfoldHeight > 0) {
                bgLayoutParams.height = unfoldHeight;
            } else {
                bgLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.choose_function_listitem_unfold_bg_height);
            }
            // The horizontal 12dp text padding is applied only outside landscape.
            if (!isLandScape) {
                int padding = activity.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);
                viewHolder.name.setPadding(padding, 0, padding, 0);
            }
            // On tablets a tile shorter than 80dp places the icon and text side by side, both
            // centered vertically, with an 8dp gap before the text.
            if (WindowUtils.isTablet(activity) && bgLayoutParams.height < activity.getResources().getDimensionPixelSize(R.dimen.dimens_80dp)) {
                viewHolder.background.setOrientation(LinearLayout.HORIZONTAL);
                iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) viewHolder.name.getLayoutParams();
                textParams.gravity = Gravity.CENTER_VERTICAL;
                textParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.dimens_8dp), 0, 0, 0);
                viewHolder.name.setLayoutParams(textParams);
            }
            // Reaching this branch with zoom density on means the card style is 3, because every
            // other style took the first branch.
            if (isMultiWindow && screenMode == 3) {
                int textSize = DensityUtils.scaleTextSize(activity, activity.getResources().getDimensionPixelSize(R.dimen.function_text_size));
                float adjustedScale = Math.min(activity.getResources().getConfiguration().fontScale, 1.15f);
                viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (adjustedScale * textSize));
            }
        } else if ((activity.isInMultiWindowMode() && WindowUtils.getWindowHeight(activity) < threshold)) {
            applyMultiWindowLayout(viewHolder, bgLayoutParams, iconLayoutParams);
        } else if (isMultiWindow) {
            bgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bgLayoutParams.height = unfoldHeight;
            viewHolder.layout.setPadding(0, 0, 0, 0);
        } else {
            bgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bgLayoutParams.height = unfoldHeight;
            viewHolder.layout.setPadding(0, 0, 0, 0);
        }
        // Setting the params again makes the views request a new layout with the changed sizes.
        viewHolder.icon.setLayoutParams(iconLayoutParams);
        viewHolder.background.setLayoutParams(bgLayoutParams);
    }

    public final int adjustForStatusBar(int height) {
        // The height is reduced only in portrait with button navigation; every other case returns
        // it unchanged.
        boolean shouldAdjust = WindowUtils.isPortraitLayout(activity)
                && (!WindowUtils.isGestureNavigation(activity));
        if (!shouldAdjust) {
            return height;
        }

        WindowMetrics windowMetrics = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getCurrentWindowMetrics();
        // The navigation bar height is subtracted only when the window starts below the screen
        // top. For example, height 1000, bar 96 and bounds top 40 gives 904, while top 0 returns
        // 1000.
        return (windowMetrics != null && windowMetrics.getBounds().top > 0)
                ? height - WindowUtils.getNavigationBarHeight(activity) : height;
    }

    @Override
    public int getCount() {
        if (items != null && items.size() >= 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int id) {
        // Returns null for a position at or past the end of the list instead of throwing.
        if (items != null && items.size() >= 0 && id < items.size()) {
            return items.get(id);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the item id, so ids are not stable when the list changes.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and reused through the ViewHolder stored in the view's tag.
        if (convertView == null) {
            // With a null parent, the root's layout attributes from XML are not applied to the
            // inflated view.
            convertView = inflater.inflate(R.layout.choose_function_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Throws ClassCastException if the list holds anything other than FunctionItem.
        FunctionItem item = (FunctionItem) items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.layout.setContentDescription(item.getTitle());
        holder.layout.setHapticFeedbackEnabled(false);
        holder.name.setText(item.getTitle());
        // Sizing runs on every bind, so recycled rows pick up the current unfoldHeight and window
        // state.
        initFunctionListView(holder);
        final String key = item.getKey();
        holder.layout.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The currency branch has its own try/catch. It logs the rate statistic before
                // starting the activity, and a failed start is only logged.
                if ("currency_info".equals(key)) {
                    try {
                        Intent intent = new Intent(activity, ExchangeRateActivity.class);
                        intent.putExtra("isFromBreeno", false);
                        if (WindowUtils.isFullScreenPhone(activity)) {
                            intent.putExtra("oslo_force_orientation", forceOrientation);
                        }
                        StatisticsUtils.logRateFunction(activity, 1);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "Exception:" + e.getMessage());
                    }
                } else if ("unit_base".equals(key)) {
                    StatisticsUtils.logBaseFunction(activity, 1);
                    openActivity(BaseConvertActivity.class);
                } else {
                    // Remaining keys go to selectFunction, where an unmatched key does nothing.
                    selectFunction(key);
                }
            }
        });
        holder.layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and up events both request feedback. Returning false lets the event
                // continue to the click listener.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        || (event.getAction() == MotionEvent.ACTION_UP)) {
                    v.performHapticFeedback(302);
                }
                return false;
            }
        });
        return convertView;
    }

    public final void applyMultiWindowLayout(ViewHolder viewHolder, LinearLayout.LayoutParams bgLayoutParams, LinearLayout.LayoutParams iconLayoutParams) {
        // Computes a tile height of a quarter of the usable window height left after window chrome
        // is subtracted, and a scale factor for the icon and text.
        int[] windowSize = LayoutUtils.getWindowSize(activity, true);
        int layoutType = WindowUtils.getWindowLayoutType(activity);
        // Reserved height is the tab top padding plus the status bar plus twice the unfold
        // spacing.
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.tab_padding_top)
                + WindowUtils.getStatusBarHeight(activity)
                + 2 * activity.getResources().getDimensionPixelOffset(R.dimen.choose_unfold_function_space);
        int usableHeight = windowSize[1] - padding;
        // Usable width is the window width minus the start/end margin on both sides.
        int usableWidth = windowSize[0] - 2 * activity.getResources().getDimensionPixelOffset(R.dimen.more_function_start_end_margin);
        // Only the first matching navigation case applies. A gesture bar with type 8 or 7
        // subtracts 28dp and other gesture navigation subtracts 16dp. Type 8 with buttons trims
        // the width and the bottom margin, and type 7 subtracts the bar height and the bottom
        // margin.
        if (WindowUtils.hasGestureNavigationBar(activity) && (layoutType == 8
                || layoutType == 7)) {
            int navHeight = activity.getResources().getDimensionPixelSize(R.dimen.dimens_28dp);
            usableHeight -= navHeight;
        } else if (WindowUtils.isGestureNavigation(activity)) {
            int navHeight = activity.getResources().getDimensionPixelSize(R.dimen.dimens_16dp);
            usableHeight -= navHeight;
        } else if (layoutType == 8) {
            int navHeight = WindowUtils.getNavigationBarHeight(activity) -
                    activity.getResources().getDimensionPixelOffset(R.dimen.more_function_margin_top);
            usableWidth -= navHeight;
            int marginBottom = activity.getResources().getDimensionPixelOffset(R.dimen.more_function_multi_margin_bottom);
            usableHeight -= marginBottom;
        } else if (layoutType == 7) {
            int navHeight = WindowUtils.getNavigationBarHeight(activity);
            usableHeight -= navHeight;
            int marginBottom = activity.getResources().getDimensionPixelOffset(R.dimen.more_function_multi_margin_bottom);
            usableHeight -= marginBottom;
        }

        // Applied separately from the navigation adjustment: type 6 also subtracts the cutout
        // offset, and types 1 and 2 go through adjustForStatusBar and then subtract the top
        // margin.
        if (layoutType == 6) {
            int cutOut = WindowUtils.getCutoutTopOffset(activity)
                    + activity.getResources().getDimensionPixelOffset(R.dimen.more_function_multi_margin_bottom);
            usableHeight -= cutOut;
        } else if (layoutType == 1 || layoutType == 2) {
            usableHeight = adjustForStatusBar(usableHeight);
            int marginTop = activity.getResources().getDimensionPixelOffset(R.dimen.more_function_margin_top);
            usableHeight -= marginTop;
        }
        boolean isBreenoHeightFold = LayoutUtils.fitsLayoutMode(activity, windowSize, layoutType, false);
        // The toolbar height is reserved only when fitsLayoutMode reports false.
        if (!isBreenoHeightFold) {
            int tabHeight = activity.getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
            usableHeight -= tabHeight;
        }
        // Example: usableHeight 800 gives 200. With itemBgHeight 180 the height is capped at 180
        // with ratio 1. With scaleHeightBegin 250 it stays 200 with ratio 0.8.
        int dialogHeight = usableHeight / 4;
        float heightRatio = 1.0f;
        if (dialogHeight > itemBgHeight) {
            dialogHeight = itemBgHeight;
        } else if (dialogHeight < scaleHeightBegin) {
            heightRatio = dialogHeight * 1.0f / scaleHeightBegin;
        }
        int dialogWidth = usableWidth / 4;
        float widthRatio = 1.0f;
        // Width never caps the tile, because its width is MATCH_PARENT; it only lowers the ratio.
        // Example: usableWidth 600 gives 150, and with scaleWidthBegin 200 the ratio is 0.75.
        if (dialogWidth <= itemBgWidth && dialogWidth < scaleWidthBegin) {
            widthRatio = dialogWidth * 1.0f / scaleWidthBegin;
        }
        // The tighter dimension decides the scaling; in the examples above min(0.8, 0.75) = 0.75.
        float ratio = Math.min(heightRatio, widthRatio);
        bgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        bgLayoutParams.height = dialogHeight;
        if (layoutType == 8) {
            // The extra 0.1 is added after the tile height is set, so only the icon and text grow;
            // for example 0.75 becomes 0.85.
            ratio += 0.1f;
        }
        // The int cast truncates, so a 48px icon at ratio 0.85 becomes 40px.
        iconLayoutParams.width = (int) (activity.getResources().getDimensionPixelSize(R.dimen.function_img_height) * ratio);
        iconLayoutParams.height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.function_img_height) * ratio);
        int textSize = DensityUtils.scaleTextSize(activity, activity.getResources().getDimensionPixelSize(R.dimen.function_text_size));
        // Here the font scale cap is 1.35 and the final size is scale × ratio × textSize.
        float adjustedScale = Math.min(activity.getResources().getConfiguration().fontScale, 1.35f);
        viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (adjustedScale * ratio * textSize));
    }

    /**
     * Takes effect only when rows are next bound through getView.
     */
    public void setUnfoldHeight(int unfoldHeight) {
        this.unfoldHeight = unfoldHeight;
    }

    /**
     * Read at click time, so it also affects rows that are already bound.
     */
    public void setForceOrientation(int forceOrientation) {
        this.forceOrientation = forceOrientation;
    }

    /**
     * On full-screen phones the orientation extra is added. Any exception from building or
     * starting the intent, such as an undeclared activity, is logged and not rethrown.
     */
    public final void openActivity(Class cls) {
        try {
            Intent intent = new Intent(activity, cls);
            if (WindowUtils.isFullScreenPhone(activity)) {
                intent.putExtra("oslo_force_orientation", forceOrientation);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception:" + e.getMessage());
        }
    }

    /**
     * Each known key records a click event under the same event id and then opens its conversion
     * screen; any other key, including null, does nothing.
     */
    public final void selectFunction(String key) {
        if ("length".equals(key)) {
            StatisticsUtils.logCommonEvent(activity, "20018001",
                    "event_click_length_function", null);
            openActivity(LengthConvertActivity.class);
        } else if ("area".equals(key)) {
            StatisticsUtils.logCommonEvent(activity, "20018001",
                    "event_click_area_function", null);
            openActivity(AreaConvertActivity.class);
        } else if ("volume".equals(key)) {
            StatisticsUtils.logCommonEvent(activity, "20018001",
                    "event_click_volume_function", null);
            openActivity(VolumeConvertActivity.class);
        } else if ("speed".equals(key)) {
            StatisticsUtils.logCommonEvent(activity, "20018001",
                    "event_click_speed_function", null);
            openActivity(SpeedConvertActivity.class);
        } else if ("weight".equals(key)) {
            StatisticsUtils.logCommonEvent(activity, "20018001",
                    "event_click_weight_function", null);
            openActivity(WeightConvertActivity.class);
        } else if ("temperature".equals(key)) {
            StatisticsUtils.logCommonEvent(activity, "20018001",
                    "event_click_temperature_function", null);
            openActivity(TemperatureConvertActivity.class);
        } else if ("power".equals(key)) {
            StatisticsUtils.logCommonEvent(activity, "20018001",
                    "event_click_power_function", null);
            openActivity(PowerConvertActivity.class);
        } else if ("pressure".equals(key)) {
            StatisticsUtils.logCommonEvent(activity, "20018001",
                    "event_click_pressure_function", null);
            openActivity(PressureConvertActivity.class);
        } else if ("mortgage".equals(key)) {
            StatisticsUtils.logCommonEvent(activity, "20018001",
                    "event_click_mortgage_function", null);
            openActivity(MortgageConvertActivity.class);
        }
    }

    /**
     * An inner class, because its constructor reads the adapter's activity for the text-size
     * check.
     */
    public class ViewHolder {
        public LinearLayout layout;
        public ImageView icon;
        public TextView name;
        public LinearLayout background;

        public ViewHolder(View convertView) {
            layout = (LinearLayout) convertView.findViewById(R.id.function_layout);
            icon = (ImageView) convertView.findViewById(R.id.function_icon);
            name = (TextView) convertView.findViewById(R.id.function_name);
            background = (LinearLayout) convertView.findViewById(R.id.function_bg);
            // The background view is clipped to a rounded outline using the 10dp dimension
            // resources.
            WindowUtils.setRoundCornerOutline(background, R.dimen.dimens_10dp, R.dimen.dimens_10dp, 0.99f);
            // Sets the name text to 12dip only when the system feature is present and the brand
            // matches. initFunctionListView may override this size in branches that set the text
            // size.
            if (needsReducedTextSize(activity) && isRealme()) {
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            }
        }
    }

    /**
     * A plain data holder; getView reads the key, title and icon resource from it, and any nulls
     * pass through to the views and the click handler.
     */
    public static class FunctionItem {
        public String key;
        public String title;
        public int iconRes;

        public String getKey() {
            return key;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setKey(String id) {
            this.key = id;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
