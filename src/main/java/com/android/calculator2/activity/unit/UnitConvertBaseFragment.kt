package com.android.calculator2.activity.unit

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.util.DensityUtils
import app.util.FeatureFlags
import app.util.HandlerThreadManager
import app.util.KeypadClickListener
import app.util.LayoutUtils
import app.util.LocaleSeparators
import app.util.LogUtils
import app.util.WindowUtils

import com.android.calculator2.CalculatorApplication
import com.android.calculator2.ui.widget.COUIButton
import com.android.calculator2.ui.widget.ColorAdjustSizeEditText
import com.android.calculator2.ui.widget.ColorDisplay
import com.android.calculator2.ui.widget.ConvertGrid
import com.android.calculator2.ui.widget.InterceptFrameLayout
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.oneplus.calculator.R
import com.oplus.zoomwindow.IOplusZoomWindowObserver
import com.oplus.zoomwindow.OplusZoomWindowInfo
import com.oplus.zoomwindow.OplusZoomWindowManager

import panel.ChooseUnitPanel
import panel.ConvertPanelFragment

import fenteto.UnitData.Item as UnitItem

import database.LanguageDbHelper

import java.lang.ref.WeakReference

/**
 * Serves as the click listener of both edit fields. setupViews makes them non-focusable, so the
 * first tap lands in onClick, which turns focusability on and requests focus, and that focus
 * change reaches InputFocusListener to switch the active field.
 */
