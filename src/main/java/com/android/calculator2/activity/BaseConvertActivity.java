/*
 * Runs the number-base converter screen. It has two fields, source and destination, and each is
 * tied to one of four bases: binary, octal, decimal or hexadecimal. A keypad types into whichever
 * field has focus, and that field's text goes through calculateUnit, which splits it into integer
 * and fraction parts, converts the integer with BigInteger in calculateInt and the fraction in
 * calculateRight, then writes the result into the other field. onCreate reads the last chosen
 * bases from SharedPreferences, and initView picks a layout for the current window and wires
 * keypad, focus, watchers and base choosers. Window and size changes call refreshForWindowChange,
 * which saves the bases, keeps the focused text and rebuilds the views in a posted message; base
 * picks return from a bottom-sheet chooser through BaseItemClickListener.
 */
package com.android.calculator2.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.android.calculator2.ui.widget.BaseConvertGrid;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.ColorAdjustSizeEditText;
import com.android.calculator2.ui.widget.ColorDisplay;
import com.android.calculator2.ui.widget.InterceptFrameLayout;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.panel.COUIPanelFragment;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.oneplus.calculator.R;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import fenteto.UnitData;

import panel.ChooseCurrencyPanel;
import panel.ConvertPanelFragment;

import app.util.BaseConvertUtils;
import app.util.DecimalParts;
import app.util.DensityUtils;
import app.util.DisplayCutoutHelper;
import app.util.FeatureFlags;
import app.util.FeatureFlags2;
import app.util.KeyDispatchUtils;
import app.util.KeypadClickListener;
import app.util.LayoutUtils;
import app.util.LocaleSeparators;
import app.util.LogUtils;
import app.util.SettingUtils;
import app.util.WindowUtils;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so a tap on either field moves focus to it. Implements
 * KeyDispatchUtils.KeyEventHandler so hardware keys routed through KeyDispatchUtils can fall back
 * to the platform's default dispatch through handleKeyEvent.
 */
public class BaseConvertActivity extends BaseActivity implements View.OnClickListener, KeyDispatchUtils.KeyEventHandler {
    private static final String TAG = "BaseConvertActivity";

    /**
     * Instance-state keys for the focused field's text, for which field has focus and for whether
     * the first focus change is still pending. onCreate reads them back with the defaults "1",
     * true and true.
     */
    private final static String SAVED_INPUT = "save_base_input";
    private final static String UNIT_FOCUS = "base_name_focus";
    private final static String FIRST_ENTER = "first_enter";
    private MenuItem zoomTransparencyItem;
    private LinearLayout currencyConvertLayout;

    /**
     * SharedPreferences file and keys for the chosen source and destination base labels and their
     * BIN/OCT/DEC/HEX codes. Only the label keys are read back, in onCreate. There each label is
     * mapped through parseBaseIndex and rebuilt with baseLabel, so a label stored under another
     * locale is shown in the current one.
     */
    private static final String UNIT_CONVERT_SP = "unit_convert_sp";
    private static final String UNIT_SAVE_SRC_KEY = "base_name_src_key";
    private static final String UNIT_SAVE_SRC_NAME_CODE = "unit_name_src_code";
    private static final String UNIT_SAVE_DST_KEY = "base_name_dst_key";
    private static final String UNIT_SAVE_DST_NAME_CODE = "unit_name_dst_code";

    /**
     * Text that addData puts into the focused field. It is restored from instance state in
     * onCreate and taken from the focused field in refreshForWindowChange just before a rebuild.
     */
    private String savedInput = "1";
    /**
     * Last copy-confirmation toast. It is kept so that showCopiedToast can cancel it before
     * showing a new one.
     */
    Toast toast = null;

    private Context context;
    private Activity activity;
    private LinearLayout rateContent;
    private ConvertHandler convertHandler;
    private COUIToolbar toolbar;
    private View tabView;
    private boolean isTablet = false;

    /**
     * Window mode recorded in onSaveInstanceState for onRestart. It is 1 when the activity was in
     * multi-window mode, 2 when only the multi-window layout applied, and otherwise 0. It is also
     * 0 when no state was ever saved.
     */
    private int savedWindowState = 0;

    private LinearLayout seekBarLayout;
    private COUISeekBar seekBar;
    private TextView srcNameView = null;
    private TextView dstNameView = null;
    private Resources resources;
    /**
     * Keypad buttons for the digits 2 through F, in that order, so that updateBaseButtons can
     * enable a leading part of the list for the active base. The 0 and 1 keys are not in the list,
     * and setButtonsEnabled never touches them.
     */
    private ArrayList<COUIButton> digitButtons = new ArrayList<>();
    private String defaultSrcBase, srcBaseName;
    private String dstBaseName2;
    /**
     * Base positions index functionItems and use the parseBaseIndex scheme: 0 BIN, 1 OCT, 2 DEC, 3
     * HEX. The defaults are binary to decimal. basePositionValue turns a position into its radix.
     */
    private int srcBasePosition = 0, dstBasePosition = 2;
    private ColorAdjustSizeEditText srcEditText = null, dstEditText = null;
    /**
     * srcFocused says which field drives the conversion: that field's TextWatcher converts into
     * the other field, and dispatchKeyEvent uses that field's base. firstEnter stays true until
     * UnitFocusListener has handled one focus change, so that first change goes through even when
     * the same side is already marked as focused.
     */
    private boolean srcFocused = true, firstEnter = true;
    /**
     * Set by onMultiWindowModeChanged and cleared after a rebuild or by the zoom observer. A
     * zoom-window show that follows a multi-window change therefore does not rebuild the views a
     * second time.
     */
    private boolean multiWindowChanged = false;
    private ColorDisplay srcDisplay = null, dstDisplay = null;
    private ImageView srcNextButton = null, dstNextButton = null;
    private BaseConvertGrid inputKeyboard = null;
    private SharedPreferences prefs = null;
    private String defaultSrcName = null, defaultDstName = null;
    private KeypadClickListener keypadHelper;
    private BaseItemClickListener itemClickListener;
    /**
     * Screen size in dp from the last handled configuration. onConfigurationChanged rebuilds only
     * when these values, fontScale or densityDpi differ, or when
     * WindowUtils.isPocketStudioFullScreen holds.
     */
    private int screenHeightDp, screenWidthDp;
    /**
     * Counts onResume calls, stopping at two. registerLayoutListener runs only on those first two
     * resumes.
     */
    private int resumeCount = 0;
    public COUIBottomSheetDialogFragment bottomSheet = null;
    /**
     * fontScale and densityDpi start at zero and are assigned only in onConfigurationChanged. The
     * first configuration change with nonzero values therefore always takes the rebuild path.
     */
    private float fontScale;
    private int densityDpi;
    /**
     * One UnitData.Item per base, built by initFunctionItems and handed to the chooser panels. The
     * index of each item must equal its base position, because saveStates reads the code with
     * functionItems.get(position).
     */
    private ArrayList<UnitData.Item> functionItems = new ArrayList<>();

    /**
     * Order matters here. Resources and prefs are set before the stored labels are parsed, and the
     * base positions and functionItems exist before initView. initView runs before the cutout
     * helpers because currencyConvertLayout is looked up inside it, in initToolbarArea. The zoom
     * observer registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, " onCreate()");
        context = this;
        activity = this;
        // zoomObserver is built during field initialisation, before onCreate runs, so it is
        // normally non-null here. Only unregisterZoomObserver sets it to null.
        if (zoomObserver != null) {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(zoomObserver);
        }

        setContentView(R.layout.activity_base_convert);
        resources = getResources();
        convertHandler = new ConvertHandler(this);
        itemClickListener = new BaseItemClickListener(this);
        keypadHelper = new KeypadClickListener();

        screenHeightDp = getResources().getConfiguration().screenHeightDp;
        screenWidthDp = getResources().getConfiguration().screenWidthDp;

        // Restoring after recreation. Without saved state the defaults stay: input "1", source
        // focused, first focus change pending.
        if (savedInstanceState != null) {
            savedInput = savedInstanceState.getString(SAVED_INPUT, "1");
            srcFocused = savedInstanceState.getBoolean(UNIT_FOCUS, true);
            firstEnter = savedInstanceState.getBoolean(FIRST_ENTER, true);
        }

        // Fallback labels used when nothing was stored: binary to decimal. The appended codes are
        // what parseBaseIndex searches for.
        defaultSrcName = resources.getString(R.string.unit_base_two) + " BIN";
        defaultDstName = resources.getString(R.string.unit_base_ten) + " DEC";

        prefs = activity.
                getSharedPreferences(UNIT_CONVERT_SP, Context.MODE_PRIVATE);
        srcBaseName = prefs.getString(UNIT_SAVE_SRC_KEY, defaultSrcName);
        dstBaseName2 = prefs.getString(UNIT_SAVE_DST_KEY, defaultDstName);
        LogUtils.debug(TAG, "mBaseSrcDefault = " + srcBaseName + "  mBaseDstDefault = " + dstBaseName2);
        // Stored labels are mapped to positions by their code and then rebuilt. For example, a
        // stored label ending in " HEX" gives position 3, and baseLabel(3) returns the current
        // unit_base_sixteen text plus " HEX". A label with none of the codes falls back to DEC,
        // position 2.
        srcBasePosition = parseBaseIndex(srcBaseName);
        dstBasePosition = parseBaseIndex(dstBaseName2);
        srcBaseName = baseLabel(srcBasePosition);
        dstBaseName2 = baseLabel(dstBasePosition);
        LogUtils.debug(TAG, "mBaseSrcPosition = " + srcBasePosition + "  mBaseDstPosition = " + dstBasePosition);
        // functionItems must be filled before initView, because the chooser click listeners and
        // saveStates read it.
        initFunctionItems();
        initView();

        DisplayCutoutHelper.enableShortEdgeCutout(getWindow());
        DisplayCutoutHelper.applyDefaultInsets(currencyConvertLayout);
        WindowUtils.setupBottomSheetInsets(this, false);
    }

    /**
     * Uses savedWindowState to decide whether the window mode changed while the activity was
     * stopped. In state 0 it rebuilds if the activity is now in multi-window mode or the
     * multi-window layout applies. In state 1 it rebuilds if the activity has left multi-window
     * mode. In state 2 it rebuilds if the multi-window layout no longer applies. Otherwise the
     * existing views are kept.
     */
    @Override
    public void onRestart() {
        LogUtils.debug(TAG, "onRestart");
        super.onRestart();
        // Display density is reapplied on every restart, whether or not a rebuild follows.
        WindowUtils.applyDisplayDensity(this);
        boolean isRotationRefresh = false;
        boolean isMultiRefresh = false;
        if (savedWindowState == 0) {
            isMultiRefresh = isInMultiWindowMode() || WindowUtils.isMultiWindowLayout(context, WindowUtils.isFoldedNotMultiWindow(context));
        }
        if (savedWindowState == 1) {
            isRotationRefresh = !isInMultiWindowMode();
        }
        if (savedWindowState == 2) {
            isMultiRefresh = !WindowUtils.isMultiWindowLayout(context, WindowUtils.isFoldedNotMultiWindow(context));
        }
        if (isMultiRefresh || isRotationRefresh) {
            refreshForWindowChange(true);
        }
    }