class UnitConvertBaseFragment :
    Fragment(),
    View.OnClickListener {
    /**
     * Holds the one bottom sheet this fragment has shown. showPanel dismisses it before replacing
     * it, UnitItemSelectListener dismisses it after a pick, bindChooseUnitPanel finds it again by
     * tag after recreation, and onDestroy clears it.
     */
    private var bottomSheetFragment: COUIBottomSheetDialogFragment? = null
    /**
     * These two flags mark which field is the input. InputFocusListener sets one and clears the
     * other; when both are false, as on a fresh start, updateInputDisplay and the load paths treat
     * the source field as the input.
     */
    private var dstEditFocused = false
    private var dstEditText: ColorAdjustSizeEditText? = null
    private var dstDisplay: ColorDisplay? = null
    private var dstNameView: TextView? = null
    private var dstNextIcon: ImageView? = null
    /**
     * Rate of the destination unit as handed to convertValue. It is 0.0 until queryTranslations,
     * TranslationLoadTask or a unit pick sets it, and it keeps its old value when the database
     * returns no row for the unit.
     */
    private var dstRate = 0.0
    /**
     * Localized destination unit name read from the translation column; left unchanged when the
     * lookup finds no row or no such column.
     */
    private var dstTranslation: String? = null
    /**
     * Unit code used as the key for both the translation and the rate lookups. Equal source and
     * destination codes make the conversion paths skip the rates and carry the text across as is.
     */
    private var dstUnitName: String? = null
    /**
     * Together with screenHeightDp, screenWidthDp and densityDpi, the last configuration values
     * seen; onConfigurationChanged rebuilds only when one of the four differs. The two screen
     * sizes are seeded in onCreate, while this and densityDpi start at 0.
     */
    private var fontScale = 0f
    /**
     * Created with the fragment; the no-argument Handler constructor binds it to the looper of the
     * thread that constructs the fragment, so refreshUi runs on that thread when messages are
     * handled.
     */
    private var handler = RefreshHandler(this)
    /**
     * Keypad listener created in onCreate. init is called with the display it should write into:
     * the source display at setup and the other display whenever focus moves. The same instance is
     * installed on the keyboard grid and on the zoom buttons.
     */
    private var inputListener: KeypadClickListener? = null
    private var keyboardGrid: ConvertGrid? = null
    /**
     * Only the most recently started task is kept, and onDestroy cancels it; starting a new task
     * does not cancel an earlier one.
     */
    private var loadTask: TranslationLoadTask? = null
    /**
     * Set by onMultiWindowModeChanged and cleared by onZoomWindowShow, which uses it to decide
     * whether a zoom-window event still needs a rebuild.
     */
    private var multiWindowChanged = false
    /**
     * Rate table that the stored unit names belong to; restoreData compares it with the activity's
     * rateKey to decide whether the stored names can be reused.
     */
    private var rateTableName: String? = null
    /**
     * The view tree built by initView. refreshUi replaces it with a fresh inflation and nests that
     * inside the fragment's first root view.
     */
    private var rootView: View? = null
    /**
     * Typed text to put back into a field on the next initView, stored normalized. It comes from
     * the saved-state bundle in onCreate or from refreshUi just before a rebuild.
     */
    private var savedDstInput: String? = null
    private var savedSrcInput: String? = null
    private var screenHeightDp = 0
    private var screenWidthDp = 0
    private var srcDisplay: ColorDisplay? = null
    /**
     * Restored from the saved-state bundle in onCreate; the bundle holds it only when the source
     * field had focus and non-empty text.
     */
    private var srcEditFocused = false
    private var srcEditText: ColorAdjustSizeEditText? = null
    private var srcNameView: TextView? = null
    private var srcNextIcon: ImageView? = null
    /**
     * Same lifecycle as dstRate; the two conversion directions pass the pair in swapped order.
     */
    private var srcRate = 0.0
    private var srcTranslation: String? = null
    private var srcUnitName: String? = null
    /**
     * Dimension used by initViews for the unit-name text size. initView resets it on every pass
     * and inflateZoomLayout switches it for its largest layout.
     */
    private var textSizeRes = R.dimen.TD09
    private var toast: Toast? = null
    private var unitItemListener: UnitItemSelectListener? = null
    /**
     * Preferences holding the unit names and table names. It stays null when the host is not a
     * UnitConvertBaseActivity, and then saveData and loadSavedData skip their preference steps.
     */
    private var unitPrefs: SharedPreferences? = null
    /**
     * True when initView took the zoom-density branch; read by onZoomWindowShow and by initView to
     * decide on updateLayoutForWidth.
     */
    private var zoomLayout = false
    /**
     * Built during construction, registered in onCreate and unregistered in onDestroy.
     */
    private var zoomWindowObserver: IOplusZoomWindowObserver? = ZoomWindowObserver(this)
    private var densityDpi = 0
    /**
     * Typed host, set in onCreate only when the host is a UnitConvertBaseActivity and cleared in
     * onDestroy. Inside this class the name refers to this property rather than Fragment's own
     * accessor, which is why raw host access goes through getActivity(). While it is null,
     * convertValue returns "0" and setup steps that need it are skipped.
     */
    private var activity: UnitConvertBaseActivity? = null
    /**
     * Table used for unit-name lookups. onCreate does not read it, so it is null until
     * loadSavedData or TranslationLoadTask fills it.
     */
    private var translationTableName: String? = null
    /**
     * Shared by both edit fields; created in onCreate so it exists before setupViews installs it.
     */
    private var editFocusListener: InputFocusListener? = null

    /**
     * Reacts only to a gain of focus. The focused field is drawn in the primary colour and the
     * other in the neutral colour, both at full alpha; the colour step is skipped when activity is
     * null, but the alpha step is not.
     */
    private inner class InputFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                when (v.id) {
                    R.id.unit_src_edit_text -> {
                        val mainActivity = activity
                        if (mainActivity != null) {
                            srcEditText?.setTextColor(COUIContextUtil.getAttrColor(mainActivity, com.garberex.appcompat.R.attr.couiColorPrimary))
                            dstEditText?.setTextColor(
                                COUIContextUtil.getAttrColor(
                                    mainActivity,
                                    R.attr.couiColorPrimaryNeutral,
                                ),
                            )
                        }
                        srcEditText?.setAlpha(1.0f)
                        dstEditText?.setAlpha(1.0f)
                        // The guard makes repeated focus events on the already active field do
                        // nothing more. On a real switch both flags flip first, then inputListener
                        // is re-initialized with this side's display so keypad input lands here.
                        if (!srcEditFocused) {
                            srcEditFocused = true
                            dstEditFocused = false
                            if (activity != null) {
                                inputListener?.init(activity, srcDisplay, true)
                            } else {
                                LogUtils.debug(
                                    "UnitConvertBaseFragment",
                                    "mActivity is null, mInputListener no setHandler",
                                )
                            }
                        }
                    }

                    R.id.unit_dst_edit_text -> {
                        val mainActivity2 = activity
                        if (mainActivity2 != null) {
                            dstEditText?.setTextColor(COUIContextUtil.getAttrColor(mainActivity2, com.garberex.appcompat.R.attr.couiColorPrimary))
                            srcEditText?.setTextColor(
                                COUIContextUtil.getAttrColor(
                                    mainActivity2,
                                    R.attr.couiColorPrimaryNeutral,
                                ),
                            )
                        }
                        dstEditText?.setAlpha(1.0f)
                        srcEditText?.setAlpha(1.0f)
                        // Mirror of the source branch; after this switch the text watchers convert
                        // from the destination field into the source field.
                        if (!dstEditFocused) {
                            dstEditFocused = true
                            srcEditFocused = false
                            if (activity != null) {
                                inputListener?.init(activity, dstDisplay, true)
                            } else {
                                LogUtils.debug(
                                    "UnitConvertBaseFragment",
                                    "mActivity is null, mInputListener no setHandler",
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keys for two stores: the NAME, RATE_TABLE and TRANSLATION_TABLE keys go to the shared
     * preferences file, while the EDIT and EDIT_FOCUS keys go only into the saved-instance-state
     * bundle.
     */
    companion object FACTORY {
        private const val BOTTOMSHEET_FRAGMENT = "bottom sheet"
        /**
         * The only message code that RefreshHandler acts on.
         */
        private const val EVENT_UPDATE_UI = 1
        private const val UNIT_SHARED_FILE = "unit_convert_sp"
        private const val UNIT_SHARED_NAME_SRC_KEY = "unit_name_src_key"
        private const val UNIT_SHARED_NAME_DST_KEY = "unit_name_dst_key"
        private const val UNIT_SHARED_RATE_TABLE_NAME_KEY = "unit_rate_table_key"
        private const val UNIT_SHARED_TRANSLATION_TABLE_NAME_KEY = "unit_translation_table_key"
        private const val UNIT_SHARED_EDIT_FOCUS_SRC_KEY = "unit_edit_focus_src_key"
        private const val UNIT_SHARED_EDIT_FOCUS_DST_KEY = "unit_edit_focus_dst_key"
        private const val UNIT_SHARED_EDIT_SRC_KEY = "unit_edit_src_key"
        private const val UNIT_SHARED_EDIT_DST_KEY = "unit_edit_dst_key"

        fun newInstance(): UnitConvertBaseFragment {
            return UnitConvertBaseFragment()
        }
    }

    /**
     * Called from onDestroy to undo the registration made in onCreate; a null observer is skipped.
     */
    private fun unregisterZoomObserver() {
        zoomWindowObserver?.let { obs ->
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(obs)
        }
    }

    /**
     * The fields start non-focusable, so focusability has to be switched on before requestFocus
     * can move focus to them. A field that already holds focus is left alone, so its focus
     * listener does not fire again.
     */
    private fun requestFocusOnView(view: View) {
        if (!view.hasFocus()) {
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.requestFocus()
        }
    }

    /**
     * Overwrites only the start and end margins with the fold padding dimensions, keeping top and
     * bottom. The view must be non-null and carry LinearLayout parameters, as the cast throws
     * otherwise.
     */
    private fun setFoldMargins(view: View?) {
        val layoutParams = view?.layoutParams as LinearLayout.LayoutParams
        layoutParams.marginStart =
            resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start)
        layoutParams.marginEnd =
            resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_end)
        view?.layoutParams = layoutParams
    }

    /**
     * The new sheet is stored before show is called, so UnitItemSelectListener can dismiss it when
     * a unit is picked. The constant tag is what bindChooseUnitPanel searches for after
     * recreation.
     */
    private fun showPanel(fragment: COUIPanelFragment) {
        bottomSheetFragment?.dismiss()
        val fragment2 = COUIBottomSheetDialogFragment().also { bottomSheetFragment = it }
        fragment2.setMainPanelFragment(fragment)
        bottomSheetFragment?.show(childFragmentManager, BOTTOMSHEET_FRAGMENT)
    }

    private fun setupLongClickListeners() {
        // Each field copies its own full text. The handlers return true, which consumes the long
        // press.
        srcEditText?.setOnLongClickListener { v: View -> copySrcToClipboard(v) }
        dstEditText?.setOnLongClickListener { v: View -> copyDstToClipboard(v) }
    }

    private fun copySrcToClipboard(v: View): Boolean {
        val txt = srcEditText?.text.toString()
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE. With no host or no clipboard
        // manager nothing is copied and no toast is shown, but the long press is still consumed.
        val manager = activity?.getSystemService("clipboard") as? ClipboardManager
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("unit_clip_label", txt))
            showCopiedToast()
        }
        return true
    }

    private fun copyDstToClipboard(v: View): Boolean {
        val txt = dstEditText?.text.toString()
        val manager = activity?.getSystemService("clipboard") as? ClipboardManager
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("unit_clip_label", txt))
            showCopiedToast()
        }
        return true
    }

    private fun showCopiedToast() {
        // Cancelling the previous toast keeps rapid repeated copies from queuing several messages;
        // a duration of 0 is Toast.LENGTH_SHORT.
        toast?.cancel()
        val context = activity
        if (context != null) {
            val string = resources.getString(R.string.result_had_been_copy)
            toast = Toast.makeText(context, string, 0)
            toast?.show()
        }
    }

    /**
     * A fresh task is built on each call because an AsyncTask instance can execute only once.
     */
    private fun startLoadTask() {
        val task = TranslationLoadTask(this)
        loadTask = task
        task.execute()
    }

    /**
     * Always writes "1" into the field; the branches only choose its text size. Under zoom density
     * with an aspect type other than 3 the size is left as is. Otherwise a window under 480dp by
     * its second size entry, or one for which fitsLayoutMode holds, gets the multi-currency size
     * and the rest get TD18; a 470dp value takes the first size even when fitsLayoutMode is false.
     */
    private fun initInputText(editText: EditText?) {
        val windowSize = LayoutUtils.getWindowSize(activity, false)
        val densityLevel = FeatureFlags.getWindowLayoutType(activity)
        if (FeatureFlags.shouldApplyZoomDensity(activity) && FeatureFlags.getAspectType(activity) != 3) {
            editText?.setText("1")
        } else {
            val isSmallScreen = DensityUtils.pxToDp(activity, windowSize[1]) < 480
            val isLargeLayout = LayoutUtils.fitsLayoutMode(activity, windowSize, densityLevel, false)
            if (isLargeLayout || isSmallScreen) {
                editText?.setText("1")
                editText?.setTextSize(
                    0,
                    CalculatorApplication.getStoredAppContext().resources
                        .getDimensionPixelSize(
                            R.dimen.multi_currency_name_src_display,
                        ).toFloat(),
                )
            } else {
                editText?.setText("1")
                editText?.setTextSize(
                    0,
                    CalculatorApplication.getStoredAppContext().resources
                        .getDimensionPixelSize(
                            R.dimen.TD18,
                        ).toFloat(),
                )
            }
        }
    }

    /**
     * Each watcher acts only when its own field holds the focus flag. Writing the converted value
     * into the other field fires that field's watcher too, but its flag is false, so the change
     * does not bounce back. Watchers are added after initInputText, so the initial "1" triggers no
     * conversion.
     */
    private fun addTextWatchers() {
        srcEditText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    if (srcEditFocused) {
                        val txt = s.toString()
                        // Equal unit codes copy the raw text without formatting. Otherwise the
                        // source-to-destination direction passes (dstRate, srcRate) and the
                        // reverse watcher passes (srcRate, dstRate); updateInputDisplay,
                        // loadSavedData and UnitItemSelectListener use the same pairing.
                        if (TextUtils.equals(srcUnitName, dstUnitName)) {
                            dstEditText?.setTextWithTypeFace(txt)
                        } else {
                            val afterConvert = convertValue(txt, dstRate, srcRate)
                            dstEditText?.setTextWithTypeFace(
                                ColorDisplay.formatForDisplay(afterConvert),
                            )
                        }
                    }
                }
            },
        )
        dstEditText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    if (dstEditFocused) {
                        val txt = s.toString()
                        if (TextUtils.equals(srcUnitName, dstUnitName)) {
                            srcEditText?.setTextWithTypeFace(txt)
                        } else {
                            val afterConvert = convertValue(txt, srcRate, dstRate)
                            srcEditText?.setTextWithTypeFace(
                                ColorDisplay.formatForDisplay(afterConvert),
                            )
                        }
                    }
                }
            },
        )
    }

    /**
     * Runs only for aspect types 1 and 2, and only when the second card ratio is at least 448.
     * That ratio is then passed as the width that adjustLayoutSizes compares with its 520, 544 and
     * 570 thresholds; a ratio of 530, for example, gets the 18dp text tier.
     */
    private fun updateLayoutForWidth() {
        val cardStyle = FeatureFlags.getAspectType(activity)
        val fontSizes = FeatureFlags.getCardSizeRatios(activity)
        if (cardStyle == 1 || cardStyle == 2) {
            val fontScale = fontSizes[1]
            if (fontScale >= 448) {
                adjustLayoutSizes(rootView, fontScale)
            }
        }
    }

    /**
     * A width of 0 ignores the height argument and applies the minimum zoom button dimensions; any
     * other width applies both values exactly.
     */
    fun setButtonSize(
        button: COUIButton,
        height: Int,
        width: Int,
    ) {
        val params = button.layoutParams
        if (width == 0) {
            params.height =
                CalculatorApplication.getStoredAppContext().resources
                    .getDimensionPixelOffset(
                        R.dimen.zoom_convert_button_image_height_min,
                    )
            params.width =
                CalculatorApplication.getStoredAppContext().resources
                    .getDimensionPixelOffset(
                        R.dimen.zoom_convert_button_image_width_min,
                    )
        } else {
            params.height = height
            params.width = width
        }
        button.layoutParams = params
    }

    /**
     * Runs before setupViews in initView. The grid's height is overridden only when
     * isPortraitFullWindow or isMediumOrLargeClass holds and foldToLand is false; one of three
     * heights is chosen and adjustKeyboardHeight then trims it or sets padding.
     * WindowUtils.initKeyboard binds the shared inputListener to the grid in every case where a
     * typed activity exists.
     */
    fun setupKeyboard(
        view: View?,
        foldToLand: Boolean,
    ) {
        keyboardGrid = view?.findViewById(R.id.input_land)
        activity?.let { activity ->
            val isSmallScreen = FeatureFlags.isPortraitFullWindow(activity)
            if ((isSmallScreen || FeatureFlags.isMediumOrLargeClass(activity.baseContext)) &&
                !foldToLand
            ) {
                val params = keyboardGrid?.layoutParams
                // Window size class 4 in landscape takes the medium keyboard height; otherwise
                // isWideFoldScreen picks the max fold height, and any other case gets the regular
                // fold height.
                if (FeatureFlags.getWindowSizeClass(activity) == 4 &&
                    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ) {
                    params?.height =
                        resources.getDimensionPixelSize(
                            R.dimen.oslo_multi_medium_keyboard_height,
                        )
                } else if (WindowUtils.isWideFoldScreen(activity, isSmallScreen)) {
                    params?.height =
                        resources.getDimensionPixelSize(
                            R.dimen.max_calculator_keyboard_fold_height,
                        )
                } else {
                    params?.height =
                        resources.getDimensionPixelSize(
                            R.dimen.calculator_keyboard_fold_height,
                        )
                }
                adjustKeyboardHeight(activity, params)
                keyboardGrid?.layoutParams = params
            }

            WindowUtils.initKeyboard(keyboardGrid, inputListener, activity, true)
        }

        val temperatureTitle = resources.getString(R.string.temperature_convert)
        val activity = activity
        // The sign keys are shown only when the activity's title text equals the temperature
        // string, compared as text; for any other title they keep the visibility the layout gives
        // them.
        if (temperatureTitle == activity?.titleText) {
            val signButton = keyboardGrid?.findViewById<View>(R.id.sign)
            val signFrame = keyboardGrid?.findViewById<View>(R.id.sign_frame)
            signButton?.visibility = View.VISIBLE
            signFrame?.visibility = View.VISIBLE
            val zoomSign = keyboardGrid?.findViewById<View>(R.id.convert_zoom_sign)
            zoomSign?.visibility = View.VISIBLE
        }

        // Labels the decimal key with the separator from LocaleSeparators rather than with
        // whatever the layout holds.
        keyboardGrid?.findViewById<TextView>(R.id.dec_point)?.also { decPoint ->
            decPoint.text = LocaleSeparators.getDecimalSeparatorCompat()
        }
        // When isFoldRemapDisplayDisabled holds, the grid gets equal start and end padding from
        // one dimension and none at top or bottom; this comes after adjustKeyboardHeight, so it is
        // the last padding set here.
        if (WindowUtils.isFoldRemapDisplayDisabled(context)) {
            keyboardGrid?.setSavedPadding(
                resources.getDimensionPixelOffset(
                    R.dimen.zoom_convert_common_board_start_padding_dragonfly,
                ),
                0,
                resources.getDimensionPixelOffset(
                    R.dimen.zoom_convert_common_board_start_padding_dragonfly,
                ),
                0,
            )
        }
    }

    /**
     * Order matters: initViews must run first because it looks up the fields, displays and icons
     * that every later step uses. The fields are made non-focusable so the first tap goes through
     * onClick, the source field gets its starting "1", and the keypad is pointed at the source
     * display before long-click, watcher and style setup.
     */
    fun setupViews(
        view: View?,
        foldToLand: Boolean,
    ) {
        val densityLevel = FeatureFlags.getWindowLayoutType(activity)
        // The tablet adjustment applies only at layout type 0 without zoom density, and only with
        // a non-null view, since adjustLayoutParams takes a non-null view.
        if (FeatureFlags.isTablet() &&
            densityLevel == 0 &&
            !FeatureFlags.shouldApplyZoomDensity(
                activity,
            ) &&
            view != null
        ) {
            adjustLayoutParams(view)
        }
        val srcLinearLayout = view?.findViewById<View>(R.id.unit_src_linear_layout)
        val dstLinearLayout = view?.findViewById<View>(R.id.unit_dst_linear_layout)
        initViews(view, foldToLand)
        srcEditText?.let { editText ->
            editText.isFocusable = false
            editText.onFocusChangeListener = editFocusListener
            editText.setOnClickListener(this)
        }
        dstEditText?.let { editText2 ->
            editText2.isFocusable = false
            editText2.onFocusChangeListener = editFocusListener
            editText2.setOnClickListener(this)
        }
        initInputText(srcEditText)
        srcEditText?.autoSize(activity)
        inputListener?.init(activity, srcDisplay, false)
        // Tapping either unit row opens the unit chooser for that side.
        srcLinearLayout?.setOnClickListener { v: View? -> onSrcUnitClick(v) }
        dstLinearLayout?.setOnClickListener { v: View? -> onDstUnitClick(v) }

        setupLongClickListeners()
        addTextWatchers()
        srcDisplay?.refreshStyle()
        dstDisplay?.refreshStyle()
    }

    /**
     * Builds the multi-window layout. Exactly one of three header stubs is inflated: the smaller
     * one when fitsLayoutMode holds, the port one when the window is under 460dp by its second
     * size entry, and the max port one otherwise.
     */
    fun inflateLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
        windowSize: IntArray,
        densityLevel: Int,
    ) {
        rootView = inflater.inflate(
            R.layout.multi_unit_convert_base_fragment,
            container,
            false,
        )
        if (LayoutUtils.fitsLayoutMode(activity, windowSize, densityLevel, false)) {
            rootView?.findViewById<ViewStub>(R.id.multi_smaller_refresh_list_header)?.also { stub ->
                stub.visibility = View.VISIBLE
            }
            val linearLayout = rootView?.findViewById<LinearLayout>(R.id.content)
            val layoutParams = linearLayout?.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                // The top margin scales the 10dp part by the scale progress and adds a constant
                // 8dp. At density 3 with a scale of 0.5 that is 30 × 0.5 = 15 plus 24, so 39px;
                // the fraction is truncated before the 8dp is added.
                val scaleValue = LayoutUtils.getScaleProgress(activity)
                val topMargin = ((
                    resources.getDimensionPixelOffset(R.dimen.dimens_10dp) * scaleValue
                ).toInt()) + resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                params.topMargin = topMargin
                linearLayout?.layoutParams = params
            }
            applyPressEffects(
                rootView,
                R.dimen.dimens_12dp,
                R.dimen.dimens_12dp,
            )
        } else if (DensityUtils.pxToDp(activity, windowSize[1]) < 460) {
            rootView?.findViewById<ViewStub>(R.id.multi_port_refresh_list_header)?.also { stub2 ->
                stub2.visibility = View.VISIBLE
            }
            applyPressEffects(
                rootView,
                R.dimen.dimens_12dp,
                R.dimen.dimens_12dp,
            )
        } else {
            rootView?.findViewById<ViewStub>(R.id.multi_max_port_refresh_list_header)?.also { stub3 ->
                stub3.visibility = View.VISIBLE
            }
            // In the max-port case, layout type 0 gives both rows a 93dp height and a 12dp gap
            // above the destination row, type 5 adds a 12dp top margin above the source row only,
            // and every type gets the 12dp rounded outline setup.
            when (densityLevel) {
                0 ->
                    rootView?.let { currentView ->
                        val linearLayout2 =
                            currentView.findViewById<LinearLayout>(R.id.unit_src_relative_layout)
                        val params2 = linearLayout2.layoutParams as LinearLayout.LayoutParams
                        params2.height =
                            resources.getDimensionPixelOffset(
                                R.dimen.dimens_93dp,
                            )
                        linearLayout2.layoutParams = params2
                        val linearLayout3 =
                            currentView.findViewById<LinearLayout>(R.id.unit_dst_relative_layout)
                        val params3 = linearLayout3.layoutParams as LinearLayout.LayoutParams
                        params3.height =
                            resources.getDimensionPixelOffset(
                                R.dimen.dimens_93dp,
                            )
                        params3.setMargins(
                            0,
                            resources.getDimensionPixelOffset(
                                R.dimen.dimens_12dp,
                            ),
                            0,
                            0,
                        )
                        linearLayout3.layoutParams = params3
                        applyPressEffects(
                            rootView,
                            R.dimen.dimens_12dp,
                            R.dimen.dimens_12dp,
                        )
                    }

                5 ->
                    rootView?.let { currentView ->
                        val srcRelativeLayout =
                            currentView.findViewById<LinearLayout>(R.id.unit_src_relative_layout)
                        val params4 = srcRelativeLayout.layoutParams as LinearLayout.LayoutParams
                        params4.setMargins(
                            0,
                            resources.getDimensionPixelOffset(
                                R.dimen.dimens_12dp,
                            ),
                            0,
                            0,
                        )
                        srcRelativeLayout.layoutParams = params4
                        applyPressEffects(
                            rootView,
                            R.dimen.dimens_12dp,
                            R.dimen.dimens_12dp,
                        )
                    }

                else -> rootView?.let { currentView ->
                    applyPressEffects(
                        currentView,
                        R.dimen.dimens_12dp,
                        R.dimen.dimens_12dp,
                    )
                }
            }
        }
    }

    /**
     * The condition groups as (both names empty) or (activity has a srcUnitCount). In that case,
     * and whenever the stored rate table differs from the activity's rateKey, TranslationLoadTask
     * reloads everything from the activity. Only a matching table with stored names and no
     * srcUnitCount reuses the preference values through loadDataAsync.
     */
    fun restoreData() {
        if (TextUtils.isEmpty(srcUnitName) && TextUtils.isEmpty(dstUnitName) ||
            !TextUtils.isEmpty(
                activity?.srcUnitCount,
            )
        ) {
            startLoadTask()
        } else if (TextUtils.equals(rateTableName, activity?.rateKey)) {
            LogUtils.debug("UnitConvertBaseFragment", "restoreData()")
            loadDataAsync()
        } else {
            startLoadTask()
        }
    }

    /**
     * Picks one of three inflations: zoom layouts through inflateZoomLayout when zoom density
     * applies, the multi-window layout through inflateLayout when in multi-window mode at a layout
     * type other than 3 or 4 or when isSmallWidth holds, and the standard layout otherwise. Only
     * the inflateLayout path leaves foldToLand true.
     */
    fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) {
        LogUtils.debug("UnitConvertBaseFragment", "initview")
        FeatureFlags.resetCache(activity)
        textSizeRes = R.dimen.TD09
        val windowSize = LayoutUtils.getWindowSize(activity, true)
        var foldToLand = true
        if (FeatureFlags.shouldApplyZoomDensity(activity)) {
            zoomLayout = true
            inflateZoomLayout(inflater, container)
            foldToLand = false
        } else {
            zoomLayout = false
            val densityLevel = FeatureFlags.getWindowLayoutType(activity)
            val isSmallWidth =
                !FeatureFlags.isPortraitFullWindow(activity) &&
                    densityLevel == 0 &&
                    !FeatureFlags.isTabletDevice()
            val notMultiWindowLike =
                densityLevel != 3 &&
                    densityLevel != 4
            if ((
                    activity?.isInMultiWindowMode == true &&
                        notMultiWindowLike
                ) ||
                isSmallWidth
            ) {
                inflateLayout(inflater, container, windowSize, densityLevel)
            } else {
                rootView =
                    inflater
                        .inflate(R.layout.unit_convert_base_fragment, container, false)
                        .also {
                            applyPressEffects(
                                it,
                                R.dimen.dimens_16dp,
                                R.dimen.dimens_16dp,
                            )
                        }
                foldToLand = false
            }
        }
        // With foldToLand the multi-window input board stub is inflated; otherwise showInputBoard
        // chooses between the unfold and regular boards.
        if (foldToLand) {
            rootView?.findViewById<ViewStub>(R.id.multi_convert_input_board)?.also { stub ->
                stub.visibility = View.VISIBLE
            }
        } else {
            showInputBoard(rootView)
        }
        activity?.refreshMenu()
        setupKeyboard(rootView, foldToLand)
        setupViews(rootView, foldToLand)
        if (zoomLayout) {
            updateLayoutForWidth()
        }
        // Saved text goes back in after setupViews, so it replaces the "1" from initInputText. The
        // watchers are already attached, so a field whose focus flag is set converts into the
        // other one at once with whatever rates are current; restoreData follows and recomputes
        // once names and rates are loaded.
        savedSrcInput?.let { text ->
            srcEditText?.setText(ColorDisplay.normalizeInput(text))
        }
        savedDstInput?.let { text ->
            dstEditText?.setText(ColorDisplay.normalizeInput(text))
        }
        restoreData()
        // Reattaches the unit listener to a chooser sheet that survived recreation.
        bindChooseUnitPanel()
        // Both branches pass foldToLand as the multi-window flag, since the else branch is reached
        // only when foldToLand is false; under zoom density applyPressEffectsAll does not read the
        // flag.
        if (FeatureFlags.shouldApplyZoomDensity(activity) || foldToLand) {
            rootView?.let { applyPressEffectsAll(it, foldToLand) }
        } else {
            rootView?.let { applyPressEffectsAll(it, false) }
        }
        // The header exists only in layouts that contain that id; when isFoldRemapDisplayDisabled
        // holds it gets equal start and end padding and none vertically.
        val view = rootView?.findViewById<LinearLayout>(R.id.refresh_list_header)
        if (view != null && WindowUtils.isFoldRemapDisplayDisabled(context)) {
            view.setPadding(
                resources.getDimensionPixelOffset(
                    R.dimen.multi_port_convert_layout_padding_start_end_dragonfly,
                ),
                0,
                resources.getDimensionPixelOffset(
                    R.dimen.multi_port_convert_layout_padding_start_end_dragonfly,
                ),
                0,
            )
        }
    }

    /**
     * Sizes the two rows from the width tier: above 570 gets 26dp text, 11dp vertical padding and
     * 48dp fields; above 544 gets 23, 9 and 38; above 520 gets 18, 7 and 32; anything else keeps
     * 16, 6 and 28. For example a width of 560 yields 23dp text and 38dp fields. The arrow icons
     * are sized square to the text size.
     */
    fun adjustLayoutSizes(
        view: View?,
        width: Double,
    ) {
        if (view != null) {
            val linearLayout1 =
                view.findViewById<LinearLayout>(R.id.unit_src_relative_layout)
            val linearLayout2 =
                view.findViewById<LinearLayout>(R.id.unit_dst_relative_layout)
            val contextWithLocale: Context = CalculatorApplication.getStoredAppContext()
            var stringTextSize =
                contextWithLocale.resources
                    .getDimensionPixelOffset(
                        R.dimen.dimens_16dp,
                    )
            var paddingVertical =
                contextWithLocale.resources
                    .getDimensionPixelOffset(
                        R.dimen.dimens_6dp,
                    )
            var editTextHeight =
                contextWithLocale.resources
                    .getDimensionPixelOffset(
                        R.dimen.dimens_28dp,
                    )
            when {
                width > 570.0 -> {
                    stringTextSize =
                        contextWithLocale.resources
                            .getDimensionPixelOffset(
                                R.dimen.dimens_26dp,
                            )
                    paddingVertical =
                        contextWithLocale.resources
                            .getDimensionPixelOffset(
                                R.dimen.dimens_11dp,
                            )
                    editTextHeight =
                        contextWithLocale
                            .resources
                            .getDimensionPixelOffset(R.dimen.dimens_48dp)
                }

                width > 544.0 -> {
                    stringTextSize =
                        contextWithLocale.resources
                            .getDimensionPixelOffset(
                                R.dimen.dimens_23dp,
                            )
                    paddingVertical =
                        contextWithLocale.resources
                            .getDimensionPixelOffset(
                                R.dimen.dimens_9dp,
                            )
                    editTextHeight =
                        contextWithLocale
                            .resources
                            .getDimensionPixelOffset(R.dimen.dimens_38dp)
                }

                width > 520.0 -> {
                    stringTextSize =
                        contextWithLocale.resources
                            .getDimensionPixelOffset(
                                R.dimen.dimens_18dp,
                            )
                    paddingVertical =
                        contextWithLocale.resources
                            .getDimensionPixelOffset(
                                R.dimen.dimens_7dp,
                            )
                    editTextHeight =
                        contextWithLocale
                            .resources
                            .getDimensionPixelOffset(R.dimen.dimens_32dp)
                }
            }
            linearLayout1.setPadding(
                linearLayout1.paddingStart,
                paddingVertical,
                linearLayout1.paddingEnd,
                paddingVertical,
            )
            linearLayout2.setPadding(
                linearLayout2.paddingStart,
                paddingVertical,
                linearLayout2.paddingEnd,
                paddingVertical,
            )
            srcNameView?.setTextSize(0, stringTextSize.toFloat())
            dstNameView?.setTextSize(0, stringTextSize.toFloat())
            val nextIcons = listOf(srcNextIcon, dstNextIcon)
            for (icon in nextIcons) {
                if (icon != null) {
                    // The icons and fields must sit in parents with margin layout parameters, as
                    // these casts throw otherwise.
                    val layoutParams = icon.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.height = stringTextSize
                    layoutParams.width = stringTextSize
                    icon.layoutParams = layoutParams
                }
            }

            val editTexts = listOf(srcEditText, dstEditText)
            for (editText in editTexts) {
                if (editText != null) {
                    val layoutParams = editText.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.height = editTextHeight
                    editText.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * A false argument only logs. A true one removes any pending refresh before sending, so
     * several events in a row collapse into one rebuild on the handler's thread.
     */
    fun scheduleRefresh(shouldRefresh: Boolean) {
        LogUtils.debug(
            "UnitConvertBaseFragment",
            " isMultiWindowModeChangedToRefreshUi()=" + multiWindowChanged,
        )
        if (shouldRefresh) {
            handler.removeMessages(EVENT_UPDATE_UI)
            handler.sendEmptyMessage(EVENT_UPDATE_UI)
        }
    }

    /**
     * Persists only the two unit codes and two table names; typed text goes into the saved-state
     * bundle instead. commit writes synchronously. Nothing happens when unitPrefs is null.
     */
    fun saveData() {
        val editor = unitPrefs?.edit()
        if (editor != null) {
            editor.putString(UNIT_SHARED_NAME_SRC_KEY, srcUnitName)
            editor.putString(UNIT_SHARED_NAME_DST_KEY, dstUnitName)
            editor.putString(UNIT_SHARED_RATE_TABLE_NAME_KEY, rateTableName)
            editor.putString(UNIT_SHARED_TRANSLATION_TABLE_NAME_KEY, translationTableName)
            editor.commit()
            LogUtils.debug(
                "UnitConvertBaseFragment",
                "onSaveData() , mRateTableName= $rateTableName",
            )
        }
    }

    /**
     * Posts loadSavedData to HandlerThreadManager so the preference reads and database queries run
     * there; loadSavedData switches back to the main thread for its view work.
     */
    fun loadDataAsync() {
        HandlerThreadManager.getInstance()
            .post { loadSavedData() }
    }

    /**
     * Keeps the source text only when the source field is the input, otherwise resets it to "1".
     * If converting that text yields "ERROR!", the source text is sanitized and written back
     * before the destination is computed from it. Returns the text actually used, which
     * loadSavedData logs.
     */
    fun updateInputDisplay(): String {
        var inputText = "1"
        if (srcEditFocused) {
            inputText = srcEditText?.text.toString()
        } else {
            initInputText(srcEditText)
            srcEditText?.autoSize(activity)
        }
        activity?.let { ctx ->
            srcEditText?.setTextColor(COUIContextUtil.getAttrColor(ctx, com.garberex.appcompat.R.attr.couiColorPrimary))
            dstEditText?.setTextColor(
                COUIContextUtil.getAttrColor(ctx, R.attr.couiColorPrimaryNeutral),
            )
        }
        srcEditText?.setAlpha(1.0f)
        dstEditText?.setAlpha(1.0f)
        val converted = convertValue(inputText, dstRate, srcRate)
        // "ERROR!" is the failure marker checked here and in loadSavedData; after sanitizing, the
        // conversion is run again on the cleaned text.
        if ("ERROR!" == converted) {
            val sanitized = ColorDisplay.sanitizeInput(inputText)
            srcEditText?.setTextWithTypeFace(ColorDisplay.formatForDisplay(sanitized))
            inputText = sanitized
        }
        if (TextUtils.equals(srcUnitName, dstUnitName)) {
            dstEditText?.setTextWithTypeFace(ColorDisplay.formatForDisplay(inputText))
        } else {
            val converted2 = convertValue(inputText, dstRate, srcRate)
            dstEditText?.setTextWithTypeFace(
                ColorDisplay.formatForDisplay(converted2),
            )
        }
        return inputText
    }

    /**
     * Runs on the handler thread: refreshes the four stored names from preferences, defaulting to
     * empty strings, then queries translations and rates before switching to the main thread.
     * There a focused destination field is treated as the input: it is highlighted, sanitized on
     * an "ERROR!" result and converted into the source field, and the keypad is pointed back at
     * the destination display; otherwise updateInputDisplay handles the source side.
     */
    private fun loadSavedData() {
        val unitDataSP = unitPrefs
        if (unitDataSP != null) {
            rateTableName = unitDataSP.getString(UNIT_SHARED_RATE_TABLE_NAME_KEY, "")
            translationTableName =
                unitDataSP.getString(UNIT_SHARED_TRANSLATION_TABLE_NAME_KEY, "")
            srcUnitName = unitDataSP.getString(UNIT_SHARED_NAME_SRC_KEY, "")
            dstUnitName = unitDataSP.getString(UNIT_SHARED_NAME_DST_KEY, "")
        }
        queryTranslations()
        // getActivity is the raw host; if it is gone the view update is dropped, while the fields
        // set above keep their new values.
        getActivity()?.runOnUiThread {
            srcNameView?.text = srcTranslation
            dstNameView?.text = dstTranslation
            srcNameView?.text = srcTranslation
            dstNameView?.text = dstTranslation
            val currentText =
                if (dstEditFocused) {
                    var txt = dstEditText?.text.toString()
                    activity?.let { ctx2 ->
                        srcEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(
                                ctx2,
                                R.attr.couiColorPrimaryNeutral,
                            ),
                        )
                        srcEditText?.setAlpha(1.0f)
                        dstEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(
                                ctx2,
                                com.garberex.appcompat.R.attr.couiColorPrimary,
                            ),
                        )
                        dstEditText?.setAlpha(1.0f)
                    }
                    // The check uses the destination-to-source rate order, the reverse of
                    // updateInputDisplay, because the destination text is the input here.
                    if ("ERROR!" == convertValue(txt, srcRate, dstRate)) {
                        txt = ColorDisplay.sanitizeInput(txt)
                        dstEditText?.setTextWithTypeFace(ColorDisplay.formatForDisplay(txt))
                    }
                    if (TextUtils.equals(srcUnitName, dstUnitName)) {
                        srcEditText?.setTextWithTypeFace(ColorDisplay.formatForDisplay(txt))
                    } else {
                        val converted = convertValue(txt, srcRate, dstRate)
                        srcEditText?.setTextWithTypeFace(
                            ColorDisplay.formatForDisplay(converted),
                        )
                    }
                    inputListener?.init(activity, dstDisplay, false)
                    txt
                } else {
                    updateInputDisplay()
                }
            LogUtils.debug(
                "UnitConvertBaseFragment",
                "runOnUiThread inputTxt =$currentText,mEditFocusSrc =$srcEditFocused,mEditFocusDst =$dstEditFocused",
            )
        }
    }

    /**
     * Looks up both unit codes in the translation table for the current language. A side's rate is
     * queried only when its translation row exists, so a missing row leaves both its translation
     * and its rate at their previous values. Any exception is logged and swallowed, and both
     * cursors are closed in finally either way.
     */
    fun queryTranslations() {
        val mainActivity = activity
        if (mainActivity != null) {
            val languageCode = WindowUtils.getCurrentLanguageCode(mainActivity)
            var srcCursor: Cursor? = null
            var dstCursor: Cursor? = null
            try {
                srcCursor =
                    LanguageDbHelper.queryTranslation(
                        mainActivity,
                        translationTableName,
                        languageCode,
                        srcUnitName,
                    )
                dstCursor =
                    LanguageDbHelper.queryTranslation(
                        activity,
                        translationTableName,
                        languageCode,
                        dstUnitName,
                    )
                if (srcCursor != null && srcCursor.moveToFirst()) {
                    val columnIndex = srcCursor.getColumnIndex("translation")
                    if (columnIndex >= 0) {
                        srcTranslation = srcCursor.getString(columnIndex)
                    }
                    srcRate = LanguageDbHelper.queryRate(activity, rateTableName, srcUnitName)
                }
                if (dstCursor != null && dstCursor.moveToFirst()) {
                    val columnIndex = dstCursor.getColumnIndex("translation")
                    if (columnIndex >= 0) {
                        dstTranslation = dstCursor.getString(columnIndex)
                    }
                    dstRate = LanguageDbHelper.queryRate(activity, rateTableName, dstUnitName)
                }
            } catch (e: Exception) {
                LogUtils.info(
                    "UnitConvertBaseFragment",
                    "doInBackground cursor query error",
                )
            } finally {
                srcCursor?.close()
                dstCursor?.close()
            }
        }
    }

    /**
     * Rebuilds the whole view tree in place. The focused field's text is captured into
     * savedSrcInput or savedDstInput first so initView can restore it, and saveData persists the
     * unit and table names before the rebuild.
     */
    fun refreshUi() {
        if (srcEditFocused) {
            srcEditText?.text?.let { text ->
                val txt = text.toString()
                savedSrcInput = ColorDisplay.normalizeInput(txt)
            }
        }
        if (dstEditFocused) {
            dstEditText?.text?.let { text2 ->
                val txt = text2.toString()
                savedDstInput = ColorDisplay.normalizeInput(txt)
            }
        }
        saveData()
        // getView stays the root returned by the first onCreateView, so each rebuild empties it,
        // clears its padding and adds the fresh rootView as its only child, with the old root also
        // serving as the inflation parent. If that root is not a ViewGroup, the new tree is built
        // but not attached.
        val view = view
        val container = if (view is ViewGroup) view else null
        container?.removeAllViewsInLayout()
        container?.setPadding(0, 0, 0, 0)
        getActivity()?.let { initView(LayoutInflater.from(it), container) }
        container?.addView(rootView)
    }

    /**
     * Sets only the code; the name view, rate and fields stay as they are until the next load or
     * pick.
     */
    fun setDstUnitName(unit: String?) {
        dstUnitName = unit
    }

    fun setSrcUnitName(unit: String?) {
        srcUnitName = unit
    }

    /**
     * Sets only the destination flag and leaves srcEditFocused untouched.
     */
    fun setDstEditFocused(focused: Boolean) {
        dstEditFocused = focused
    }

    /**
     * Outside the speed table this delegates to the activity's convert, treating a null input as
     * "0", and returns "0" with no activity. In the speed table, an empty or "0" input or a
     * missing or finishing activity gives "0", equal unit codes return the input unchanged, and
     * convertViaSpeedOfLight handles any case where the input field's unit code is "c": the
     * destination code when the destination field is the input, the source code otherwise.
     */
    fun convertValue(
        input: String?,
        srcRate: Double,
        dstRate: Double,
    ): String {
        if ("speed_translation" == activity?.translationKey) {
            if (input.isNullOrEmpty() || input == "0") {
                return "0"
            }
            if (activity == null) {
                return "0"
            }
            if (activity?.isFinishing == true) {
                return "0"
            }
            if (activity != null) {
                if ("speed_translation" != activity?.translationKey) {
                    return activity?.convert(input, srcRate, dstRate) ?: "0"
                }
                if (srcUnitName.equals(dstUnitName, ignoreCase = false)) {
                    return input
                }
                if (dstEditFocused && dstUnitName.equals("c", ignoreCase = false)) {
                    return convertViaSpeedOfLight(input, srcRate, dstRate)
                }
                if (!dstEditFocused && srcUnitName.equals("c", ignoreCase = false)) {
                    return convertViaSpeedOfLight(input, srcRate, dstRate)
                }
            }
            return activity?.convert(input, srcRate, dstRate) ?: "0"
        }
        if (activity != null) {
            return activity?.convert(input ?: "0", srcRate, dstRate) ?: "0"
        }
        return "0"
    }

    /**
     * Looks up the fields, displays and icons in the new view, so it must run on every rebuild
     * before anything touches them. The fields start with the source highlighted, matching the
     * default of the source being the input.
     */
    fun initViews(
        view: View?,
        foldToLand: Boolean,
    ) {
        srcNameView = view?.findViewById(R.id.unit_src_name)
        dstNameView = view?.findViewById(R.id.unit_dst_name)

        srcEditText = view?.findViewById(R.id.unit_src_edit_text)
        // Clearing the movement method removes the field's built-in cursor and scrolling handling
        // for key and touch input.
        srcEditText?.movementMethod = null
        dstEditText = view?.findViewById(R.id.unit_dst_edit_text)
        dstEditText?.movementMethod = null
        srcEditText?.setTextColor(
            COUIContextUtil.getAttrColor(
                context,
                com.garberex.appcompat.R.attr.couiColorPrimary,
            ),
        )
        dstEditText?.setTextColor(
            COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimaryNeutral),
        )
        srcEditText?.setAlpha(1.0f)
        dstEditText?.setAlpha(1.0f)
        srcDisplay = view?.findViewById(R.id.unit_src_display)
        dstDisplay = view?.findViewById(R.id.unit_dst_display)
        srcDisplay?.applyStyle()
        dstDisplay?.applyStyle()
        srcNextIcon = view?.findViewById(R.id.unit_src_next)
        dstNextIcon = view?.findViewById(R.id.unit_dst_next)
        // The fold margins, name width limits and text sizes below are skipped for this layout and
        // whenever foldToLand is set.
        val isTabletLayout = FeatureFlags.shouldApplyZoomDensity(activity) && FeatureFlags.getAspectType(activity) != 3
        activity?.let { activity ->
            if ((FeatureFlags.isPortraitFullWindow(activity) || FeatureFlags.isMediumOrLargeClass(activity)) &&
                !foldToLand &&
                !isTabletLayout
            ) {
                val srcRelativeLayout =
                    view?.findViewById<LinearLayout>(R.id.unit_src_relative_layout)
                val dstRelativeLayout =
                    view?.findViewById<LinearLayout>(R.id.unit_dst_relative_layout)
                // The destination row gets all four fold margins, including the item top and
                // bottom spacing, and setFoldMargins then reapplies the same start and end values;
                // the source row gets only start and end.
                setFoldMargins(srcRelativeLayout)
                val itemParams = dstRelativeLayout?.layoutParams as LinearLayout.LayoutParams
                itemParams.setMargins(
                    resources.getDimensionPixelSize(
                        R.dimen.fold_convert_display_padding_start,
                    ),
                    resources.getDimensionPixelOffset(
                        R.dimen.convert_fold_item_margin_top,
                    ),
                    resources.getDimensionPixelSize(
                        R.dimen.fold_convert_display_padding_end,
                    ),
                    resources.getDimensionPixelSize(
                        R.dimen.convert_item_margin_padding_bottom,
                    ),
                )
                dstRelativeLayout?.layoutParams = itemParams
                setFoldMargins(dstRelativeLayout)
                srcNameView?.maxWidth =
                    resources.getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width)
                dstNameView?.maxWidth =
                    resources.getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width)
            }
            // In right-to-left layouts both arrows use the mirrored drawable; if it cannot be
            // loaded they keep their current image.
            if (WindowUtils.isRtlLayout()) {
                val drawable = activity.getDrawable(R.drawable.coui_btn_next_rtl)
                if (drawable != null) {
                    srcNextIcon?.setImageDrawable(drawable)
                    dstNextIcon?.setImageDrawable(drawable)
                }
            }
            if (!foldToLand && !isTabletLayout) {
                WindowUtils.setSuitableTextSize(
                    srcNameView,
                    activity,
                    textSizeRes,
                    2,
                )
                WindowUtils.setSuitableTextSize(
                    dstNameView,
                    activity,
                    textSizeRes,
                    2,
                )
            }
        }
    }

    /**
     * Always reloads from the activity's current keys and units, unlike restoreData, which may
     * reuse the stored values.
     */
    fun reloadData() {
        startLoadTask()
    }

    /**
     * Sizes the two rows from the window size in pixels. With 40dp = 80px and 12dp = 24px on a
     * [2000, 1600] window (1000dp for the first entry, above 840), height = (1600 × 0.22 − 24) / 2
     * = 164 and margin = (2000 − 80 − 80 − 264) / 12 = 131 after integer division; in landscape
     * each side margin is then 80 + 2 × (131 + 24) = 390px.
     */
    fun adjustLayoutParams(view: View) {
        val oneHundredAndSixty = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
        val relativeLayoutHeight = oneHundredAndSixty
        val buttonHeight = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
        val availableHeight = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
        val srcRelativeLayout =
            view.findViewById<LinearLayout>(R.id.unit_src_relative_layout)
        val dstRelativeLayout =
            view.findViewById<LinearLayout>(R.id.unit_dst_relative_layout)
        val srcLinearLayout =
            view.findViewById<LinearLayout>(R.id.unit_src_linear_layout)
        val dstLinearLayout =
            view.findViewById<LinearLayout>(R.id.unit_dst_linear_layout)
        val srcRelativeLayoutParams = srcRelativeLayout.layoutParams as LinearLayout.LayoutParams
        val dstRelativeLayoutParams = dstRelativeLayout.layoutParams as LinearLayout.LayoutParams
        val srcLinearLayoutParams =
            srcLinearLayout.layoutParams as LinearLayout.LayoutParams
        val dstLinearLayoutParams =
            dstLinearLayout.layoutParams as LinearLayout.LayoutParams
        val windowSize = LayoutUtils.getWindowSize(context, true)
        val calculatedHeight: Number =
            if (DensityUtils.pxToDp(context, windowSize[0]) > 840) {
                (windowSize[1] * 0.22 - availableHeight) / 2
            } else {
                (windowSize[1] / 4 - availableHeight) / 2
            }
        val margin =
            (
                (windowSize[0] - relativeLayoutHeight - buttonHeight - (availableHeight * 11)) / 12
            )
        if (WindowUtils.isLandscapeRotation(context)) {
            srcRelativeLayoutParams.height =
                resources.getDimensionPixelOffset(R.dimen.dimens_96dp)
            dstRelativeLayoutParams.height =
                resources.getDimensionPixelOffset(R.dimen.dimens_96dp)
            val leftPadding = relativeLayoutHeight + 2 * (margin + availableHeight)
            val rightPadding = buttonHeight + 2 * (margin + availableHeight)
            srcRelativeLayoutParams.setMargins(leftPadding, 0, rightPadding, 0)
            dstRelativeLayoutParams.setMargins(
                leftPadding,
                availableHeight,
                rightPadding,
                0,
            )
        } else {
            // Portrait uses the computed height; below 840dp it divides as integers first, so 1600
            // / 4 = 400 and (400 − 24) / 2 = 188. Landscape ignores this value and uses 96dp
            // heights with the computed side margins, and does not touch the inner row margins.
            srcRelativeLayoutParams.height = calculatedHeight.toInt()
            dstRelativeLayoutParams.height = calculatedHeight.toInt()
            srcRelativeLayoutParams.setMargins(relativeLayoutHeight, 0, buttonHeight, 0)
            dstRelativeLayoutParams.setMargins(
                relativeLayoutHeight,
                availableHeight,
                buttonHeight,
                0,
            )
            srcLinearLayoutParams.setMargins(
                0,
                0,
                0,
                resources.getDimensionPixelOffset(R.dimen.dimens_7dp),
            )
            dstLinearLayoutParams.setMargins(
                0,
                0,
                0,
                resources.getDimensionPixelOffset(R.dimen.dimens_7dp),
            )
            srcLinearLayout.layoutParams = srcLinearLayoutParams
            dstLinearLayout.layoutParams = dstLinearLayoutParams
        }
        srcRelativeLayout.layoutParams = srcRelativeLayoutParams
        dstRelativeLayout.layoutParams = dstRelativeLayoutParams
    }

    /**
     * After recreation the fragment manager can restore the chooser sheet on its own, so this
     * walks sheet, then first_panel_container, then "FRAGMENT_TAG", and installs this instance's
     * unitItemListener there, so picks in a restored sheet reach this fragment.
     */
    fun bindChooseUnitPanel() {
        val bottomSheet =
            childFragmentManager.findFragmentByTag(BOTTOMSHEET_FRAGMENT)
        if (bottomSheet is BottomSheetDialogFragment) {
            bottomSheetFragment = bottomSheet as COUIBottomSheetDialogFragment
            val bottomSheetFragment =
                bottomSheetFragment?.childFragmentManager
            val convertPanel =
                bottomSheetFragment?.findFragmentById(R.id.first_panel_container)
            if (convertPanel is ConvertPanelFragment) {
                val chooseUnitPanel =
                    convertPanel.childFragmentManager.findFragmentByTag(
                        "FRAGMENT_TAG",
                    )
                if (chooseUnitPanel is ChooseUnitPanel) {
                    chooseUnitPanel.setUnitItemClickListener(unitItemListener)
                    LogUtils.debug(
                        "UnitConvertBaseFragment",
                        "((ChooseUnitPanel) chooseUnitPanel).setUnitItemClickListener",
                    )
                }
            }
        }
    }

    // Converts through the speed of light in m/s.
    fun convertViaSpeedOfLight(
        input: String?,
        srcRate: Double,
        dstRate: Double,
    ): String {
        var result = "0"
        if (!TextUtils.isEmpty(input)) {
            val digits = ColorDisplay.normalizeInput(input)
            val cleaned = digits.replace(",", "")
            if (!TextUtils.isEmpty(cleaned) && "0" != cleaned &&
                !Regex("0\\.[0]*").matches(
                    cleaned,
                )
            ) {
                val light = "299792458"
                val speedValue =
                    activity?.convert(light, cleaned.toDouble(), 1.0)
                val converted = activity?.convert(speedValue, srcRate, 1.0)
                if (converted != null) {
                    result = converted
                }
            }
        }
        return result
    }

    fun getDstUnitName(): String? {
        return dstUnitName
    }

    fun getSrcUnitName(): String? {
        return srcUnitName
    }

    fun isDstEditFocused(): Boolean {
        return dstEditFocused
    }

    fun getInputListener(): KeypadClickListener? {
        return inputListener
    }

    fun getDstEditText(): ColorAdjustSizeEditText? {
        return dstEditText
    }

    /**
     * Sizes and wires the clear, delete and sign zoom images. With zoom density at an aspect type
     * other than 3 (isFullScreen) and a positive adjustCount, all three are sized from the zero
     * key's text size; otherwise, when refresh2 is set, they take the passed sizes; otherwise
     * applyPressEffectsButton may shrink them to the minimum size.
     */
    fun setupZoomButtons(
        view: View,
        clearSize: Float,
        deleteSize: Float,
        signSize: Float,
        imageWidth: Float,
        refresh2: Boolean,
    ) {
        val clearButton = view.findViewById<COUIButton?>(R.id.convert_clear)
        val zoomClearButton = view.findViewById<COUIButton>(R.id.convert_zoom_clear_img)
        val deleteButton = view.findViewById<COUIButton?>(R.id.convert_delete)
        val zoomDeleteButton = view.findViewById<COUIButton>(R.id.convert_zoom_delete_img)
        val signButton = view.findViewById<COUIButton?>(R.id.sign)
        val zoomSignButton = view.findViewById<COUIButton>(R.id.convert_zoom_sign_img)
        val digit0Button = view.findViewById<COUIButton>(R.id.digit_0)
        val isMultiScreen = FeatureFlags.shouldApplyZoomDensity(activity)
        val cardStyle = FeatureFlags.getAspectType(activity)
        // Example: a 48px zero-key text size plus 4dp at density 3 gives 60, so clear and sign
        // become 60 × 60 and delete 48 tall by 60 wide, its height reduced by the same 4dp.
        val adjustCount = digit0Button.textSize.toInt() +
            CalculatorApplication.getStoredAppContext().resources
                .getDimensionPixelOffset(
                    R.dimen.dimens_4dp,
                )
        val isFullScreen = isMultiScreen && cardStyle != 3

        if (isFullScreen && adjustCount > 0) {
            val deleteOffset =
                activity
                    ?.resources
                    ?.getDimensionPixelOffset(R.dimen.dimens_4dp)
                    ?: 0
            setButtonSize(zoomClearButton, adjustCount, adjustCount)
            setButtonSize(zoomDeleteButton, adjustCount - deleteOffset, adjustCount)
            setButtonSize(zoomSignButton, adjustCount, adjustCount)
        } else if (refresh2) {
            // Clear is made square at clearSize; delete and sign share imageWidth as their width
            // with their own heights. These images must sit in FrameLayout parents for the casts
            // to succeed.
            val layoutParamsClear =
                zoomClearButton.layoutParams as FrameLayout.LayoutParams
            val layoutParamsDelete =
                zoomDeleteButton.layoutParams as FrameLayout.LayoutParams
            val layoutParamsSign =
                zoomSignButton.layoutParams as FrameLayout.LayoutParams
            layoutParamsClear.height = clearSize.toInt()
            layoutParamsClear.width = layoutParamsClear.height
            layoutParamsDelete.height = deleteSize.toInt()
            layoutParamsDelete.width = imageWidth.toInt()
            layoutParamsSign.height = signSize.toInt()
            layoutParamsSign.width = layoutParamsDelete.width
            zoomClearButton.layoutParams = layoutParamsClear
            zoomDeleteButton.layoutParams = layoutParamsDelete
            zoomSignButton.layoutParams = layoutParamsSign
        }
        val clearLayout = view.findViewById<InterceptFrameLayout>(R.id.frameLayout_convert_clear)
        val deleteLayout =
            view.findViewById<InterceptFrameLayout>(R.id.frameLayout_convert_zoom_delete)
        val signLayout = view.findViewById<InterceptFrameLayout>(R.id.convert_zoom_sign)

        // Frames and images all report to the same keypad listener, so a tap on either part of a
        // key produces the keypad action.
        clearLayout.setOnClickListener(inputListener)
        deleteLayout.setOnClickListener(inputListener)
        zoomClearButton.setOnClickListener(inputListener)
        zoomDeleteButton.setOnClickListener(inputListener)
        signLayout.setOnClickListener(inputListener)
        zoomSignButton.setOnClickListener(inputListener)
        zoomClearButton.setKeyUpFeedback(false)
        clearButton?.setAssociationView(zoomClearButton)
        applyPressEffectsButton(
            signSize,
            zoomClearButton,
            refresh2,
            isFullScreen,
        )
        // The frame forwards each touch, with its moved-down state, to the associated keypad
        // button and returns false, so the frame still runs its own touch handling and click.
        clearLayout.setOnTouchListener { view2: View, motionEvent: MotionEvent ->
            clearButton?.setMoveDown(clearLayout.isMovedDown)
            clearButton?.onTouchEvent(motionEvent)
            false
        }
        zoomDeleteButton.setKeyUpFeedback(false)
        deleteButton?.setAssociationView(zoomDeleteButton)
        applyPressEffectsButton(
            signSize,
            zoomDeleteButton,
            refresh2,
            isFullScreen,
        )
        deleteLayout.setOnTouchListener { view2: View, motionEvent: MotionEvent ->
            deleteButton?.setMoveDown(deleteLayout.isMovedDown)
            deleteButton?.onTouchEvent(motionEvent)
            false
        }
        zoomSignButton.setKeyUpFeedback(false)
        signButton?.setAssociationView(zoomSignButton)
        applyPressEffectsButton(
            signSize,
            zoomSignButton,
            refresh2,
            isFullScreen,
        )
        signLayout.setOnTouchListener { view2: View, motionEvent: MotionEvent ->
            signButton?.setMoveDown(signLayout.isMovedDown)
            signButton?.onTouchEvent(motionEvent)
            false
        }
    }

    /**
     * Shrinks one image to the minimum zoom size only when not full screen, the size is non-zero
     * and refresh2 is false. From applyPressEffectsAll that is the under-520 zoom branch at aspect
     * type 3; the all-zero call for the plain layout leaves sizes alone.
     */
    fun applyPressEffectsButton(
        buttonSize: Float,
        button: COUIButton?,
        refresh2: Boolean,
        isFullScreen: Boolean,
    ) {
        if (!isFullScreen && buttonSize != 0.0f && !refresh2) {
            val params =
                button
                    ?.layoutParams
            val context: Context = CalculatorApplication.getStoredAppContext()
            params?.height =
                context.resources
                    .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_min)
            params?.width =
                context.resources
                    .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_min)
            button?.layoutParams = params
        }
    }

    /**
     * Only asks for focus; the switch of input field happens in InputFocusListener once focus
     * arrives.
     */
    override fun onClick(v: View) {
        requestFocusOnView(v)
    }

    /**
     * Rebuilds only when screen height, screen width, font scale or density changes; any other
     * change, such as locale alone, returns early and keeps the current views.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.screenHeightDp == screenHeightDp &&
            newConfig.screenWidthDp == screenWidthDp &&
            newConfig.fontScale == fontScale &&
            newConfig.densityDpi == densityDpi
        ) {
            return
        }
        // Stored before refreshUi so a later notice with the same values is ignored.
        screenHeightDp = newConfig.screenHeightDp
        screenWidthDp = newConfig.screenWidthDp
        fontScale = newConfig.fontScale
        densityDpi = newConfig.densityDpi
        refreshUi()
    }

    /**
     * Order matters: saved focus flags and text are read before any view exists so initView can
     * restore them, and the listeners are created here because onCreateView uses them. Missing
     * bundle keys read as false or null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenHeightDp = resources.configuration.screenHeightDp
        screenWidthDp = resources.configuration.screenWidthDp
        srcEditFocused = savedInstanceState?.getBoolean(UNIT_SHARED_EDIT_FOCUS_SRC_KEY) ?: false
        dstEditFocused = savedInstanceState?.getBoolean(UNIT_SHARED_EDIT_FOCUS_DST_KEY) ?: false
        savedSrcInput = savedInstanceState?.getString(UNIT_SHARED_EDIT_SRC_KEY)
        savedDstInput = savedInstanceState?.getString(UNIT_SHARED_EDIT_DST_KEY)
        WindowUtils.applyDisplayDensity(getActivity())
        val obs = zoomWindowObserver
        if (obs != null) {
            // Registered once per fragment instance; onDestroy unregisters it.
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(obs)
        }
        if (getActivity() is UnitConvertBaseActivity) {
            activity = getActivity() as UnitConvertBaseActivity
        } else {
            LogUtils.debug(
                "UnitConvertBaseFragment",
                "onCreate activity no UnitConvertBaseActivity",
            )
        }
        // Mode 0 is Context.MODE_PRIVATE. Without a typed activity the preference file is never
        // opened, so the unit codes and rateTableName stay null.
        unitPrefs = activity?.getSharedPreferences(UNIT_SHARED_FILE, 0)
        srcUnitName = unitPrefs?.getString(UNIT_SHARED_NAME_SRC_KEY, "")
        dstUnitName = unitPrefs?.getString(UNIT_SHARED_NAME_DST_KEY, "")
        rateTableName = unitPrefs?.getString(UNIT_SHARED_RATE_TABLE_NAME_KEY, "")
        LogUtils.debug(
            "UnitConvertBaseFragment",
            "OnCreate() ,mUnitDataSP is null =" + (unitPrefs == null),
        )
        inputListener = KeypadClickListener()
        unitItemListener = UnitItemSelectListener(this)
        editFocusListener = InputFocusListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        initView(inflater, container)
        return rootView
    }

    /**
     * The sheet is dismissed only while added and not hidden. Pending refresh messages are removed
     * so a queued rebuild cannot run after destruction, and a cancelled AsyncTask calls
     * onCancelled instead of onPostExecute. Clearing activity last makes later callbacks such as
     * convertValue return "0".
     */
    override fun onDestroy() {
        if (bottomSheetFragment != null &&
            bottomSheetFragment?.isAdded == true &&
            (bottomSheetFragment == null || bottomSheetFragment?.isHidden != true)
        ) {
            bottomSheetFragment?.dismiss()
        }
        bottomSheetFragment = null
        super.onDestroy()
        unregisterZoomObserver()
        handler.removeCallbacksAndMessages(null)
        loadTask?.cancel(true)
        loadTask = null
        activity = null
    }

    /**
     * multiWindowChanged is set on every change, entering or leaving; a rebuild is scheduled only
     * when entering multi-window mode or when WindowUtils.isPadPocketStudio holds.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        multiWindowChanged = true
        val isPortraitFullWindow = WindowUtils.isPadPocketStudio(context)
        if (isInMultiWindowMode || isPortraitFullWindow) {
            scheduleRefresh(true)
        }
    }

    /**
     * Only a focused, non-empty field is written, normalized; with an empty focused field or no
     * focus nothing is saved, so onCreate reads both flags as false.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (srcEditFocused) {
            srcEditText?.text?.let { text ->
                if (!TextUtils.isEmpty(text)) {
                    outState.putBoolean(UNIT_SHARED_EDIT_FOCUS_SRC_KEY, true)
                    val input = ColorDisplay.normalizeInput(text.toString())
                    outState.putString(UNIT_SHARED_EDIT_SRC_KEY, input)
                }
            }
        }
        if (dstEditFocused) {
            dstEditText?.text?.let { editable ->
                if (!TextUtils.isEmpty(editable)) {
                    outState.putBoolean(UNIT_SHARED_EDIT_FOCUS_DST_KEY, true)
                    val input2 = ColorDisplay.normalizeInput(editable.toString())
                    outState.putString(UNIT_SHARED_EDIT_DST_KEY, input2)
                }
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        LogUtils.debug("UnitConvertBaseFragment", "onStart")
    }

    /**
     * Saving on stop means the next onCreate, and restoreData's table comparison, see the latest
     * unit choice.
     */
    override fun onStop() {
        super.onStop()
        saveData()
    }

    /**
     * Picks sizes for the zoom key images. Under zoom density the card ratios decide: a second
     * ratio below 520 uses the base dimensions unscaled with refresh2 false, above 700 uses
     * constant 34dp, 26dp and 31dp sizes, and in between scales the base sizes by the third ratio.
     * Without zoom, isMultiWindow scales by the grid scale, and otherwise all sizes are zero so
     * only the listeners are wired.
     */
    fun applyPressEffectsAll(
        view: View,
        isMultiWindow: Boolean,
    ) {
        val smallImageHeight =
            resources.getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height)
        val smallImageWidth =
            resources.getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width)
        val deleteImageHeight =
            resources.getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_del)
        val clearImageHeight =
            resources.getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_cls)
        var scale = 1.0f
        if (FeatureFlags.shouldApplyZoomDensity(activity)) {
            val fontSizes = FeatureFlags.getCardSizeRatios(activity)
            // With any ratio count other than three nothing is set up here, not even the
            // listeners.
            if (fontSizes.size == 3) {
                val smallestScreenWidth = fontSizes[1]
                when {
                    smallestScreenWidth < 520.0 -> {
                        setupZoomButtons(
                            view,
                            clearImageHeight * 1.0f,
                            deleteImageHeight * 1.0f,
                            smallImageHeight * 1.0f,
                            smallImageWidth * 1.0f,
                            false,
                        )
                    }

                    smallestScreenWidth > 700.0 -> {
                        val newSimpleImageHeight =
                            resources
                                .getDimensionPixelOffset(
                                    R.dimen.dimens_31dp,
                                )
                        val newSimpleImageWidth =
                            resources
                                .getDimensionPixelOffset(
                                    R.dimen.dimens_31dp,
                                )
                        val newImageHeightCls =
                            resources
                                .getDimensionPixelOffset(
                                    R.dimen.dimens_26dp,
                                )
                        val newImageHeight =
                            resources
                                .getDimensionPixelOffset(
                                    R.dimen.dimens_34dp,
                                )
                        // Argument order is clear, delete, sign height, width: clear gets 34dp and
                        // delete 26dp here, with 31dp for the sign height and the shared width.
                        setupZoomButtons(
                            view,
                            newImageHeight.toFloat(),
                            newImageHeightCls.toFloat(),
                            newSimpleImageHeight.toFloat(),
                            newSimpleImageWidth.toFloat(),
                            true,
                        )
                    }

                    else -> {
                        val multiScale = fontSizes[2].toFloat()
                        setupZoomButtons(
                            view,
                            clearImageHeight * multiScale,
                            deleteImageHeight * multiScale,
                            multiScale * smallImageHeight,
                            multiScale * smallImageWidth,
                            true,
                        )
                    }
                }
            }
        } else if (isMultiWindow) {
            // The grid scale is raised by 0.1 once it reaches 0.3, and doubled in the
            // portrait-full-window case unless isFoldRemapDisplayDisabled holds; a result above
            // 1.0 falls back to 1.0. Examples: 0.2 stays 0.2, 0.3 becomes about 0.4 or about 0.8
            // when doubled, and 0.5 doubled gives about 1.2, so 1.0 is used.
            var scaleImg = ConvertGrid.gridScale
            LogUtils.debug(
                "UnitConvertBaseFragment",
                "initAssociationView: scaleImg = $scaleImg",
            )
            if (ConvertGrid.gridScale >= 0.3f) {
                scaleImg =
                    if (FeatureFlags.isPortraitFullWindow(activity) && !FeatureFlags.isFoldRemapDisplayDisabled()) {
                        (scaleImg + 0.1f) * 2
                    } else {
                        scaleImg + 0.1f
                    }
            }
            if (!(scaleImg > 1.0f)) {
                scale = scaleImg
            }
            setupZoomButtons(
                view,
                clearImageHeight * scale,
                deleteImageHeight * scale,
                scale * smallImageHeight,
                scale * smallImageWidth,
                true,
            )
        } else {
            setupZoomButtons(view, 0.0f, 0.0f, 0.0f, 0.0f, false)
        }
    }

    /**
     * Gives both unit rows a rounded outline through WindowUtils.setRoundCornerOutline, forwarding
     * the two resource arguments unchanged with the constant 0.99f, and puts a press ripple on
     * both clickable unit rows. Rows missing from the layout are skipped.
     */
    fun applyPressEffects(
        view: View?,
        textSizeId: Int,
        i: Int,
    ) {
        if (view != null) {
            val dstRelativeLayout =
                view.findViewById<View?>(R.id.unit_dst_relative_layout)
            val srcRelativeLayout =
                view.findViewById<View?>(R.id.unit_src_relative_layout)
            if (dstRelativeLayout != null) {
                WindowUtils.setRoundCornerOutline(
                    dstRelativeLayout,
                    textSizeId,
                    i,
                    0.99f,
                )
            }
            if (srcRelativeLayout != null) {
                WindowUtils.setRoundCornerOutline(
                    srcRelativeLayout,
                    textSizeId,
                    i,
                    0.99f,
                )
            }
            val dstLinearLayout =
                view.findViewById<View?>(R.id.unit_dst_linear_layout)
            dstLinearLayout?.let { COUITextViewCompatUtil.setPressRippleDrawable(it, false) }
            val srcLinearLayout =
                view.findViewById<View?>(R.id.unit_src_linear_layout)
            srcLinearLayout?.let { COUITextViewCompatUtil.setPressRippleDrawable(it, false) }
        }
    }

    /**
     * Shows the unfold board when isPortraitFullWindow or isMediumOrLargeClass holds, else the
     * regular board; making a ViewStub visible inflates it in place.
     */
    fun showInputBoard(view: View?) {
        if (FeatureFlags.isPortraitFullWindow(activity) ||
            FeatureFlags.isMediumOrLargeClass(
                activity,
            )
        ) {
            view?.findViewById<ViewStub>(R.id.unfold_convert_input_board)?.visibility =
                View.VISIBLE
        } else {
            view?.findViewById<ViewStub>(R.id.convert_input_board)?.visibility = View.VISIBLE
        }
    }

    /**
     * At aspect type 3 with three card ratios, the second ratio picks the layout: below 520 the
     * min layout, below 600 the regular one, below 700 the default one, otherwise the big one with
     * a larger name text size; 650, for example, selects the default layout. Window size class 1
     * adds side margins around ll_content and other classes zero them. Any other aspect type picks
     * between two land layouts at 448.
     */
    fun inflateZoomLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) {
        val carduiStyle = FeatureFlags.getAspectType(context)
        val fontSizes = FeatureFlags.getCardSizeRatios(activity)
        if (carduiStyle == 3) {
            // With a ratio count other than three, rootView is not assigned here and keeps its
            // previous value, which is null on the first creation.
            if (fontSizes.size == 3) {
                val currentValue = fontSizes[1]
                val inflatedView =
                    when {
                        currentValue < 520.0 ->
                            inflater.inflate(
                                R.layout.zoom_unit_convert_base_fragment_min,
                                container,
                                false,
                            )

                        currentValue < 600.0 ->
                            inflater.inflate(
                                R.layout.zoom_unit_convert_base_fragment,
                                container,
                                false,
                            )

                        currentValue < 700.0 ->
                            inflater.inflate(
                                R.layout.zoom_unit_convert_base_fragment_default,
                                container,
                                false,
                            )

                        else -> {
                            textSizeRes = R.dimen.unit_translation_text_size
                            inflater.inflate(
                                R.layout.zoom_unit_convert_base_fragment_big,
                                container,
                                false,
                            )
                        }
                    }
                rootView = inflatedView.also {
                    applyPressEffects(
                        inflatedView,
                        R.dimen.dimens_16dp,
                        R.dimen.dimens_16dp,
                    )
                }
                val linearLayout = rootView?.findViewById<LinearLayout>(R.id.ll_content)
                val paramsTop = linearLayout?.layoutParams as ViewGroup.MarginLayoutParams
                if (LayoutUtils.getWindowSizeClass(activity) == 1) {
                    paramsTop.setMarginStart(
                        resources.getDimensionPixelOffset(
                            R.dimen.unit_more_function_fold_start_end_margin,
                        ),
                    )
                    paramsTop.setMarginEnd(
                        resources.getDimensionPixelOffset(
                            R.dimen.unit_more_function_fold_start_end_margin,
                        ),
                    )
                } else {
                    paramsTop.setMarginStart(
                        resources.getDimensionPixelOffset(
                            R.dimen.dimens_0dp,
                        ),
                    )
                    paramsTop.setMarginEnd(
                        resources.getDimensionPixelOffset(
                            R.dimen.dimens_0dp,
                        ),
                    )
                }
                linearLayout?.layoutParams = paramsTop
            }
        } else {
            // Below 448 this inflates the layout named max, and otherwise the one named min.
            rootView =
                if (fontSizes[1] < 448) {
                    inflater.inflate(
                        R.layout.land_zoom_unit_fragment_max,
                        container,
                        false,
                    )
                } else {
                    inflater.inflate(
                        R.layout.land_zoom_unit_fragment_min,
                        container,
                        false,
                    )
                }.also {
                    applyPressEffects(
                        it,
                        R.dimen.dimens_16dp,
                        R.dimen.dimens_16dp,
                    )
                }
        }
    }

    /**
     * With gesture navigation, or when not in a portrait full window, only padding changes, and
     * not at all for layout types 3 and 4. Otherwise the height chosen by setupKeyboard is reduced
     * by 16dp and the bottom padding comes from table_scroll_bottom, with landscape start and end
     * values when rotated.
     */
    fun adjustKeyboardHeight(
        context: Context?,
        params: ViewGroup.LayoutParams?,
    ) {
        if (FeatureFlags.isGestureNavigation() || !FeatureFlags.isPortraitFullWindow(context)) {
            val densityLevel = FeatureFlags.getWindowLayoutType(context)
            if (densityLevel != 3 &&
                densityLevel != 4
            ) {
                keyboardGrid?.setSavedPadding(
                    resources.getDimensionPixelSize(
                        R.dimen.fold_convert_keyboard_padding_start,
                    ),
                    0,
                    resources.getDimensionPixelSize(
                        R.dimen.fold_convert_keyboard_padding_end,
                    ),
                    resources.getDimensionPixelSize(
                        R.dimen.fold_convert_keyboard_padding_bottom,
                    ),
                )
            }
        } else {
            // A null height is treated as 0 before subtracting; with null params the assignment is
            // skipped.
            params?.height =
                (
                    params?.height
                        ?: 0
                ) - resources.getDimensionPixelSize(R.dimen.dimens_16dp)
            if (FeatureFlags.isLandscapeRotation()) {
                keyboardGrid?.setSavedPadding(
                    resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_landscape_padding_start),
                    0,
                    resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_landscape_padding_end),
                    resources.getDimensionPixelSize(R.dimen.table_scroll_bottom),
                )
            } else {
                keyboardGrid?.setSavedPadding(
                    resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start),
                    0,
                    resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_end),
                    resources.getDimensionPixelSize(R.dimen.table_scroll_bottom),
                )
            }
        }
    }

    /**
     * Ignored during rapid repeated taps. Type 0 marks the source side and the current source code
     * goes in the source slot; UnitItemSelectListener matches parentType 0 to the source row.
     */
    fun onSrcUnitClick(view: View?) {
        if (!WindowUtils.isRapidClick()) {
            val choosePanel =
                ChooseUnitPanel.newInstance(
                    0,
                    activity?.rateKey,
                    activity?.translationKey,
                    srcUnitName,
                    null,
                )
            choosePanel.setUnitItemClickListener(unitItemListener)
            val panelFragment =
                ConvertPanelFragment.newInstance(R.string.choose_unit).also {
                    it.setChildPanel(choosePanel)
                }
            showPanel(panelFragment)
        }
    }

    /**
     * Same as onSrcUnitClick with type 1 and the destination code in the last slot; parentType 1
     * updates the destination row.
     */
    fun onDstUnitClick(view: View?) {
        if (!WindowUtils.isRapidClick()) {
            val choosePanel =
                ChooseUnitPanel.newInstance(
                    1,
                    activity?.rateKey,
                    activity?.translationKey,
                    null,
                    dstUnitName,
                )
            choosePanel.setUnitItemClickListener(unitItemListener)
            val panelFragment =
                ConvertPanelFragment.newInstance(R.string.choose_unit).also {
                    it.setChildPanel(choosePanel)
                }
            showPanel(panelFragment)
        }
    }

    /**
     * Holds the fragment weakly so a queued message does not keep a destroyed fragment alive; the
     * display density is reapplied before each rebuild.
     */
    internal class RefreshHandler(
        fragment: UnitConvertBaseFragment,
    ) : Handler() {
        private val fragmentRef: WeakReference<UnitConvertBaseFragment> =
            WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val fragment = fragmentRef.get() ?: return
            if (msg.what == EVENT_UPDATE_UI) {
                WindowUtils.applyDisplayDensity(fragment.context)
                fragment.refreshUi()
            }
        }
    }

    /**
     * Dismisses the sheet on every call. Only type 1 with a non-null item updates a side, chosen
     * by parentType, copying its name, rate and code and setting the activity's unitTitle; the
     * paired field is then recomputed from whichever field is the input, even when nothing was
     * updated.
     */
    internal class UnitItemSelectListener(
        fragment: UnitConvertBaseFragment,
    ) : UnitConvertBaseActivity.ItemSelectListener {
        private val fragmentRef = WeakReference(fragment)

        override fun onItemSelected(
            parentType: Int,
            item: UnitItem?,
            type: Int,
        ) {
            val fragment = fragmentRef.get() ?: return
            fragment.bottomSheetFragment?.dismiss()
            if (parentType == 0 && type == 1 && item != null) {
                fragment.srcNameView?.text = item.name
                fragment.srcRate = item.rate
                fragment.srcUnitName = item.code
                fragment.activity?.unitTitle = item.code
            }
            if (parentType == 1 && type == 1 && item != null) {
                fragment.dstNameView?.text = item.name
                fragment.dstRate = item.rate
                fragment.dstUnitName = item.code
                fragment.activity?.unitTitle = item.code
            }
            // Same direction and rate order as the text watchers; the watcher of the written field
            // does not echo because its flag is false.
            if (fragment.dstEditFocused) {
                val txt = fragment.dstEditText?.text.toString()
                if (TextUtils.equals(fragment.srcUnitName, fragment.dstUnitName)) {
                    fragment.srcEditText?.setTextWithTypeFace(txt)
                } else {
                    val converted =
                        fragment.convertValue(
                            txt,
                            fragment.srcRate,
                            fragment.dstRate,
                        )
                    fragment.srcEditText?.setTextWithTypeFace(
                        ColorDisplay.formatForDisplay(converted),
                    )
                }
            } else {
                val txt = fragment.srcEditText?.text.toString()
                if (TextUtils.equals(fragment.srcUnitName, fragment.dstUnitName)) {
                    fragment.dstEditText?.setTextWithTypeFace(txt)
                } else {
                    val converted =
                        fragment.convertValue(
                            txt,
                            fragment.dstRate,
                            fragment.srcRate,
                        )
                    fragment.dstEditText?.setTextWithTypeFace(
                        ColorDisplay.formatForDisplay(converted),
                    )
                }
            }
        }
    }

    /**
     * Reloads from the activity on a worker thread, querying translations and rates the same way
     * queryTranslations does. The result array is always null; the data travels through fragment
     * fields written in the background and read in onPostExecute on the main thread.
     */
    internal class TranslationLoadTask(
        fragment: UnitConvertBaseFragment,
    ) : AsyncTask<Void, Void, Array<String>?>() {
        private val fragmentRef = WeakReference(fragment)

        override fun doInBackground(vararg params: Void?): Array<String>? {
            return loadTranslations(*params)
        }

        private fun loadTranslations(vararg params: Void?): Array<String>? {
            // Returns null at once if the fragment has been collected, and with no typed activity
            // nothing is loaded.
            val fragment = fragmentRef.get() ?: return null
            var srcCursor: Cursor? = null
            var dstCursor: Cursor? = null
            val activity = fragment.activity
            if (activity != null) {
                // These overwrite the values read from preferences, so after this task the
                // fragment follows the activity's current keys and units, and the next saveData
                // persists them.
                fragment.rateTableName = activity.rateKey
                fragment.translationTableName = activity.translationKey
                fragment.srcUnitName = activity.srcUnit
                fragment.dstUnitName = activity.destUnit
                val languageCode = WindowUtils.getCurrentLanguageCode(activity)
                try {
                    srcCursor =
                        LanguageDbHelper.queryTranslation(
                            activity,
                            fragment.translationTableName,
                            languageCode,
                            fragment.srcUnitName,
                        )
                    dstCursor =
                        LanguageDbHelper.queryTranslation(
                            activity,
                            fragment.translationTableName,
                            languageCode,
                            fragment.dstUnitName,
                        )
                    if (srcCursor != null && srcCursor.moveToFirst()) {
                        val columnIndex = srcCursor.getColumnIndex("translation")
                        if (columnIndex >= 0) {
                            fragment.srcTranslation = srcCursor.getString(columnIndex)
                        }
                        fragment.srcRate =
                            LanguageDbHelper.queryRate(
                                activity,
                                fragment.rateTableName,
                                fragment.srcUnitName,
                            )
                    }
                    if (dstCursor != null && dstCursor.moveToFirst()) {
                        val columnIndex = dstCursor.getColumnIndex("translation")
                        if (columnIndex >= 0) {
                            fragment.dstTranslation = dstCursor.getString(columnIndex)
                        }
                        fragment.dstRate =
                            LanguageDbHelper.queryRate(
                                activity,
                                fragment.rateTableName,
                                fragment.dstUnitName,
                            )
                    }
                } catch (e: Exception) {
                    LogUtils.info(
                        "UnitConvertBaseFragment",
                        "doInBackground cursor query error",
                    )
                } finally {
                    srcCursor?.close()
                    dstCursor?.close()
                }
            }
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: Array<String>?) {
            updateViews(result)
        }

        /**
         * Calls the base onPostExecute, then writes both names and refreshes the fields. When the
         * activity supplies a srcUnitCount it becomes the source text; either way the source is
         * highlighted and the destination is recomputed from the source text, regardless of the
         * focus flags.
         */
        private fun updateViews(result: Array<String>?) {
            super.onPostExecute(result)
            fragmentRef.get()?.let { fragment ->
                fragment.srcNameView?.text = fragment.srcTranslation
                fragment.dstNameView?.text = fragment.dstTranslation
                fragment.activity?.let { mActivity ->
                    if (!TextUtils.isEmpty(
                            mActivity.srcUnitCount,
                        )
                    ) {
                        fragment.srcEditText?.setTextWithTypeFace(
                            ColorDisplay.formatForDisplay(
                                mActivity.srcUnitCount,
                            ),
                        )
                        fragment.srcEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(
                                mActivity,
                                com.garberex.appcompat.R.attr.couiColorPrimary,
                            ),
                        )
                        fragment.dstEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(
                                mActivity,
                                R.attr.couiColorPrimaryNeutral,
                            ),
                        )
                        fragment.dstEditText?.setAlpha(1.0f)
                        fragment.srcEditText?.setAlpha(1.0f)
                    } else {
                        fragment.srcEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(
                                mActivity,
                                com.garberex.appcompat.R.attr.couiColorPrimary,
                            ),
                        )
                        fragment.srcEditText?.setAlpha(1.0f)
                        fragment.dstEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(
                                mActivity,
                                R.attr.couiColorPrimaryNeutral,
                            ),
                        )
                        fragment.dstEditText?.setAlpha(1.0f)
                    }
                    val txt =
                        fragment.convertValue(
                            fragment.srcEditText?.text.toString(),
                            fragment.dstRate,
                            fragment.srcRate,
                        )
                    fragment.dstEditText?.setTextWithTypeFace(
                        ColorDisplay.formatForDisplay(txt),
                    )
                }
            }
        }
    }

    /**
     * Callbacks arrive through the Binder stub on a binder thread rather than the main thread,
     * which is why rebuilds go through scheduleRefresh and the handler. Hide notices only log.
     */
    internal class ZoomWindowObserver(
        fragment: UnitConvertBaseFragment,
    ) : IOplusZoomWindowObserver.Stub() {
        private val fragmentRef = WeakReference(fragment)

        override fun onInputMethodChanged(imeChanged: Boolean) {
            LogUtils.debug("UnitConvertBaseFragment", " onInputMethodChanged")
        }

        override fun onZoomWindowDied(pkgName: String) {
            LogUtils.debug("UnitConvertBaseFragment", " onZoomWindowDied")
        }

        override fun onZoomWindowHide(oplusZoomWindowInfo: OplusZoomWindowInfo) {
            LogUtils.debug("UnitConvertBaseFragment", " onZoomWindowHide ")
            val fragment = fragmentRef.get() ?: return
            if (fragment.context == null) {
                return
            }
            if (!fragment.context?.packageName.equals(
                    oplusZoomWindowInfo.zoomPkg,
                )
            ) {
                LogUtils.debug("UnitConvertBaseFragment", " onZoomWindowHide is error")
            }
        }

        override fun onZoomWindowShow(info: OplusZoomWindowInfo) {
            LogUtils.debug("UnitConvertBaseFragment", " onZoomWindowShow ")
            val fragment = fragmentRef.get() ?: return
            if (fragment.context == null) {
                return
            }
            // A zoom window from another package triggers a rebuild only when multiWindowChanged
            // is set, and leaves the flag set.
            if (!fragment.context?.packageName.equals(info.zoomPkg)) {
                fragment.scheduleRefresh(fragment.multiWindowChanged)
                return
            }
            val isMultiWindowLayout =
                WindowUtils.isMultiWindowLayout(
                    fragment.context,
                    WindowUtils.isPortraitFullWindow(
                        fragment.context,
                    ),
                )
            // For this package, a zoom layout shown outside a multi-window layout rebuilds; then a
            // set multiWindowChanged or zoomLayout is consumed by clearing multiWindowChanged, and
            // only when both were false does it rebuild. With both false one rebuild is scheduled;
            // with only multiWindowChanged set the flag is cleared without one.
            if (fragment.zoomLayout && !isMultiWindowLayout) {
                fragment.scheduleRefresh(true)
            }
            if (fragment.multiWindowChanged || fragment.zoomLayout) {
                fragment.multiWindowChanged = false
            } else {
                fragment.scheduleRefresh(true)
            }
        }
    }
}