    /**
     * Builds the whole converter UI into rateContent. refreshForWindowChange calls it again after
     * rateContent.removeAllViews(), so every step must work on a second run in the same activity.
     * The layout is chosen first: zoom layouts when FeatureFlags.shouldApplyZoomDensity holds,
     * otherwise the default or the multi-window layout. Views are then wired, the chooser panel
     * and keypad restored, the saved text put back with addData, and the keypad helper pointed at
     * the focused field.
     */
    private void initView() {
        LogUtils.debug(TAG, "initView()");

        // Called before any FeatureFlags query in this run.
        FeatureFlags.resetCache(this);
        // Must run before inflation, because it looks up rateContent, the container that every
        // layout below is inflated into.
        initToolbarArea();
        boolean isMultiWindow = FeatureFlags.shouldApplyZoomDensity(this);
        int[] windowSize = LayoutUtils.getWindowSize(activity, true);
        boolean isMultiPort = false;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // isTablet records whether the zoom layout was used. adjustPadding and the zoom observer
        // both read it.
        isTablet = isMultiWindow;
        if (isTablet) {
            inflateZoomLayout(layoutInflater);
        } else {
            // The window layout type is an int code from FeatureFlags. It is forced to 0 for the
            // pad nine-to-one split, so that case follows the type-0 rules below.
            int displayWidthDp = FeatureFlags.getWindowLayoutType(this);
            if (FeatureFlags.isPadNineToOneSplit(this)) {
                displayWidthDp = 0;
            }
            // The multi layout is used in multi-window mode with a layout type other than 3 or 4,
            // or when midSizeFlag holds. midSizeFlag means not portrait full window, type 0, and
            // not a tablet device. When isPocketStudioFullScreen is true the default layout is
            // used in either case.
            boolean midSizeFlag = !FeatureFlags.isPortraitFullWindow(context)
                    && displayWidthDp == 0 && !FeatureFlags.isTabletDevice();
            boolean isLargeWindowMultiWindow = (this.isInMultiWindowMode() && displayWidthDp != 3 && displayWidthDp != 4) || midSizeFlag;
            boolean isTouchPadMode = FeatureFlags.isPocketStudioFullScreen(context);
            if (!isLargeWindowMultiWindow || isTouchPadMode) {
                layoutInflater.inflate(R.layout.base_convert_default, rateContent, true);
                applyLayoutStyle(rateContent, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
            } else {
                layoutInflater.inflate(R.layout.base_multi_convert, rateContent, true);
                isMultiPort = true;
                setupRefreshHeader(windowSize, displayWidthDp);
            }
        }
        // isMultiPort is true only when base_multi_convert was inflated. initUnitViews uses it to
        // skip the fold margins.
        setupViews(isMultiPort);
        // restoreCurrencyPanel also sets up the keypad through initKeyboard, and it does so before
        // addData runs.
        restoreCurrencyPanel();
        if (isTablet) {
            adjustPadding();
        }
        // addData runs after the watchers are attached. Its setText therefore fires the focused
        // field's watcher, and the other field is filled by conversion.
        addData();
        // Button sizing reads the text size of digit_0, so it runs after the keypad views exist.
        updateButtonSizes();
        // The keypad helper types into the display of the focused field. After a rebuild that is
        // the field restored from srcFocused.
        if (srcFocused) {
            keypadHelper.initWithFenFlag(context, srcDisplay, false, true);
        } else {
            keypadHelper.initWithFenFlag(context, dstDisplay, false, true);
        }
        // The refresh header exists only in some layouts, so it is null-checked. Its side padding
        // is widened when WindowUtils.isFoldRemapDisplayDisabled holds.
        LinearLayout refreshListHeaderLayout = findViewById(R.id.refresh_list_header);
        if (refreshListHeaderLayout != null
                && WindowUtils.isFoldRemapDisplayDisabled(context)) {
            int paddingStart = context.getResources().getDimensionPixelOffset(
                    R.dimen.multi_port_convert_layout_padding_start_end_dragonfly);
            int paddingEnd = context.getResources().getDimensionPixelOffset(
                    R.dimen.multi_port_convert_layout_padding_start_end_dragonfly);
            refreshListHeaderLayout.setPadding(paddingStart, 0, paddingEnd, 0);
        }
    }

    /**
     * Scales the clear and delete images by BaseConvertGrid.scale when the keypad is shrunk. At a
     * scale of 1 or more, every size is passed as 0 with isSetSize false. Below 1, each dimension
     * is multiplied and truncated; for example, a 60 px clear height at scale 0.75 becomes 45 px.
     */
    private void updateButtonSizes() {
        int smallButtonHeight = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height);
        int smallButtonWidth = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width);
        int delBtnHeight = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_del);
        int clsBtnHeight = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_cls);
        int clsBtnWidth = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_cls);
        if (BaseConvertGrid.scale >= 1) {
            setButtonLayout(0, 0, 0, 0, 0, false);
        } else {
            int clsHeight = (int) (clsBtnHeight * BaseConvertGrid.scale);
            int clsWidth = (int) (clsBtnWidth * BaseConvertGrid.scale);
            int delHeight = (int) (delBtnHeight * BaseConvertGrid.scale);
            int delWidth = (int) (smallButtonHeight * BaseConvertGrid.scale);
            int width = (int) (smallButtonWidth * BaseConvertGrid.scale);
            setButtonLayout(clsHeight, clsWidth, delHeight, delWidth, width, true);
        }
    }

    /**
     * Sizes the clear and delete images and links them to their wrapping frames. Zoom density with
     * an aspect type other than 3, or the big-font window, gives images as tall as the digit text,
     * with the delete image 4dp shorter. Otherwise, when isSetSize is true, the scaled sizes from
     * updateButtonSizes are used. Otherwise, with a nonzero delWidth, the minimum sizes are used.
     * The listener and touch wiring at the end runs in every case.
     */
    private void setButtonLayout(int clsHeight, int clsWidth, int delHeight, int delWidth, int width, boolean isSetSize) {
        COUIButton clearButton = findViewById(R.id.convert_clear);
        COUIButton clearZoomImg = findViewById(R.id.convert_zoom_clear_img);
        COUIButton deleteButton = findViewById(R.id.convert_delete);
        COUIButton deleteZoomImg = findViewById(R.id.convert_zoom_delete_img);
        COUIButton digitBtn = findViewById(R.id.digit_0);
        float digitBtnTextSize = digitBtn.getTextSize();
        int deltaInt = getResources().getDimensionPixelOffset(R.dimen.dimens_3dp);
        // Example: a 54 px digit text size plus 3dp at 3x density (9 px) gives 63 px for the zoom
        // images.
        int btnHeightLarge = (int) digitBtnTextSize + deltaInt;

        boolean isMultiWindow = FeatureFlags.shouldApplyZoomDensity(context);
        int cardStyle = FeatureFlags.getAspectType(context);

        boolean isBigFont = false;
        int displayWidthDp = FeatureFlags.getWindowLayoutType(this);
        // Layout type 5 counts as big font only for a narrow, tall window: the first window
        // dimension under 360dp and the second over 700dp, for example 340 by 720 dp. In that case
        // the extra 3dp is dropped and the images match the digit text size exactly.
        if (displayWidthDp == 5) {
            int[] dimension = FeatureFlags.getWindowSize(this);
            boolean bigFont = (DensityUtils.pxToDp(this, dimension[0]) < 360) && (DensityUtils.pxToDp(this, dimension[1]) > 700);
            if (bigFont) {
                btnHeightLarge = (int) digitBtnTextSize;
                isBigFont = true;
            }
        }
        // In this branch the delete image gets the same width as the clear image but a height 4dp
        // smaller.
        if ((isMultiWindow && cardStyle != 3 && btnHeightLarge > 0) || isBigFont) {
            int deltaDp = context.getResources().getDimensionPixelOffset(R.dimen.dimens_4dp);
            setButtonSize(clearZoomImg, true, btnHeightLarge, btnHeightLarge);
            setButtonSize(deleteZoomImg, true, btnHeightLarge - deltaDp, btnHeightLarge);
        } else if (isSetSize) {
            FrameLayout.LayoutParams clearParams = (FrameLayout.LayoutParams) clearZoomImg.getLayoutParams();
            FrameLayout.LayoutParams deleteParams = (FrameLayout.LayoutParams) deleteZoomImg.getLayoutParams();
            clearParams.height = clsHeight;
            clearParams.width = clsWidth;
            deleteParams.height = delHeight;
            deleteParams.width = width;
            clearZoomImg.setLayoutParams(clearParams);
            deleteZoomImg.setLayoutParams(deleteParams);
        } else if (delWidth != 0) {
            setButtonSize(clearZoomImg, false, 0, 0);
            setButtonSize(deleteZoomImg, false, 0, 0);
        }

        // Taps on the wider frames and on the images all go to the same keypadHelper listener as
        // the rest of the keypad.
        InterceptFrameLayout clearLayout = findViewById(R.id.frameLayout_convert_clear);
        InterceptFrameLayout deleteLayout = findViewById(R.id.frameLayout_convert_zoom_delete);

        clearLayout.setOnClickListener(keypadHelper);
        deleteLayout.setOnClickListener(keypadHelper);
        clearZoomImg.setOnClickListener(keypadHelper);
        deleteZoomImg.setOnClickListener(keypadHelper);

        // Each touch on the frame is forwarded to the visible button, after copying the frame's
        // moved-down flag, so the button shows its pressed state. Returning false leaves the event
        // to the frame, so the frame's click listener still fires.
        clearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearButton.setMoveDown(clearLayout.isMovedDown());
                clearButton.onTouchEvent(event);
                return false;
            }
        });

        deleteLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deleteButton.setMoveDown(deleteLayout.isMovedDown());
                deleteButton.onTouchEvent(event);
                return false;
            }
        });
        clearZoomImg.setKeyUpFeedback(false);
        deleteZoomImg.setKeyUpFeedback(false);
        clearButton.setAssociationView(clearZoomImg);
        deleteButton.setAssociationView(deleteZoomImg);
    }

    /**
     * Clears the list before refilling it because initView runs again on every rebuild. Without
     * the clear, the list would keep buttons from the removed layout and grow with each rebuild.
     * setButtonsEnabled depends on the order 2..F.
     */
    private void initDigitButtons() {
        final COUIButton buttonTwo = findViewById(R.id.digit_2);
        final COUIButton buttonThree = findViewById(R.id.digit_3);
        final COUIButton buttonFour = findViewById(R.id.digit_4);
        final COUIButton buttonFive = findViewById(R.id.digit_5);
        final COUIButton buttonSix = findViewById(R.id.digit_6);
        final COUIButton buttonSeven = findViewById(R.id.digit_7);
        final COUIButton buttonEight = findViewById(R.id.digit_8);
        final COUIButton buttonNine = findViewById(R.id.digit_9);
        final COUIButton buttonA = findViewById(R.id.digit_a);
        final COUIButton buttonB = findViewById(R.id.digit_b);
        final COUIButton buttonC = findViewById(R.id.digit_c);
        final COUIButton buttonD = findViewById(R.id.digit_d);
        final COUIButton buttonE = findViewById(R.id.digit_e);
        final COUIButton buttonF = findViewById(R.id.digit_f);
        digitButtons.clear();
        digitButtons.add(buttonTwo);
        digitButtons.add(buttonThree);
        digitButtons.add(buttonFour);
        digitButtons.add(buttonFive);
        digitButtons.add(buttonSix);
        digitButtons.add(buttonSeven);
        digitButtons.add(buttonEight);
        digitButtons.add(buttonNine);
        digitButtons.add(buttonA);
        digitButtons.add(buttonB);
        digitButtons.add(buttonC);
        digitButtons.add(buttonD);
        digitButtons.add(buttonE);
        digitButtons.add(buttonF);
    }

    /**
     * Applies rounded outlines to the two cards and resets the press ripple on the two name rows.
     * Each lookup is null-checked because not every layout contains these views. radiusDimen and
     * paddingDimen are dimen resource ids, not pixel values.
     */
    private void applyLayoutStyle(LinearLayout rateContent, int radiusDimen, int paddingDimen) {
        View couiCardDst = rateContent.findViewById(R.id.unit_dst_relative_layout);
        View couiCardSrc = rateContent.findViewById(R.id.unit_src_relative_layout);
        if (couiCardDst != null) {
            WindowUtils.setRoundCornerOutline(couiCardDst, radiusDimen, paddingDimen, 0.99f);
        }
        if (couiCardSrc != null) {
            WindowUtils.setRoundCornerOutline(couiCardSrc, radiusDimen, paddingDimen, 0.99f);
        }
        View clearLayoutDst = rateContent.findViewById(R.id.unit_dst_linear_layout);
        if (clearLayoutDst != null) {
            COUITextViewCompatUtil.setPressRippleDrawable(clearLayoutDst, false);
        }

        View clearLayoutSrc = rateContent.findViewById(R.id.unit_src_linear_layout);
        if (clearLayoutSrc != null) {
            COUITextViewCompatUtil.setPressRippleDrawable(clearLayoutSrc, false);
        }
    }

    /**
     * Rebuilds the base list from base_function_item. Index 0 gets BIN, 1 gets OCT, 2 gets DEC,
     * and every index from 3 on gets HEX. Each name is the array entry followed by a space and the
     * code. Every item has type 1, rate 1.0 and starts unselected. The array needs at least four
     * entries, since positions up to 3 index this list.
     */
    private void initFunctionItems() {
        if (functionItems == null) {
            functionItems = new ArrayList<>();
        } else if (!functionItems.isEmpty()) {
            functionItems.clear();
        }

        String[] baseStr = resources.getStringArray(R.array.base_function_item);
        for (int i = 0; i < baseStr.length; i++) {
            String name = baseStr[i] + " ";
            String abbr = "";
            if (i == 0) {
                abbr = "BIN";
            } else if (i == 1) {
                abbr = "OCT";
            } else if (i == 2) {
                abbr = "DEC";
            } else {
                abbr = "HEX";
            }
            name = name + abbr;
            UnitData.Item base = new UnitData.Item();
            base.setSelected(false);
            base.setName(name);
            base.setType(1);
            base.setRate(1.0d);
            base.setCode(abbr);
            functionItems.add(base);
        }
    }

    /**
     * Puts "1" into the given field. Outside zoom-card mode it also picks the text size: the
     * multi-window size when LayoutUtils.fitsLayoutMode holds or the window measures under 480dp,
     * otherwise TD18. It runs before addTextWatchers, so this text does not start a conversion.
     */
    private void initEditTextSize(EditText rateEditText) {
        if (FeatureFlags.shouldApplyZoomDensity(activity)
            && FeatureFlags.getAspectType(activity) != 3) {
            rateEditText.setText("1");
        } else {
            int[] windowSize = LayoutUtils.getWindowSize(context, false);
            int dpWidth = FeatureFlags.getWindowLayoutType(context);
            int windowWidth = DensityUtils.pxToDp(context, windowSize[1]);
            // windowSize[1] is the dimension compared here. For example, 1200 px at 3x density is
            // 400dp and counts as small.
            boolean isSmallWindow = windowWidth < 480;
            boolean isMultiPortWindow = LayoutUtils.fitsLayoutMode(context, windowSize, dpWidth, false)
                    || isSmallWindow;
            rateEditText.setText("1");
            if (isMultiPortWindow) {
                rateEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(R.dimen.multi_currency_name_src_display));
            } else {
                rateEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(R.dimen.TD18));
            }

        }
    }

    /**
     * Both watchers convert only from the focused side. If writing the result fires the other
     * field's watcher, that watcher's srcFocused check makes it do nothing, so values do not
     * bounce back and forth between the fields.
     */
    private void addTextWatchers() {
        srcEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (srcFocused) {
                    String inputStrSrc = editable.toString();
                    // Input is normalised by BaseConvertUtils before conversion. When the source
                    // label equals defaultSrcBase, the text is copied across unchanged; otherwise
                    // calculateUnit converts it from the source base to the destination base.
                    inputStrSrc = BaseConvertUtils.normalizeInput(inputStrSrc);
                    LogUtils.debug(TAG, " afterTextChanged inputStrSrc=" + inputStrSrc);
                    if (TextUtils.equals(srcBaseName, defaultSrcBase)) {
                        dstEditText.setTextWithTypeFace(inputStrSrc);
                    } else {
                        String calculatedStr = calculateUnit(inputStrSrc, true);
                        dstEditText.setTextWithTypeFace(calculatedStr);
                    }
                }
            }
        });

        dstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!srcFocused) {
                    String inputStrDst = editable.toString();
                    inputStrDst = BaseConvertUtils.normalizeInput(inputStrDst);
                    LogUtils.debug(TAG, " afterTextChanged inputStrSrc=" + inputStrDst);
                    if (TextUtils.equals(srcBaseName, defaultSrcBase)) {
                        srcEditText.setTextWithTypeFace(inputStrDst);
                    } else {
                        // Same path in reverse: with isSrcToDst false, calculateUnit reads the
                        // input in the destination base and writes the result in the source base.
                        String calculatedStr = calculateUnit(inputStrDst, false);
                        srcEditText.setTextWithTypeFace(calculatedStr);
                    }
                }
            }
        });
    }

    /**
     * Picks a zoom layout from FeatureFlags.getCardSizeRatios. For aspect type 3, the second ratio
     * value selects a layout at the thresholds 520, 600 and 700; for example, 650 gives
     * zoom_base_convert_default and 720 gives zoom_base_convert_big. Nothing is inflated unless
     * the array has exactly three values. Other aspect types use the landscape layouts, with the
     * max layout below 448.
     */
    private void inflateZoomLayout(LayoutInflater layoutInflater) {
        int cardStyle = FeatureFlags.getAspectType(context);
        double[] displayWidth = FeatureFlags.getCardSizeRatios(context);
        if (cardStyle == 3) {
            if (displayWidth.length == 3) {
                double fontSize = displayWidth[1];
                if (fontSize < 520.0) {
                    layoutInflater.inflate(R.layout.zoom_base_convert_min, rateContent, true);
                    applyLayoutStyle(rateContent, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
                } else if (fontSize < 600.0) {
                    layoutInflater.inflate(R.layout.zoom_base_convert, rateContent, true);
                    applyLayoutStyle(rateContent, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
                } else if (fontSize < 700.0) {
                    layoutInflater.inflate(R.layout.zoom_base_convert_default, rateContent, true);
                    applyLayoutStyle(rateContent, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
                } else {
                    layoutInflater.inflate(R.layout.zoom_base_convert_big, rateContent, true);
                    applyLayoutStyle(rateContent, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
                }
            }
            LinearLayout contentLayout = rateContent.findViewById(R.id.ll_content);
            ViewGroup.MarginLayoutParams layoutParams =  (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            // Window size class 1 gets the fold side margins on ll_content; every other class gets
            // zero margins.
            if (LayoutUtils.getWindowSizeClass(activity) == 1) {
                layoutParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.unit_more_function_fold_start_end_margin));
                layoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.unit_more_function_fold_start_end_margin));
            } else {
                layoutParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.dimens_0dp));
                layoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.dimens_0dp));
            }
            contentLayout.setLayoutParams(layoutParams);
        } else  {
            double fontSize = displayWidth[1];
            if (fontSize < 448.0) {
                layoutInflater.inflate(R.layout.land_zoom_base_convert_max, rateContent, true);
            } else {
                layoutInflater.inflate(R.layout.land_zoom_base_convert_min, rateContent, true);
            }
            applyLayoutStyle(rateContent, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
        }
    }

    /**
     * Only aspect types 1 and 2 with a second ratio of at least 448 resize the cards. Smaller zoom
     * windows keep the sizes from their layout.
     */
    private void adjustPadding() {
        int cardStyle = FeatureFlags.getAspectType(context);
        double[] displayWidth = FeatureFlags.getCardSizeRatios(context);
        if (cardStyle == 1
            || cardStyle == 2) {
            double fontSize = displayWidth[1];
            if (!(fontSize < 448.0)) {
                adjustSizes(rateContent, fontSize);
            }
        }
    }

    /**
     * With isBigFont false, btnSize and btnWidth are ignored and the minimum image dimens are
     * used. Otherwise height and width are taken directly from btnSize and btnWidth, in pixels.
     */
    private void setButtonSize(COUIButton button, boolean isBigFont, int btnSize, int btnWidth) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        if (!isBigFont) {
            layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_min);
            layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_min);
        } else {
            layoutParams.height = btnSize;
            layoutParams.width = btnWidth;
        }
        button.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the input_land keypad for portrait full window and for medium or large classes. Window
     * size class 4 in landscape gets the medium height, wide fold screens get the max fold height,
     * and the rest get the fold height. Without gesture navigation in portrait full window, 16dp
     * is removed and the fold paddings are applied. Otherwise paddings apply unless the layout
     * type is 3 or 4, or type 1 with a top offset and no gesture navigation.
     */
    private void initKeyboard() {
        inputKeyboard = findViewById(R.id.input_land);
        boolean isSmallScreen = FeatureFlags.isPortraitFullWindow(context);
        if (isSmallScreen || FeatureFlags.isMediumOrLargeClass(context)) {
            ViewGroup.LayoutParams layoutParams = inputKeyboard.getLayoutParams();
            if (FeatureFlags.getWindowSizeClass(context) == 4 
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.height = getResources().getDimensionPixelSize(
                    (R.dimen.oslo_multi_medium_keyboard_height));
            } else if (WindowUtils.isWideFoldScreen(context,  isSmallScreen)) {
                layoutParams.height = getResources().getDimensionPixelSize(
                    (R.dimen.max_calculator_keyboard_fold_height));
            } else {
                layoutParams.height = getResources().getDimensionPixelSize(
                    (R.dimen.calculator_keyboard_fold_height));
            }
            if (!FeatureFlags.isGestureNavigation() && isSmallScreen) {
                layoutParams.height -= getResources().getDimensionPixelOffset(R.dimen.dimens_16dp);
                inputKeyboard.setContentPadding(
                    getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start), 0,
                    getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_end),
                    getResources().getDimensionPixelSize(R.dimen.table_scroll_bottom));
            } else {
                int displayDp = FeatureFlags.getWindowLayoutType(context);
                if (!((displayDp == 1) && FeatureFlags.isTopOffsetMultiWindow(context)
                    && !FeatureFlags.isGestureNavigation()) && displayDp != 3 && displayDp != 4) {
                    int startPadding = getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start);
                    // Layout types 1 and 2 use the display padding instead of the keyboard
                    // padding. The start value is used for the end padding as well.
                    if (displayDp == 1 || displayDp == 2) {
                        startPadding = resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start);
                    }
                    inputKeyboard.setContentPadding(startPadding, 0, startPadding,
                        getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_bottom));
                }
            }
            inputKeyboard.setLayoutParams(layoutParams);
        }
        WindowUtils.initKeyboard(inputKeyboard, keypadHelper, context, true);
        TextView decPointBtn = findViewById(R.id.dec_point);
        // The decimal key shows the locale's separator, the same one that calculateUnit and
        // calculateRight use when joining results.
        decPointBtn.setText(LocaleSeparators.getDecimalSeparatorCompat());
    }

    /**
     * Wires the field and name views of the freshly inflated layout. Both fields start
     * unfocusable, so the first tap reaches onClick, which makes the field focusable and requests
     * focus; UnitFocusListener then switches the driving side. The listener is built after
     * initUnitViews because it keeps the view references found there. Watchers are added last,
     * after initEditTextSize has set its initial text.
     */
    private void setupViews(Boolean isMultiPort) {
        int displayWidthDp = FeatureFlags.getWindowLayoutType(context);
        // Large-screen tablet path without zoom density. The cards are placed on a 12-column grid
        // and the digit text auto-sizes. The clear image gets a fixed 32dp square in landscape or
        // 40dp in portrait, and the delete image the same width but 28dp or 34dp high.
        if (FeatureFlags.isTablet()
                && displayWidthDp == 0 && !FeatureFlags.shouldApplyZoomDensity(context)) {
            adjustFoldLayout();
            initDigitButtonStyles();
            COUIButton convertZoomClearImg = findViewById(R.id.convert_zoom_clear_img);
            COUIButton convertZoomDeleteImg = findViewById(R.id.convert_zoom_delete_img);
            FrameLayout.LayoutParams clearLayoutParams = (FrameLayout.LayoutParams) convertZoomClearImg.getLayoutParams();
            FrameLayout.LayoutParams deleteLayoutParams = (FrameLayout.LayoutParams) convertZoomDeleteImg.getLayoutParams();
            if (WindowUtils.isLandscapeRotation(this)) {
                clearLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_32dp);
                clearLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dimens_32dp);
                deleteLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_28dp);
                deleteLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dimens_32dp);
            } else {
                clearLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
                clearLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
                deleteLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_34dp);
                deleteLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
            }
            convertZoomClearImg.setLayoutParams(clearLayoutParams);
            convertZoomDeleteImg.setLayoutParams(deleteLayoutParams);
        }

        final LinearLayout srcLayout = findViewById(R.id.unit_src_linear_layout);
        final LinearLayout dstLayout = findViewById(R.id.unit_dst_linear_layout);

        initUnitViews(isMultiPort);
        initDigitButtons();
        focusListener = new UnitFocusListener(srcDisplay, dstDisplay, srcEditText, dstEditText);
        srcEditText.setFocusable(false);
        srcEditText.setOnFocusChangeListener(focusListener);
        srcEditText.setOnClickListener(this);

        dstEditText.setFocusable(false);
        dstEditText.setOnFocusChangeListener(focusListener);
        dstEditText.setOnClickListener(this);
        initEditTextSize(srcEditText);
        srcEditText.context = this;
        // Opens the chooser for the source side, type 0, with the current source label.
        // BaseItemClickListener receives the pick. The tap is ignored when
        // WindowUtils.isRapidClick reports a rapid repeat.
        srcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WindowUtils.isRapidClick()) {
                    return;
                }
                ChooseCurrencyPanel panelFragment = ChooseCurrencyPanel.newInstance(0,
                        srcBaseName, null, functionItems,
                        WindowUtils.getCurrentLanguageCode(context));
                panelFragment.setCurrencyItemClickListener(itemClickListener);
                ConvertPanelFragment fragment = ConvertPanelFragment.newInstance(R.string.choose_base);
                fragment.setChildPanel(panelFragment);
                showPanel(fragment);
            }
        });
        // Destination side: type 1, with the current destination label in the second label
        // argument and null in the first.
        dstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WindowUtils.isRapidClick()) {
                    return;
                }
                ChooseCurrencyPanel panelFragmentDst = ChooseCurrencyPanel.newInstance(1,
                        null, dstBaseName2, functionItems,
                        WindowUtils.getCurrentLanguageCode(context));
                panelFragmentDst.setCurrencyItemClickListener(itemClickListener);
                ConvertPanelFragment fragment = ConvertPanelFragment.newInstance(R.string.choose_base);
                fragment.setChildPanel(panelFragmentDst);
                showPanel(fragment);
            }
        });
        initLongClickListeners();
        addTextWatchers();
        srcDisplay.refreshStyle();
        dstDisplay.refreshStyle();
    }

    /**
     * Looks up the field, display and name views in rateContent. The source field gets the primary
     * colour and the destination the neutral one, which matches the default source focus. For
     * portrait full window or medium and large classes, outside the multi layout and zoom cards,
     * both cards get fold margins and the name widths are capped.
     */
    private void initUnitViews(boolean isMultiPort) {
        srcNameView = rateContent.findViewById(R.id.unit_src_name);
        dstNameView = rateContent.findViewById(R.id.unit_dst_name);
        srcEditText = rateContent.findViewById(R.id.unit_src_edit_text);
        srcEditText.setMoreLine(true);
        dstEditText = rateContent.findViewById(R.id.unit_dst_edit_text);
        dstEditText.setMoreLine(true);
        srcEditText.setTextColor(COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary));
        dstEditText.setTextColor(COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimaryNeutral));
        srcEditText.setAlpha(1.0f);
        dstEditText.setAlpha(1.0f);
        srcDisplay = rateContent.findViewById(R.id.unit_src_display);
        dstDisplay = rateContent.findViewById(R.id.unit_dst_display);
        srcDisplay.applyStyle();
        dstDisplay.applyStyle();
        srcNextButton = rateContent.findViewById(R.id.unit_src_next);
        dstNextButton = rateContent.findViewById(R.id.unit_dst_next);
        boolean isZoomCard = FeatureFlags.shouldApplyZoomDensity(activity) && FeatureFlags.getAspectType(activity) != 3;
        if ((FeatureFlags.isPortraitFullWindow(context) || FeatureFlags.isMediumOrLargeClass(context)) && !isMultiPort && !isZoomCard) {
            LinearLayout couiCardSrc = rateContent.findViewById(R.id.unit_src_relative_layout);
            LinearLayout couiCardDst = rateContent.findViewById(R.id.unit_dst_relative_layout);
            setFoldMargins(couiCardSrc);
            // The destination card also gets fold top and bottom margins; setFoldMargins then
            // overrides its start and end margins.
            ViewGroup.MarginLayoutParams dstLayoutParams = (ViewGroup.MarginLayoutParams) couiCardDst.getLayoutParams();
            dstLayoutParams.setMargins(resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start),
                    resources.getDimensionPixelOffset(R.dimen.convert_fold_item_margin_top),
                    resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_end),
                    resources.getDimensionPixelSize(R.dimen.convert_item_margin_padding_bottom));
            couiCardDst.setLayoutParams(dstLayoutParams);
            setFoldMargins(couiCardDst);
            srcNameView.setMaxWidth(resources.getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width));
            dstNameView.setMaxWidth(resources.getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width));
            if (!isMultiPort) {
                WindowUtils.setSuitableTextSize(srcNameView, context, R.dimen.TD09, 2);
                WindowUtils.setSuitableTextSize(dstNameView, context, R.dimen.TD09, 2);
            }
        }
        // In right-to-left layouts both next arrows use the mirrored drawable.
        if (WindowUtils.isRtlLayout()) {
            Drawable nextDrawable = resources.getDrawable(R.drawable.coui_btn_next_rtl);
            srcNextButton.setImageDrawable(nextDrawable);
            dstNextButton.setImageDrawable(nextDrawable);
        }
    }

    /**
     * A long press on either field copies the field's whole text to the clipboard as plain text
     * and shows a toast. Returning true consumes the press even when no clipboard service is
     * found, so the long press is not handled further.
     */
    private void initLongClickListeners() {
        srcEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String copyText = srcEditText.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("unit_clip_label", copyText);
                    clipboard.setPrimaryClip(clip);
                    showCopiedToast();
                }
                return true;
            }
        });
        dstEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String copyText = dstEditText.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("unit_clip_label", copyText);
                    clipboard.setPrimaryClip(clip);
                    showCopiedToast();
                }
                return true;
            }
        });
    }

    /**
     * Cancels the previous toast first, so that repeated copies replace the message instead of
     * queueing several.
     */
    private void showCopiedToast() {
        if (toast != null) {
            toast.cancel();
        }
        toast = WindowUtils.makeCustomToast(context, resources.getString(R.string.result_had_been_copy));
        toast.show();
    }

    /**
     * Reveals one of three header stubs in the multi layout. The smaller header is used when
     * LayoutUtils.fitsLayoutMode holds. Otherwise a window under 460dp high gets the port header
     * and a taller one gets the max header. Type 0 then gets 93dp cards with a 12dp gap between
     * them, and type 5 gets a 12dp top margin on the source card. Corners are finally rounded with
     * 12dp.
     */
    public void setupRefreshHeader(int[] windowSize, int dpWidth) {
        if (LayoutUtils.fitsLayoutMode(activity, windowSize, dpWidth, false)) {
            ViewStub stub = rateContent.findViewById(R.id.multi_smaller_refresh_list_header);
            stub.setVisibility(View.VISIBLE);
            LinearLayout content = rateContent.findViewById(R.id.content);
            if (content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
                int padding = resources.getDimensionPixelOffset(R.dimen.dimens_10dp);
                // Top margin is 8dp plus 10dp scaled by LayoutUtils.getScaleProgress. For example,
                // a progress of 0.5 with 10dp equal to 30 px adds 15 px to the 8dp base.
                int topMargin = (int) (padding * LayoutUtils.getScaleProgress(activity));
                layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.dimens_8dp) + topMargin;
                content.setLayoutParams(layoutParams);
            }
        } else {
            int windowHeight = windowSize[1];
            int windowHeightDp = DensityUtils.pxToDp(activity, windowHeight);
            if (windowHeightDp < 460) {
                ViewStub stub = rateContent.findViewById(R.id.multi_port_refresh_list_header);
                stub.setVisibility(View.VISIBLE);
            } else {
                ViewStub stub = rateContent.findViewById(R.id.multi_max_port_refresh_list_header);
                stub.setVisibility(View.VISIBLE);
                if (dpWidth == 0) {
                    LinearLayout couiCardSrc = rateContent.findViewById(R.id.unit_src_relative_layout);
                    ViewGroup.MarginLayoutParams srcLayoutParams = (ViewGroup.MarginLayoutParams) couiCardSrc.getLayoutParams();
                    srcLayoutParams.height = resources.getDimensionPixelOffset(R.dimen.dimens_93dp);
                    couiCardSrc.setLayoutParams(srcLayoutParams);

                    LinearLayout couiCardDst = rateContent.findViewById(R.id.unit_dst_relative_layout);
                    ViewGroup.MarginLayoutParams dstLayoutParams = (ViewGroup.MarginLayoutParams) couiCardDst.getLayoutParams();
                    dstLayoutParams.height = resources.getDimensionPixelOffset(R.dimen.dimens_93dp);
                    dstLayoutParams.setMargins(0, resources.
                            getDimensionPixelOffset(R.dimen.dimens_12dp), 0, 0);
                    couiCardDst.setLayoutParams(dstLayoutParams);
                } else if (dpWidth == 5) {
                    LinearLayout couiCardSrc = rateContent.findViewById(R.id.unit_src_relative_layout);
                    ViewGroup.MarginLayoutParams srcLayoutParams = (ViewGroup.MarginLayoutParams) couiCardSrc.getLayoutParams();
                    srcLayoutParams.setMargins(0, resources.
                            getDimensionPixelOffset(R.dimen.dimens_12dp), 0, 0);
                    couiCardSrc.setLayoutParams(srcLayoutParams);
                }
            }
        }
        applyLayoutStyle(rateContent, R.dimen.dimens_12dp, R.dimen.dimens_12dp);
    }

    /**
     * Only for layout type 6 with no cutout height recorded yet (0 or less), and only when the tab
     * view exists. It waits for the next layout pass to measure where the tab view actually sits
     * on screen.
     */
    private void registerLayoutListener() {
        boolean cutoutFlag = WindowUtils.getCutoutHeight() <= 0;
        if (tabView == null) {
            return;
        }
        if (FeatureFlags.getWindowLayoutType(context) != 6 || !cutoutFlag) {
            return;
        }
        tabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                tabView.getLocationOnScreen(location);
                // The listener removes itself on its first layout pass, so the tab view's screen y
                // is reported once per registration.
                tabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                WindowUtils.updateCutoutHeight(context, location[1]);
            }
        });
    }

    /**
     * Shows the toolbar and hides the transparency bar. Until onCreateOptionsMenu has created
     * zoomTransparencyItem, only the toolbar step runs. The menu item's visibility follows
     * SettingUtils.shouldShowZoomTransparencyIcon, and updateWindowAlpha is called before the bar
     * is hidden.
     */
    public void hideToolbarViews() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (zoomTransparencyItem == null) {
            return;
        }
        zoomTransparencyItem.setVisible(SettingUtils.shouldShowZoomTransparencyIcon(this));
        updateWindowAlpha();
        seekBarLayout.setVisibility(View.GONE);
    }

    /**
     * Finds the containers that later steps use, sets the toolbar as the action bar with an up
     * button, and positions the tab view. In multi-window mode when LayoutUtils.fitsLayoutMode
     * holds, the tab view is hidden. Otherwise it is padded down by the status bar height plus
     * tab_padding_top.
     */
    private void initToolbarArea() {
        currencyConvertLayout = findViewById(R.id.layout_currency_convert);
        rateContent = findViewById(R.id.rate_content);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.unit_base));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tabView = findViewById(R.id.tabView);
        seekBarLayout = findViewById(R.id.ll_seek_bar_default);
        seekBar = findViewById(R.id.seek_bar_default);
        int statusBarHeight = WindowUtils.getStatusBarHeight(this) +
                getResources().getDimensionPixelOffset(R.dimen.tab_padding_top);
        int[] windowSize = LayoutUtils.getWindowSize(this, true);
        int displayWidth = FeatureFlags.getWindowLayoutType(context);

        if (isInMultiWindowMode() && LayoutUtils.fitsLayoutMode(this, windowSize, displayWidth, false)) {
            tabView.setVisibility(View.GONE);
        } else {
            int resultStatusBarHeight = statusBarHeight;
            // Layout type 7 leaves out the extra tab_padding_top and keeps only the status bar
            // height.
            if (displayWidth == 7) {
                resultStatusBarHeight = statusBarHeight - getResources().
                        getDimensionPixelOffset(R.dimen.tab_padding_top);
            }
            tabView.setVisibility(View.VISIBLE);
            tabView.setPadding(0, resultStatusBarHeight, 0, 0);
        }
    }

    /**
     * Rebuilds only when the screen size in dp, fontScale or densityDpi changed, or when the
     * pocket studio full-screen check holds. Any other configuration change only logs and returns,
     * leaving the views and the typed text as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.screenHeightDp != this.screenHeightDp
                || newConfig.screenWidthDp != this.screenWidthDp
                || WindowUtils.isPocketStudioFullScreen(context)
                || newConfig.fontScale != fontScale || newConfig.densityDpi != densityDpi) {
            LogUtils.debug(TAG, " onConfigurationChanged ");
            screenHeightDp = newConfig.screenHeightDp;
            screenWidthDp = newConfig.screenWidthDp;
            fontScale = newConfig.fontScale;
            densityDpi = newConfig.densityDpi;
        } else {
            LogUtils.debug(TAG, "onConfigurationChanged ExchangeRateActivity currentWindowMetrics , " + newConfig);
            return;
        }
        refreshForWindowChange(true);
    }

    /**
     * Up finishes the screen, and onStop then saves the chosen bases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets multiWindowChanged before rebuilding so the zoom observer can skip a duplicate refresh.
     * A rebuild happens on entering multi-window mode or in the pad pocket studio case. Leaving
     * multi-window mode alone does not rebuild here; onRestart and onConfigurationChanged cover
     * that case.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        LogUtils.debug(TAG, " onMultiWindowModeChanged " + isInMultiWindowMode);
        multiWindowChanged = true;
        boolean isPadPocketStudio = WindowUtils.isPadPocketStudio(context);
        if (isInMultiWindowMode || isPadPocketStudio) {
            refreshForWindowChange(true);
        }
    }

    /**
     * Keeps the chosen bases for the next visit, also when the screen is left with back or up,
     * which saves no instance state.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveStates();
    }

    /**
     * registerLayoutListener is attached on the first two resumes only; later resumes skip it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resumeCount < 2) {
            resumeCount++;
            registerLayoutListener();
        }
    }

    /**
     * Writes the chosen bases to prefs the same way saveStates does, and saves input, focus and
     * firstEnter. It resets savedWindowState to 0 and then sets it to 1 or 2 for onRestart.
     * savedInput holds the value last captured by refreshForWindowChange or onCreate; it is not
     * read from the field here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.debug(TAG, "saveStates（）");
        savedWindowState = 0;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(UNIT_SAVE_SRC_KEY, srcBaseName);
            editor.putString(UNIT_SAVE_SRC_NAME_CODE, functionItems.get(srcBasePosition).getCode());
            editor.putString(UNIT_SAVE_DST_KEY, dstBaseName2);
            editor.putString(UNIT_SAVE_DST_NAME_CODE, functionItems.get(dstBasePosition).getCode());
            // commit writes synchronously, so the values are stored before this method returns.
            editor.commit();
        }
        outState.putString(SAVED_INPUT, savedInput);
        outState.putBoolean(UNIT_FOCUS, srcFocused);
        outState.putBoolean(FIRST_ENTER, firstEnter);
        if (isInMultiWindowMode()) {
            savedWindowState = 1;
        } else if (WindowUtils.isMultiWindowLayout(this, WindowUtils.isFoldedNotMultiWindow(getApplicationContext()))) {
            savedWindowState = 2;
        }
    }

    /**
     * Lays the two cards out on a 12-column grid between 40dp side paddings, with 12dp gaps. In
     * landscape, the cards are 96dp high and indented by two columns and two gaps on each side. In
     * portrait, each card takes half of a share of the window height, minus one gap.
     */
    private void adjustFoldLayout() {
        int smallPaddingL = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
        int smallPaddingR = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
        int margin = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp);

        LinearLayout couiCardSrc = rateContent.findViewById(R.id.unit_src_relative_layout);
        LinearLayout couiCardDst = rateContent.findViewById(R.id.unit_dst_relative_layout);
        LinearLayout srcLayout = rateContent.findViewById(R.id.unit_src_linear_layout);
        LinearLayout dstLayout = rateContent.findViewById(R.id.unit_dst_linear_layout);
        ViewGroup.MarginLayoutParams srcLayoutParams = (ViewGroup.MarginLayoutParams) couiCardSrc.getLayoutParams();
        ViewGroup.MarginLayoutParams dstLayoutParams = (ViewGroup.MarginLayoutParams) couiCardDst.getLayoutParams();
        ViewGroup.MarginLayoutParams srcNameLayoutParams = (ViewGroup.MarginLayoutParams) srcLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams dstNameLayoutParams = (ViewGroup.MarginLayoutParams) dstLayout.getLayoutParams();
        int[] windowSize = LayoutUtils.getWindowSize(context, true);
        double windowHeight;
        // Example: for a window 2000 px high with a 36 px gap, the narrower-window branch gives
        // (2000/4 - 36)/2 = 232 px per card. Wider windows use 22 percent instead of a quarter.
        if (DensityUtils.pxToDp(this, windowSize[0]) > 840) {
            windowHeight = windowSize[1] * 0.22 - margin;
            windowHeight /= 2;
        } else {
            windowHeight = windowSize[1] / 4 - margin;
            windowHeight /= 2;
        }
        // Example: for a window 2400 px wide with 120 px paddings and a 36 px gap, 2400 - 240 -
        // 396 = 1764, which gives a cell of 147 px and a landscape indent of (147 + 36) * 2 = 366
        // px.
        int windowWidth = windowSize[0] - smallPaddingL - smallPaddingR - margin * 11;
        int cellWidth = windowWidth / 12;
        if (WindowUtils.isLandscapeRotation(context)) {
            srcLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_96dp);
            dstLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_96dp);
            int startOffset = (cellWidth + margin) * 2;
            srcLayoutParams.setMargins(smallPaddingL + startOffset, 0, smallPaddingR + startOffset, 0);
            dstLayoutParams.setMargins(smallPaddingL + startOffset, margin, smallPaddingR + startOffset, 0);
        } else {
            srcLayoutParams.height = (int) windowHeight;
            dstLayoutParams.height = (int) windowHeight;
            srcLayoutParams.setMargins(smallPaddingL, 0, smallPaddingR, 0);
            dstLayoutParams.setMargins(smallPaddingL, margin, smallPaddingR, 0);

            srcNameLayoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dimens_7dp));
            dstNameLayoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dimens_7dp));
            srcLayout.setLayoutParams(srcNameLayoutParams);
            dstLayout.setLayoutParams(dstNameLayoutParams);
        }

        couiCardSrc.setLayoutParams(srcLayoutParams);
        couiCardDst.setLayoutParams(dstLayoutParams);
    }

    /**
     * Sets up the keypad, then looks for a chooser sheet that the fragment manager kept across
     * recreation under the "bottom sheet" tag. If one is found, it is stored in bottomSheet so
     * showPanel and item clicks can dismiss it, and itemClickListener is attached to its
     * ChooseCurrencyPanel so a pick made in that sheet reaches this activity.
     */
    private void restoreCurrencyPanel() {
        initKeyboard();
        Fragment panel = getSupportFragmentManager().findFragmentByTag("bottom sheet");
        if (panel instanceof BottomSheetDialogFragment) {
            bottomSheet = (COUIBottomSheetDialogFragment) panel;
            Fragment fragmentById = bottomSheet.getChildFragmentManager().findFragmentById(R.id.first_panel_container);
            if (fragmentById instanceof ConvertPanelFragment) {
                panel = fragmentById.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG");
                if (panel instanceof ChooseCurrencyPanel) {
                    ((ChooseCurrencyPanel) panel).setCurrencyItemClickListener(itemClickListener);
                    LogUtils.debug(TAG, "((ChooseCurrencyPanel) panel).setCurrencyItemClickListener");
                }
            }
        }
    }

    /**
     * Resizes the cards for zoom windows from the second card ratio. Above 570: 26dp names and
     * arrows, 11dp padding and 48dp fields. Above 544: 23, 9 and 38. Above 520: 18, 7 and 32.
     * Otherwise: 16, 6 and 28. For example, 560 gives 23dp names, 9dp vertical padding and 38dp
     * field height.
     */
    private void adjustSizes(View view, Double bigFontSize) {
        LinearLayout couiCardSrc = rateContent.findViewById(R.id.unit_src_relative_layout);
        LinearLayout couiCardDst = rateContent.findViewById(R.id.unit_dst_relative_layout);
        int fontSize = getResources().getDimensionPixelOffset(R.dimen.dimens_16dp);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dimens_6dp);
        int textSize = getResources().getDimensionPixelOffset(R.dimen.dimens_28dp);

        if (bigFontSize > 570.0) {
            fontSize = getResources().getDimensionPixelOffset(R.dimen.dimens_26dp);
            padding = getResources().getDimensionPixelOffset(R.dimen.dimens_11dp);
            textSize = getResources().getDimensionPixelOffset(R.dimen.dimens_48dp);
        } else if (bigFontSize > 544.0) {
            fontSize = getResources().getDimensionPixelOffset(R.dimen.dimens_23dp);
            padding = getResources().getDimensionPixelOffset(R.dimen.dimens_9dp);
            textSize = getResources().getDimensionPixelOffset(R.dimen.dimens_38dp);
        } else if (bigFontSize > 520.0) {
            fontSize = getResources().getDimensionPixelOffset(R.dimen.dimens_18dp);
            padding = getResources().getDimensionPixelOffset(R.dimen.dimens_7dp);
            textSize = getResources().getDimensionPixelOffset(R.dimen.dimens_32dp);
        }

        couiCardSrc.setPadding(couiCardSrc.getPaddingStart(), padding, couiCardSrc.getPaddingEnd(), padding);
        couiCardDst.setPadding(couiCardDst.getPaddingStart(), padding, couiCardDst.getPaddingEnd(), padding);
        // If the name views were not looked up, only the card padding changes.
        if (srcNameView == null) {
            return;
        }
        srcNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        dstNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        ViewGroup.MarginLayoutParams srcNextLayoutParams = (ViewGroup.MarginLayoutParams) srcNextButton.getLayoutParams();
        srcNextLayoutParams.height = fontSize;
        srcNextLayoutParams.width = fontSize;
        srcNextButton.setLayoutParams(srcNextLayoutParams);
        ViewGroup.MarginLayoutParams dstNextLayoutParams = (ViewGroup.MarginLayoutParams) dstNextButton.getLayoutParams();
        dstNextLayoutParams.height = fontSize;
        dstNextLayoutParams.width = fontSize;
        dstNextButton.setLayoutParams(dstNextLayoutParams);

        ViewGroup.MarginLayoutParams srcLayoutParams = (ViewGroup.MarginLayoutParams) srcEditText.getLayoutParams();
        srcLayoutParams.height = textSize;
        srcEditText.setLayoutParams(srcLayoutParams);

        ViewGroup.MarginLayoutParams dstLayoutParams = (ViewGroup.MarginLayoutParams) dstEditText.getLayoutParams();
        dstLayoutParams.height = textSize;
        dstEditText.setLayoutParams(dstLayoutParams);
    }

    /**
     * Checks BIN, OCT and HEX in that order and otherwise returns 2, so any text without these
     * codes is treated as decimal. It accepts both full labels and bare codes such as "OCT", which
     * is how BaseItemClickListener calls it with an item's code.
     */
    private int parseBaseIndex(String name) {
        if (name.contains("BIN")) {
            return 0;
        }
        if (name.contains("OCT")) {
            return 1;
        }
        if (name.contains("HEX")) {
            return 3;
        }
        return 2;
    }

    /**
     * Inverse of parseBaseIndex, using current resources. Position 3 gives the unit_base_sixteen
     * text plus " HEX", and any position other than 0, 1 or 3 gives the decimal label.
     */
    private String baseLabel(int position) {
        if (position == 0) {
            return resources.getString(R.string.unit_base_two) + " BIN";
        }
        if (position == 1) {
            return resources.getString(R.string.unit_base_eight) + " OCT";
        }
        if (position == 3) {
            return resources.getString(R.string.unit_base_sixteen) + " HEX";
        }
        return resources.getString(R.string.unit_base_ten) + " DEC";
    }

    /**
     * Saves the bases and stores the focused field's text in savedInput, then rebuilds the views.
     * When isChanged is false it does nothing. The zoom observer passes multiWindowChanged here,
     * so that call rebuilds only after a multi-window change.
     */
    public void refreshForWindowChange(boolean isChanged) {
        LogUtils.debug(TAG, "multiWindowModeChangedToRefreshUi  isChanged=" + isChanged);
        if (isChanged) {
            saveStates();

            if (srcFocused && srcEditText != null) {
                savedInput = srcEditText.getText().toString();
            }
            if (!srcFocused && dstEditText != null) {
                savedInput = dstEditText.getText().toString();
            }
            // Posting defers the rebuild to a later message on the UI thread, where convertHandler
            // was created in onCreate. The text was captured above, before removeAllViews discards
            // the fields. addData in initView then puts the text back.
            convertHandler.post(new Runnable() {
                @Override
                public void run() {
                    WindowUtils.applyDisplayDensity(context);
                    rateContent.removeAllViews();
                    initView();
                    multiWindowChanged = false;
                }
            });
        }
    }

    /**
     * Sets the field to null after unregistering, so a second call does nothing.
     */
    private void unregisterZoomObserver() {
        if (zoomObserver != null) {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(zoomObserver);
            zoomObserver = null;
        }
    }

    /**
     * Created during field initialisation, so it already exists when onCreate registers it.
     */
    private IOplusZoomWindowObserver zoomObserver = new ZoomWindowObserver(this);

    /**
     * Callback from the zoom window manager. It holds the activity only through a WeakReference,
     * so a registered observer does not keep a finished activity alive, and every callback first
     * checks that the activity still exists.
     */
    private static class ZoomWindowObserver extends IOplusZoomWindowObserver.Stub {
        WeakReference<BaseConvertActivity> activityRef;

        ZoomWindowObserver(BaseConvertActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onInputMethodChanged(boolean isShow) {
            LogUtils.debug(TAG, " onInputMethodChanged");
        }

        @Override
        public void onZoomWindowDied(String pkg) {
            LogUtils.debug(TAG, " onZoomWindowDied");
        }

        /**
         * Only checks that the window info belongs to this package and logs; a hide causes no
         * layout change.
         */
        @Override
        public void onZoomWindowHide(OplusZoomWindowInfo zoomWindowInfo) {
            LogUtils.debug(TAG, " onZoomWindowHide ");
            BaseConvertActivity instance = activityRef.get();
            if (instance == null) {
                return;
            }
            if (zoomWindowInfo == null || !instance.getPackageName().equals(zoomWindowInfo.zoomPkg)) {
                LogUtils.debug(TAG, " onZoomWindowHide is error");
                return;
            }
        }

        /**
         * Switches to the UI thread before touching activity state. For missing info or another
         * package, it rebuilds only if a multi-window change is pending. For this package, a
         * pending multi-window change or a zoom layout already in use just clears the flag;
         * otherwise the views are rebuilt.
         */
        @Override
        public void onZoomWindowShow(OplusZoomWindowInfo zoomWindowInfo) {
            LogUtils.debug(TAG, " onZoomWindowShow ");
            BaseConvertActivity instance = activityRef.get();
            if (instance == null) {
                return;
            }
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (zoomWindowInfo == null || !instance.getPackageName().equals(zoomWindowInfo.zoomPkg)) {
                        LogUtils.debug(TAG, " onZoomWindowShow is error");
                        instance.refreshForWindowChange(instance.multiWindowChanged);
                        return;
                    }
                    if (instance.multiWindowChanged || instance.isTablet) {
                        instance.multiWindowChanged = false;
                        return;
                    }
                    instance.refreshForWindowChange(true);
                }
            });
        }
    }

    /**
     * Makes the tapped field focusable and requests focus only when it does not already have it.
     * The resulting focus change is what UnitFocusListener reacts to.
     */
    private void focusView(View view) {
        if (!view.hasFocus()) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    /**
     * Writes both labels and their codes to prefs. Runs from onStop and before every rebuild, so
     * the bases survive leaving with back or up as well as window changes.
     */
    private void saveStates() {
        LogUtils.debug(TAG, "saveStates（）");
        if (context != null) {
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(UNIT_SAVE_SRC_KEY, srcBaseName);
                // functionItems.get(position) needs positions 0 to 3 and a list of at least four
                // items.
                editor.putString(UNIT_SAVE_SRC_NAME_CODE, functionItems.get(srcBasePosition).getCode());
                editor.putString(UNIT_SAVE_DST_KEY, dstBaseName2);
                editor.putString(UNIT_SAVE_DST_NAME_CODE, functionItems.get(dstBasePosition).getCode());
                editor.commit();
            }
        }
    }

    /**
     * Replaces only the start and end margins of the view with the fold display paddings; top and
     * bottom margins are kept.
     */
    private void setFoldMargins(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginStart(resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start));
        layoutParams.setMarginEnd(resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_end));
        view.setLayoutParams(layoutParams);
    }

    /**
     * Dismisses any sheet still held before showing the new one under the tag "bottom sheet".
     * restoreCurrencyPanel searches for that same tag after a rebuild.
     */
    private void showPanel(COUIPanelFragment panelFragment) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        bottomSheet = new COUIBottomSheetDialogFragment();
        bottomSheet.setMainPanelFragment(panelFragment);
        bottomSheet.show(getSupportFragmentManager(), "bottom sheet");
    }

    /**
     * Key-down events go to KeyDispatchUtils with the radix of the focused side, for example 16
     * when a hexadecimal field is focused, so it can reject keys that do not belong to that base.
     * Other actions are logged and passed to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (srcFocused) {
                return KeyDispatchUtils.dispatchKeyEvent(
                    basePositionValue(srcBasePosition),
                    keyEvent, this, this.keypadHelper, this);
            } else {
                return KeyDispatchUtils.dispatchKeyEvent(
                    basePositionValue(dstBasePosition),
                    keyEvent, this, this.keypadHelper, this);
            }
        } else {
            LogUtils.debug(TAG, "dispatchKeyEvent action=" + keyEvent.getAction()
                    + ",code = " + keyEvent.getKeyCode());
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Callback for KeyDispatchUtils. It goes directly to the platform dispatch and skips the
     * override above, so a key is not routed back into KeyDispatchUtils.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Switches the driving side when a field gains focus. It retargets the keypad helper to that
     * field's display, gives the focused field the primary colour and the other the neutral one,
     * and enables the digit keys of the focused side's base. Focus loss is ignored.
     */
    private class UnitFocusListener implements View.OnFocusChangeListener {
        ColorDisplay srcDisplay, dstDisplay;
        ColorAdjustSizeEditText srcEditText, dstEditText;

        public UnitFocusListener(ColorDisplay srcDisplay, ColorDisplay dstDisplay,
                                 ColorAdjustSizeEditText srcEditText, ColorAdjustSizeEditText dstEditText) {
            this.srcDisplay = srcDisplay;
            this.dstDisplay = dstDisplay;
            this.srcEditText = srcEditText;
            this.dstEditText = dstEditText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.unit_src_edit_text:
                        // Runs when focus arrives from the destination side, or on the first focus
                        // change even if the source is already marked focused. A repeated focus on
                        // the same side does nothing.
                        if (!srcFocused || firstEnter) {
                            firstEnter = false;
                            srcFocused = true;
                            keypadHelper.initWithFenFlag(context, srcDisplay, true, true);
                            srcEditText.setTextColor(COUIContextUtil.getAttrColor(context,
                                    com.garberex.appcompat.R.attr.couiColorPrimary));
                            dstEditText.setTextColor(COUIContextUtil.getAttrColor(context,
                                    R.attr.couiColorPrimaryNeutral));
                            srcEditText.setAlpha(1.0f);
                            dstEditText.setAlpha(1.0f);
                            updateBaseButtons(srcBasePosition);
                        }
                        break;
                    case R.id.unit_dst_edit_text:
                        if (srcFocused || firstEnter) {
                            firstEnter = false;
                            srcFocused = false;
                            keypadHelper.initWithFenFlag(context, dstDisplay, true, true);
                            srcEditText.setTextColor(COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimaryNeutral));
                            dstEditText.setTextColor(COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary));
                            dstEditText.setAlpha(1.0f);
                            srcEditText.setAlpha(1.0f);
                            updateBaseButtons(dstBasePosition);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handler bound to the thread that creates it, which is the UI thread in onCreate. In this
     * class it carries only the posted rebuild, and it holds the activity weakly.
     */
    private static class ConvertHandler extends Handler {
        WeakReference<BaseConvertActivity> activityRef;

        ConvertHandler(BaseConvertActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Created in setupViews on every rebuild and shared by both fields.
     */
    private UnitFocusListener focusListener = null;

    /**
     * Tells both fields their radix, then enables digit keys for the given position. For example,
     * OCT (position 1) enables the first six list entries, 2 to 7, and disables 8, 9 and A to F.
     */
    private void updateBaseButtons(int basePosition) {
        srcEditText.setBasePosition(basePositionValue(srcBasePosition));
        dstEditText.setBasePosition(basePositionValue(dstBasePosition));
        switch (basePosition) {
            case 0:
                setButtonsEnabled(0);
                break;
            case 1:
                setButtonsEnabled(6);
                break;
            case 2:
                setButtonsEnabled(8);
                break;
            case 3:
                setButtonsEnabled(digitButtons.size());
                break;
            default:
                break;
        }
    }

    /**
     * Enables the first count buttons and disables the rest. For example, a count of 8 enables 2
     * to 9 and disables A to F, and 0 disables all fourteen. A count larger than the list simply
     * enables every button.
     */
    private void setButtonsEnabled(int count) {
        for (int i = 0; i < digitButtons.size(); i++) {
            if (i < count) {
                digitButtons.get(i).setEnabled(true);
            } else {
                digitButtons.get(i).setEnabled(false);
            }
        }
    }

    /**
     * Maps a position to its radix: 0 gives 2, 1 gives 8, 2 gives 10, 3 gives 16, and any other
     * value gives 10.
     */
    private int basePositionValue(int position) {
        int basePosition = 2;
        switch (position) {
            case 0:
                basePosition = 2;
                break;
            case 1:
                basePosition = 8;
                break;
            case 2:
                basePosition = 10;
                break;
            case 3:
                basePosition = 16;
                break;
            default:
                basePosition = 10;
                break;
        }
        LogUtils.debug(TAG, "  basePosition = " + basePosition + "   position = " + position);
        return basePosition;
    }

    /**
     * type is 0 for a source pick and 1 for a destination pick, matching the first argument that
     * setupViews passes to ChooseCurrencyPanel.newInstance. Only picks with fromType 1 are acted
     * on.
     */
    public interface OnBaseItemClickListener {
        void onItemClick(int type, UnitData.Item base, int fromType);
    }

    /**
     * Applies a base chosen in the chooser sheet. The activity is held weakly, and the pick is
     * dropped if the activity is gone, finishing or destroyed, or if its name views are not set
     * up.
     */
    private static class BaseItemClickListener implements OnBaseItemClickListener {
        WeakReference<BaseConvertActivity> activityRef = null;

        public BaseItemClickListener(BaseConvertActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(int type, UnitData.Item base, int fromType) {
            LogUtils.debug(TAG, "onItemClick 0");
            BaseConvertActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (activity.srcNameView == null || activity.dstNameView == null) {
                return;
            }
            if (activity.bottomSheet != null) {
                activity.bottomSheet.dismiss();
            }

            // Source pick. An unchanged name returns early. Otherwise the new position is stored
            // before any text is written. With the source focused, its text is reset to "1" and
            // its keys updated. With the destination focused, both radices are updated and the
            // destination's own text is set again through setTextWithTypeFace.
            if (base != null) {
                if (type == 0 && fromType == 1) {
                    String srcName = base.getName();
                    if (TextUtils.equals(activity.srcBaseName, srcName)) {
                        return;
                    }
                    activity.srcBaseName = srcName;
                    activity.srcNameView.setText(srcName);
                    activity.srcBasePosition = activity.parseBaseIndex(base.getCode());
                    if (activity.srcFocused) {
                        activity.srcEditText.setTextWithTypeFace("1");
                        activity.updateBaseButtons(activity.srcBasePosition);
                    } else {
                        activity.srcEditText.setBasePosition(activity.basePositionValue(activity.srcBasePosition));
                        activity.dstEditText.setBasePosition(activity.basePositionValue(activity.dstBasePosition));
                        String dstBase = activity.dstEditText.getText().toString();
                        activity.dstEditText.setTextWithTypeFace(dstBase);
                    }
                }
                // Destination pick, the mirror of the source case. An unchanged name returns
                // early. With the destination focused, keys are updated and the text is reset to
                // "1". Otherwise both radices are updated and the source's own text is set again.
                if (type == 1 && fromType == 1) {
                    String dstName = base.getName();
                    if (TextUtils.equals(activity.dstBaseName2, dstName)) {
                        return;
                    }
                    activity.dstBasePosition = activity.parseBaseIndex(base.getCode());
                    activity.dstBaseName2 = dstName;
                    activity.dstNameView.setText(dstName);
                    if (!activity.srcFocused) {
                        activity.updateBaseButtons(activity.dstBasePosition);
                        activity.dstEditText.setTextWithTypeFace("1");
                    } else {
                        activity.srcEditText.setBasePosition(activity.basePositionValue(activity.srcBasePosition));
                        activity.dstEditText.setBasePosition(activity.basePositionValue(activity.dstBasePosition));
                        String srcBase = activity.srcEditText.getText().toString();
                        activity.srcEditText.setTextWithTypeFace(srcBase);
                    }
                }
            }
        }
    }

    /**
     * Starts the bar at the stored transparency. Each change maps the progress to an alpha through
     * SettingUtils.getZoomScale, stores the progress and applies the alpha. Starting a drag
     * cancels the pending auto-hide, and ending it hides the bar and shows the toolbar again.
     */
    private void initSeekBar() {
        seekBar.setProgress(SettingUtils.getZoomTransparencySize(this));
        seekBarListener = new COUISeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(COUISeekBar bar, int progress, boolean fromUser) {
                float alpha = SettingUtils.getZoomScale(progress);
                SettingUtils.setZoomTransparencySize(context, progress);
                setAlphaWithBar(alpha, seekBar);
            }

            public void onStartTrackingTouch(COUISeekBar bar) {
                LogUtils.debug(TAG, "onStartTrackingTouch");
                seekBarLayout.removeCallbacks(hideToolbarRunnable);
            }

            public void onStopTrackingTouch(COUISeekBar bar) {
                LogUtils.debug(TAG, "onStopTrackingTouch");
                seekBarLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        };
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private COUISeekBar.OnSeekBarChangeListener seekBarListener;

    /**
     * Detaches the seek bar listener before super.onDestroy. After it, any pending
     * hideToolbarRunnable is removed, the sheet reference is dropped and the zoom observer is
     * unregistered, so the window manager no longer calls into this activity.
     */
    @Override
    public void onDestroy() {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBarListener = null;
        }

        super.onDestroy();

        if (seekBarLayout != null) {
            seekBarLayout.removeCallbacks(hideToolbarRunnable);
        }

        if (bottomSheet != null) {
            bottomSheet = null;
        }
        unregisterZoomObserver();
    }

    /**
     * Runs once the menu exists, since it uses zoomTransparencyItem. Selecting the item swaps the
     * toolbar for the transparency bar. Returning false leaves the selection to the normal menu
     * handling as well.
     */
    private void initToolbar() {
        hideToolbarViews();
        LogUtils.debug(TAG, "initToolbar()");
        initSeekBar();
        zoomTransparencyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toolbar.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                seekBar.setVisibility(View.VISIBLE);
                // Hides the bar again after 2000 ms unless a drag starts first, which removes this
                // callback.
                seekBarLayout.postDelayed(hideToolbarRunnable, 2000L);
                return false;
            }
        });
    }

    /**
     * Restores the toolbar only if the bar is still showing, so a late run after
     * onStopTrackingTouch changes nothing.
     */
    private Runnable hideToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekBarLayout != null && seekBarLayout.getVisibility() != View.GONE) {
                seekBarLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * When FeatureFlags2.isSystemAlphaAdjust holds, no menu is inflated and false hides the menu.
     * zoomTransparencyItem then stays null, and hideToolbarViews returns after showing the
     * toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.debug(TAG, "onCreateOptionsMenu()");
        if (FeatureFlags2.isSystemAlphaAdjust()) {
            seekBarLayout.setVisibility(View.GONE);
            return false;
        } else {
            getMenuInflater().inflate(R.menu.zoom_setting_menu, menu);
            zoomTransparencyItem = menu.findItem(R.id.item_zoom_transparency);
            initToolbar();
            return true;
        }
    }

    /**
     * Registered only on the two fields; a tap focuses the tapped field.
     */
    @Override
    public void onClick(View v) {
        focusView(v);
    }

    /**
     * Converts a number between the two bases, from source to destination when isSrcToDst is true.
     * Empty input gives "1", and anything DecimalParts does not accept as a simple number gives
     * "0". Equal bases return the input or its integer part. Otherwise the integer part goes
     * through calculateInt and a fraction with a nonzero digit through calculateRight; a parse
     * failure gives "ERROR!".
     */
    public String calculateUnit(String initital, boolean isSrcToDst) {
        LogUtils.debug(TAG, "calculateUnit inputStrSrc  input=" + initital);
        String displayResult = "0";
        if (initital.isEmpty()) {
            return "1";
        }
        boolean isSameBase = (srcBasePosition == dstBasePosition);
        if (!DecimalParts.isSimpleNumber(initital)) {
            return "0";
        }
        try {
            if (DecimalParts.hasDecimalPoint(initital)) {
                String integerPart = DecimalParts.getIntegerPart(initital);
                String fractionPartExcludingDot = DecimalParts.getFractionPart(initital);
                boolean isFractionEmpty = fractionPartExcludingDot.isEmpty();
                // A trailing separator or an all-zero fraction is treated as an integer. For
                // example, "101.00" from binary to decimal is converted as its normalised integer
                // part, giving "5" when ColorDisplay.normalizeInput leaves "101" unchanged.
                if (isFractionEmpty || !BaseConvertUtils.hasNonZeroDigit(fractionPartExcludingDot)) {
                    if (isSameBase) {
                        return ColorDisplay.normalizeInput(integerPart);
                    } else {
                        String resultInt = calculateInt(ColorDisplay.normalizeInput(integerPart), isSrcToDst);
                        return resultInt;
                    }
                } else {
                    if (isSameBase) {
                        return initital;
                    }
                    String calculateInt = calculateInt(integerPart, isSrcToDst);
                    String calculateDouble = calculateRight(fractionPartExcludingDot, isSrcToDst);
                    LogUtils.debug(TAG, "calculateRateUnit calculateInt=" + calculateInt + "  calculateDouble = " + calculateDouble);
                    // "ERROR!" from the fraction conversion is returned on its own, without the
                    // integer part.
                    if(calculateDouble.equals("ERROR!")){
                        return "ERROR!";
                    }
                    // A converted fraction with no nonzero digit is dropped, leaving only the
                    // integer result.
                    if (BaseConvertUtils.hasNonZeroDigit(calculateDouble)) {
                        displayResult = calculateInt + LocaleSeparators.getDecimalSeparatorCompat() + calculateDouble;
                    } else {
                        displayResult = calculateInt;
                    }
                }
            } else {
                if (isSameBase) {
                    return initital;
                }
                String calculateInt = calculateInt(initital, isSrcToDst);
                displayResult = calculateInt;
            }
        } catch (NumberFormatException e) {
            displayResult = "ERROR!";
        }
        return displayResult;
    }

    /**
     * Shows both labels, enables keys for the focused side and puts savedInput into that field.
     * The setText fires its watcher, which fills the other field. Focus colours are set only after
     * the first focus change has happened; before that, the defaults from initUnitViews stay.
     */
    private void addData() {
        LogUtils.debug(TAG, "addData() " + srcFocused);
        srcNameView.setText(srcBaseName);
        dstNameView.setText(dstBaseName2);
        if (srcFocused) {
            updateBaseButtons(srcBasePosition);
            srcEditText.setText(savedInput);
            if (!firstEnter) {
                srcEditText.setTextColor(COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary));
                dstEditText.setTextColor(COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimaryNeutral));
                srcEditText.setAlpha(1.0f);
                dstEditText.setAlpha(1.0f);
            }
        } else {
            updateBaseButtons(dstBasePosition);
            dstEditText.setText(savedInput);
            if (!firstEnter) {
                dstEditText.setTextColor(COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary));
                srcEditText.setTextColor(COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimaryNeutral));
                dstEditText.setAlpha(1.0f);
                srcEditText.setAlpha(1.0f);
            }
        }
    }

    /**
     * Applies the auto-size limits to every keypad key, including 00, 0, 1 and the decimal point.
     * Keys missing from the current layout are logged and skipped.
     */
    private void initDigitButtonStyles() {
        int[] digitIds = {R.id.digit_00, R.id.digit_0, R.id.dec_point, R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4,
                R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8, R.id.digit_9, R.id.digit_a, R.id.digit_b,
                R.id.digit_c, R.id.digit_d, R.id.digit_e, R.id.digit_f};
        for (int digitId : digitIds) {
            COUIButton digitButton = findViewById(digitId);
            if (digitButton != null) {
                styleDigitButton(digitButton);
            } else {
                LogUtils.error(TAG, "COUIButtonId-" + digitId + "not found ");
            }
        }
    }

    /**
     * Applies uniform auto-size text limits to a keypad button.
     */
    private void styleDigitButton(COUIButton button) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP: text auto-sizes from 4 to 32 dip in 2-dip steps
        // in landscape, and from 4 to 40 dip in portrait.
        if (WindowUtils.isLandscapeRotation(this)) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 4, 32, 2, 1);
        } else {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 4, 40, 2, 1);
        }
    }

    /**
     * Parses src in the input base with BigInteger and prints it in the output base, with
     * hexadecimal in upper case. For example, "1010" from position 0 to position 3 is 10, which
     * prints as "a" and is returned as "A". Digits outside the input base throw
     * NumberFormatException, which calculateUnit catches. Empty input returns "1".
     */
    public String calculateInt(String src, boolean isSrcToDst) {
        if (src.isEmpty()) {
            return "1";
        }
        String result = "0";
        int from = srcBasePosition;
        int to = dstBasePosition;
        if (!isSrcToDst) {
            from = dstBasePosition;
            to = srcBasePosition;
        }
        BigInteger decimalValue;
        // Position 2 reads decimal. Position 3, and any value other than 0, 1 or 2, reads
        // hexadecimal. On output, anything other than 0, 1 and 3 prints decimal.
        if (from == 2) {
            decimalValue = new BigInteger(src, 10);
        } else if (from == 0) {
            decimalValue = new BigInteger(src, 2);
        } else if (from == 1) {
            decimalValue = new BigInteger(src, 8);
        } else {
            decimalValue = new BigInteger(src, 16);
        }
        if (to == 0) {
            result = decimalValue.toString(2);
        } else if (to == 1) {
            result = decimalValue.toString(8);
        } else if (to == 3) {
            result = decimalValue.toString(16).toUpperCase();
        } else {
            result = decimalValue.toString(10);
        }
        LogUtils.debug(TAG, "calculateRateUnit result=" + result);
        return result;
    }

    /**
     * Converts the digits after the separator. It first turns them into a decimal fraction, then
     * converts that fraction to the output base. calculateUnit calls it only with a non-empty
     * fraction containing a nonzero digit, so the "1" returned for empty input does not occur on
     * that path.
     */
    public String calculateRight(String inputRight, boolean isSrcToDst) {
        LogUtils.debug(TAG, "  calculateRateUnitRight input =" + inputRight);
        if (inputRight.isEmpty()) {
            return "1";
        }
        String resultRight = "0";
        int from = srcBasePosition;
        int to = dstBasePosition;
        if (!isSrcToDst) {
            from = dstBasePosition;
            to = srcBasePosition;
        }
        if (from == 2) {
            // A decimal input fraction is already in decimal form, so it only gets a leading "0"
            // and the separator; for example, "75" becomes "0.75" with a dot separator.
            resultRight = "0" + LocaleSeparators.getDecimalSeparatorCompat() + inputRight;
        } else if (from == 0) {
            resultRight = BaseConvertUtils.convertBaseToDecimal(inputRight, 2);
        } else if (from == 1) {
            resultRight = BaseConvertUtils.convertBaseToDecimal(inputRight, 8);
        } else {
            resultRight = BaseConvertUtils.convertBaseToDecimal(inputRight, 16);
        }
        LogUtils.debug(TAG, "calculateRateUnit resultRight=" + resultRight);
        String result = resultRight;
        // A decimal target, position 2, keeps the decimal form from above. Other targets are
        // converted with BaseConvertUtils.convertFractionToBase.
        if (to == 0) {
            result = BaseConvertUtils.convertFractionToBase(resultRight, 2);
        } else if (to == 1) {
            result = BaseConvertUtils.convertFractionToBase(resultRight, 8);
        } else if (to == 3) {
            result = BaseConvertUtils.convertFractionToBase(resultRight, 16);
        }
        LogUtils.debug(TAG, "calculateRateUnit result=" + result);
        // Only a result that contains a decimal point goes through
        // DecimalParts.removeLeadingZeroPrefix. The caller joins the returned text after its own
        // separator.
        if (!DecimalParts.hasDecimalPoint(result)) {
            return result;
        }
        String removeResult = DecimalParts.removeLeadingZeroPrefix(result);
        return removeResult;
    }

}
