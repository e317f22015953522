/*
 * Android fragment that runs a calculator screen. It picks and inflates one of several layouts
 * from window, fold and zoom conditions. Key presses, pastes, search intents and history taps
 * become token insertions on a shared Evaluator, and the fragment shows the formula and the
 * result. Input goes through onClick or addChars into inputKey, which inserts a token at
 * cursorPosition and moves the cursor by the returned delta; updateDisplay then redraws the
 * formula and starts a live evaluation, whose callbacks update the result view and the
 * displayState machine. Configuration and window changes save the engine state into a Bundle and
 * rebuild every view through createView. A weakly held Handler defers redraws, rebuilds, history
 * scroll restoration and formula scrolling.
 */
package app.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Property;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import app.anim.ScienceAnimatorListener;
import app.config.FeatureConfig;
import app.engine.Evaluator;
import app.engine.Expression;
import app.engine.ExpressionUtils;
import app.engine.HistoryAdapter;
import app.engine.InputValidator;
import app.speech.SpeechHelper;
import app.util.DensityUtils;
import app.util.FeatureFlags;
import app.util.HandlerThreadManager;
import app.util.Interpolators;
import app.util.LayoutUtils;
import app.util.LocaleSeparators;
import app.util.LogUtils;
import app.util.ScreenFlags;
import app.util.StatisticsUtils;
import app.util.WindowUtils;
import app.watcher.FormulaWatcher;
import app.widget.EggScaleLayout;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.activity.BaseActivity;
import com.android.calculator2.advanced.CalculatorFrameLayout;
import com.android.calculator2.ui.widget.BaseDrawerLayout;
import com.android.calculator2.ui.widget.BottomFadingRecyclerView;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.CalculatorGrid;
import com.android.calculator2.ui.widget.CalculatorPortGrid;
import com.android.calculator2.ui.widget.HistoryRelativeLayout;
import com.android.calculator2.ui.widget.WrapperDrawerLayout;
import com.android.calculator2.ui.widget.google.AlertDialogFragment;
import com.android.calculator2.ui.widget.google.CalculatorFormula;
import com.android.calculator2.ui.widget.google.CalculatorResult;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oneplus.calculator.R;
import com.oplus.framework.flags.Flags;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import com.airbnb.lottie.LottieAnimationView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the grid, dialog, evaluator, history, panel and click callbacks itself, so the views
 * and engine that createView wires up call straight back into methods of this class.
 */
public class CalculatorFragment extends CalculatorBaseFragment
        implements CalculatorFormula.TextSizeChangeListener, CalculatorGrid.GridCallback,
        AlertDialogFragment.DialogCallback, Evaluator.EvaluatorCallback,
        HistoryAdapter.HistoryCallback, CalculatorCallbacks, View.OnClickListener {
    /**
     * Frames of the inverse-function keys, filled by bindKeyViews; setInverseMode shows them only
     * while inverse mode is on and hides them with INVISIBLE otherwise, so the grid keeps its
     * space.
     */
    public View[] inverseViews;
    /**
     * Created lazily in onCreate, onStart or onConfigurationChanged; registered with
     * foldStateCallback in onStart and onConfigurationChanged, and unregistered in onStop.
     */
    public WindowInfoTrackerCallbackAdapter windowInfoAdapter;
    /**
     * Easter-egg views: resetEasterEggViews looks up the stub and hides it, and showEasterEgg
     * inflates it and fills eggLayout with the slide bar or scale layout, the circle and the
     * Lottie view.
     */
    public ViewStub easterEggStub;
    public View eggSlideBar;
    public View eggCircle;
    public LottieAnimationView neverSettleAnimation;
    public FrameLayout eggLayout;
    public FrameLayout eggScaleLayout;
    /**
     * Current phase of the display. setDisplayState is the usual writer and has side effects on
     * entering INPUT; initState, showResultFromCache and restoreState assign it directly to skip
     * those side effects.
     */
    public DisplayState displayState;
    /**
     * Evaluator singleton, fetched again in every createView. Index 0 is the expression being
     * edited; the other ids address history entries.
     */
    public Evaluator engine;
    /**
     * Easter-egg animator set. While it runs, onClick and onHistoryItemClicked ignore input.
     */
    public AnimatorSet mainAnimator;
    public CalculatorFormula formula;
    /**
     * Slide-bar and fade-out animators of the egg; onDestroyView cancels both so their listeners
     * do not touch views that are gone.
     */
    public Animator slideAnimator;
    public FormulaWatcher formulaWatcher;
    public Animator hideAnimator;
    public CalculatorResult result;
    public HorizontalScrollView formulaScroll;
    public View transformationView;
    public WrapperDrawerLayout drawerLayout;
    public View drawerOverlay;
    public View delButton;
    public Toast toast;
    public BottomFadingRecyclerView historyRecycler;
    public HistoryAdapter historyAdapter;
    public Button radButton;
    public Button degButton;
    public CalculatorGrid scienceGrid;
    public CalculatorGrid numericGrid;
    public TextView invToggle;
    public View[] trigTextViews;
    public View[] inverseFuncButtons;
    /**
     * The result animation started by animateResult. onClick ends it so a key press first jumps to
     * the settled RESULT state, and cancelAnimations cancels it.
     */
    public Animator currentAnimator;
    public View rootView;
    public Context appContext;
    /**
     * Insertion point in characters of the engine expression plus unprocessedChars.
     * setCursorPositionStart clamps it into 0..length through clampCursor, so other code may
     * assign out-of-range values briefly.
     */
    public int cursorPosition;
    public HistoryRelativeLayout historyLayout;
    public CalculatorFrameLayout calculatorFrame;
    /**
     * Snapshot of whether the edited expression was empty when the adapter was built; passed to
     * the history adapter on clear.
     */
    public boolean historyEmpty;
    /**
     * Screen metrics cached by createView (densityDpi by onConfigurationChanged) so
     * onConfigurationChanged can skip a rebuild when none of them changed. densityDpi starts at 0,
     * so the first configuration change always rebuilds.
     */
    public int screenWidthDp;
    public int screenHeightDp;
    public float fontScale;
    public int densityDpi;
    public View[] funcFrames;
    /**
     * Egg state flags: eggShown marks a shown egg and resumed records that onResume ran;
     * setUserVisibleHint reads resumed.
     */
    public boolean eggShown = false;
    public boolean resumed = false;
    public boolean needsPadding = false;
    public boolean userVisible = false;
    /**
     * True only after initLandLayout; isPanelHidden returns it, and it picks which kind of color
     * animator createColorAnimator builds.
     */
    public boolean landscape = false;
    /**
     * Set when the multi-window mode changes and consumed by refreshIfPending, which schedules one
     * rebuild and clears it.
     */
    public boolean pendingRefresh = false;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Cursor position restored from the saved instance state; drawFormulaAndResult applies it
     * once, only while the formula lacks focus, then resets it to -1.
     */
    public int oldCursorPosition = -1;
    /**
     * Captured in onPause only when the formula had focus, reset to -1 in onResume;
     * onSaveInstanceState writes it only when it is 0 or more.
     */
    public int savedCursorPosition = -1;
    /**
     * First visible history item and its top offset as a fraction of the item height; saved by
     * saveHistoryScrollPosition and consumed (reset to zero) by updateAdapter.
     */
    public int scrollHistoryIndex = 0;
    public double scrollHistoryPercent = 0.0;
    /**
     * Characters that endsWithOperator treats as a trailing operator: division sign, minus sign,
     * plus, multiplication sign and percent.
     */
    public char[] operators = {'\u00f7', '\u2212', '+', '\u00d7', '%'};
    /**
     * Science key ids; functionButtons below has the same length and bindFunctionButtons fills it
     * index by index, so the two arrays must stay the same size.
     */
    public int[] functionIds = {R.id.fun_sin, R.id.fun_arcsin, R.id.fun_cos, R.id.fun_arccos, R.id.fun_tan,
            R.id.fun_arctan, R.id.rad_mode, R.id.deg, R.id.fun_log, R.id.fun_10pow, R.id.fun_ln,
            R.id.fun_exp, R.id.lparen, R.id.rparen, R.id.toggle_inv, R.id.op_fact, R.id.op_pow,
            R.id.op_sqrt, R.id.const_pi, R.id.const_e};
    public View[] functionButtons = new View[functionIds.length];
    /**
     * Set to true by the layouts that keep science keys always on screen; updateScienceButtons
     * then enables those keys even when the science panel is closed.
     */
    public boolean unfoldLayout = false;
    /**
     * Set by createView for layouts whose calculator frame should rest at the lower offset;
     * createView then calls moveFrameToBottom.
     */
    public boolean moveFrameDown = false;
    /**
     * Animatable text-color property, so ObjectAnimator.ofArgb in animateResult can tween a
     * TextView from its current color to a target color.
     */
    public final Property<TextView, Integer> textColorProperty =
            new Property<TextView, Integer>(Integer.class, "textColor") {
                @Override
                public Integer get(TextView view) {
                    return view.getCurrentTextColor();
                }

                @Override
                public void set(TextView view, Integer object) {
                    view.setTextColor(object.intValue());
                }
            };
    /**
     * Keeps the formula's long-click availability in step with each engine formula update;
     * onDestroyView removes it from the engine.
     */
    public final Evaluator.FormulaUpdateListener formulaListener =
            new Evaluator.FormulaUpdateListener() {
                @Override
                public void onFormulaUpdated() {
                    formula.updateLongClickable();
                }
            };
    /**
     * Memory counts as present whenever the engine's memory id is nonzero; the formula view asks
     * this before offering memory actions.
     */
    public final DisplayMemoryOperationsListener memoryListener =
            new DisplayMemoryOperationsListener() {
                @Override
                public boolean hasMemory() {
                    return engine.getMemoryId() != 0L;
                }
            };
    /**
     * Context menu actions of the formula view; each path leaves result mode or clears state first
     * so the edit lands in a fresh input.
     */
    public final CalculatorFormula.ContextMenuClickListener contextMenuListener =
            new CalculatorFormula.ContextMenuClickListener() {
                @Override
                public void onMemoryRecall() {
                    resetResultToInput();
                    if (engine.getMemoryId() != 0L) {
                        engine.recall(engine.getMemoryId());
                        updateDisplay();
                    }
                }

                @Override
                public boolean onPaste(ClipData clip, boolean isInHistoryContext) {
                    // A clip with no items yields null and the paste is reported as not handled.
                    ClipData.Item item = clip.getItemCount() == 0 ? null : clip.getItemAt(0);
                    if (item == null) {
                        return false;
                    }
                    // clearInput and deleteSelectionForCut make the paste replace any selected
                    // text, and the cursor is then set to where the selection began.
                    clearInput();
                    deleteSelectionForCut();
                    setCursorPositionStart(getSelectionStartPosition());
                    final String pasteString = item.coerceToText(appContext).toString();
                    // When a result is shown, the first pasted character decides the mode: a
                    // function or constant keeps the result as the operand, anything else clears
                    // it.
                    if (displayState == DisplayState.RESULT && !pasteString.isEmpty()) {
                        resetInputWithMode(isFunctionKey(ExpressionUtils.getButtonId(pasteString.charAt(0))));
                    }
                    // handleUnprocessedChars only logs and returns false, so control always
                    // reaches the URI check below.
                    if (handleUnprocessedChars(pasteString)) {
                        return true;
                    }
                    Uri uri = item.getUri();
                    if (uri != null && engine.canPaste(uri)) {
                        // The current id picks the source: a negative id is read as an expression
                        // slot, otherwise as a history item.
                        final long index = engine.getCurrentId();
                        final Expression expr = index < 0L
                                ? engine.getExpression(index) : engine.getHistoryItem(index);
                        if (expr == null || expr.isEmpty()) {
                            LogUtils.error("CalculatorFragment", "onPaste calculatorExpr null");
                            return false;
                        }
                        resetResultToInput();
                        // The whole stored expression must fit within the 500-token limit, or
                        // isWithinInputLimit shows a toast and nothing is inserted.
                        if (isWithinInputLimit(expr.getLength())) {
                            recallHistoryItem(engine.isRecallable(index), index);
                            updateDisplay();
                        }
                    } else {
                        // Plain text goes through addChars with explicit false, so it is validated
                        // and a toast is shown if it holds unsupported text.
                        addChars(item.coerceToText(getActivity()).toString(), false);
                    }
                    return true;
                }

                @Override
                public void onCut() {
                    clearInput();
                    TextView formulaText = formula;
                    if (formulaText != null && formulaText.hasSelection()) {
                        onDelete();
                    }
                }

                @Override
                public Uri getClipUri() {
                    if (!formula.hasSelection()) {
                        return null;
                    }
                    return engine.toClipUri(
                            engine.getSelectionUri(0L, getSelectionStartPosition(),
                                    getSelectionEndPosition(), true));
                }
            };
    /**
     * Scrolls the horizontal container to the view's new right edge after a layout change, keeping
     * the end of the formula in sight.
     */
    public View.OnLayoutChangeListener formulaLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (formulaScroll != null) {
                formulaScroll.scrollTo(right, 0);
            }
        }
    };
    public ViewTreeObserver.OnPreDrawListener formulaPreDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    View formulaText = formula;
                    if (formulaText == null) {
                        LogUtils.debug("CalculatorFragment", "formulaText onPreDraw text == null");
                        return false;
                    }
                    final ViewTreeObserver obs = formulaText.getViewTreeObserver();
                    if (obs.isAlive()) {
                        obs.removeOnPreDrawListener(this);
                    }
                    if (handler != null) {
                        // draw formula and result
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 64L);
                    }
                    return true;
                }
            };
    /**
     * Registered with the system zoom-window manager in onCreate; unregisterZoomObserver releases
     * it in onDestroy and nulls it.
     */
    public IOplusZoomWindowObserver zoomWindowObserver = new ZoomWindowObserver(this);
    /**
     * Text that could not be turned into tokens. It is drawn in red after the formula and counted
     * in every length check; null and empty both mean none.
     */
    public String unprocessedChars = "";
    /**
     * Set when the saved expression state is 3 so that the next evaluation error is shown even
     * outside EVALUATE; cleared once shown.
     */
    public boolean errorPending = false;
    /**
     * Values handed to the history adapter; resultMode is taken from isResultMode when the adapter
     * is built.
     */
    public boolean resultMode = false;
    public boolean formulaBelowResult = false;
    /**
     * True while the fold is half-open horizontally or a horizontal separating fold is flat.
     * translateFrame then leaves the frame where it is, and the first layout pass translates it
     * fully.
     */
    public boolean suppressTranslation = false;
    public boolean zoomMode = false;
    public boolean zoomLandLayout = false;
    public boolean applyMoveBottom = false;
    /**
     * Set by onEquals and consumed by speakResult, so only a result produced by equals is spoken;
     * any key press clears it.
     */
    public boolean needSpeakResult = false;
    /**
     * Vertical centers of the calculator frame, in parent and screen coordinates, measured once by
     * the global-layout listener in createView. Zero means not yet measured, and
     * updateFrameTranslation does nothing then.
     */
    public float frameLocationY = 0.0F;
    public float frameScreenY = 0.0F;
    /**
     * Icon sizes in pixels computed by computeZoomButtonSizes and applied by bindScienceButtons.
     */
    public int buttonHeight = 0;
    public int buttonWidth = 0;
    public int delHeight = 0;
    public int delWidth = 0;
    public int clsWidth = 0;
    public int clsHeight = 0;
    /**
     * Set by updateScreenMode: 1 in zoom mode, 2 in multi-window on other screens, 3 in
     * multi-window on folded-port or small displays, 0 otherwise.
     */
    public int layoutMode = 0;
    public final FoldStateConsumer foldStateCallback = new FoldStateConsumer();
    /**
     * Backing list shared with the history adapter; it is filled on a background thread by
     * HistoryCollector, and animateResult inserts a null at the head for a newly shown result.
     */
    public ArrayList historyList = new ArrayList<>();
    public ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.RED);
    /**
     * Set when the egg animation ends or is cancelled; the next click, history tap or formula
     * focus then fades the egg out and is consumed.
     */
    public boolean eggDismissPending = false;
    /**
     * Read from a framework feature flag in createView on full-screen tablets; when true, the egg
     * uses the slide-bar variant even on those tablets.
     */
    public boolean confidentialOdc = false;
    /**
     * Message codes: 1 draws the formula and result, 2 saves and rebuilds the view, 3 restores the
     * history scroll position, 4 scrolls the formula to its end.
     */
    public CalculatorHandler handler = new CalculatorHandler(this);

    /**
     * Tokenises a string into engine keys. Pending unprocessed text is put in front of it. Spaces
     * and the local grouping separator are skipped, each character with a key is inserted, and
     * function names such as "sin(" are matched from their start. Example: "sin(30)" gives fun_sin
     * for 's', jumps to index 4 past the '(', then inserts '3', '0' and ')'. Non-explicit text
     * that fails validation or meets an unknown character raises a toast.
     */
    private void addChars(String moreChars, boolean explicit) {
        LogUtils.debug("CalculatorFragment", "addChars moreChars = " + moreChars + " explicit = " + explicit);
        if (unprocessedChars != null) {
            moreChars = unprocessedChars + moreChars;
        }
        final int moreCharsLength = moreChars.length();
        if (displayState == DisplayState.RESULT && moreCharsLength != 0) {
            resetForFunctionKey(ExpressionUtils.getButtonId(moreChars.charAt(0)));
        }
        // moreChars already includes the unprocessed text, which isWithinInputLimit counts again,
        // so that part is subtracted. Example: unprocessed "ab" plus new "cd" gives 4 − 2 = 2 new
        // tokens.
        if (!TextUtils.isEmpty(moreChars) && !isWithinInputLimit(moreCharsLength - getUnprocessedLength())) {
            return;
        }
        // The local form of the comma, such as a period in some locales, is treated as a grouping
        // separator and dropped.
        char separator = ExpressionUtils.localizeSeparator(",").charAt(0);
        boolean vaildText;
        // Explicit input (key labels, search intents) skips validation; pasted and history text
        // must pass InputValidator first.
        if (!explicit) {
            vaildText = InputValidator.isValidText(moreChars);
            LogUtils.debug("CalculatorFragment", "addChars vaildText  " + vaildText);
        } else {
            vaildText = true;
        }
        int i = 0;
        while (i < moreCharsLength && vaildText) {
            char c = moreChars.charAt(i);
            if (!Character.isSpaceChar(c) && c != separator) {
                int id = ExpressionUtils.getButtonId(c);
                if (id == -1) {
                    // A character without its own key may start a function name; the square root
                    // key is followed by an explicit opening parenthesis.
                    int funcId = ExpressionUtils.findFunctionId(moreChars, i);
                    if (funcId != -1) {
                        inputKey(funcId, false);
                        if (funcId == R.id.op_sqrt) {
                            inputKey(R.id.lparen, false);
                        }
                        // Continues after the next '(' in the text, so the name and its
                        // parenthesis are consumed as one function key.
                        i = moreChars.indexOf('(', i) + 1;
                        continue;
                    }
                    // The rest of the text from the unrecognised character is kept and the loop
                    // stops; it is cleared again below, after the toast for non-explicit text.
                    unprocessedChars = moreChars.substring(i);
                    if (!TextUtils.isEmpty(unprocessedChars)) {
                        i++;
                        vaildText = false;
                        continue;
                    }
                    updateDisplay();
                    return;
                }
                inputKey(id, false);
                // A supplementary character spans two chars, so both halves of the surrogate pair
                // are skipped.
                if (Character.isSurrogate(c)) {
                    i += 2;
                    continue;
                }
            }
            i++;
        }
        if (!vaildText && !explicit) {
            showToast(getString(R.string.text_not_support_paste));
        }
        // No text is left pending after this method, and the formula and live result are redrawn.
        unprocessedChars = null;
        updateDisplay();
    }

    /**
     * Inserts one key at the clamped cursor and moves the cursor past it. Leaving ERROR goes to
     * INPUT; in RESULT a function key keeps the result as operand and other keys clear it. Returns
     * the engine's delta, or Integer.MIN_VALUE when the key is rejected, either by the 500 limit
     * (explicit keys) or by the engine.
     */
    private int inputKey(int id, boolean explicit) {
        hasUnprocessedChars();
        DisplayState state = displayState;
        if (state == DisplayState.ERROR) {
            setDisplayState(DisplayState.INPUT);
        } else if (state == DisplayState.RESULT) {
            resetForFunctionKey(id);
        }
        // For a key press the label length is checked against the limit before inserting; the same
        // MIN_VALUE sentinel tells onClick to skip the redraw.
        if (explicit && !isWithinInputLimit(ExpressionUtils.getButtonLabel(appContext, id).length())) {
            return Integer.MIN_VALUE;
        }
        boolean endOfTokens = clampCursor();
        int delta = engine.insert(cursorPosition, id, endOfTokens);
        if (delta != Integer.MIN_VALUE) {
            setCursorPositionStart(cursorPosition + delta);
        }
        return delta;
    }

    /**
     * Spoken feedback for accessibility services that the input was cleared.
     */
    private void announceCleared() {
        result.announceForAccessibility(getResources().getString(R.string.cleared));
    }

    /**
     * Functions and constants can follow a shown result directly, so resetInputWithMode keeps the
     * result for them.
     */
    private static boolean isFunctionKey(int id) {
        return ExpressionUtils.isFunctionId(id) || ExpressionUtils.isConstantId(id);
    }

    /**
     * Resets the editable expression slot 0 in the engine; input paths call it before each edit.
     */
    private void clearInput() {
        engine.reset(0L, true);
    }

    /**
     * Update listener body for the egg circle, copying the animated ARGB value into the gradient
     * fill.
     */
    private static void applyGradientColor(GradientDrawable gradientDrawable, ValueAnimator animation) {
        gradientDrawable.setColor(((Integer) animation.getAnimatedValue()).intValue());
    }

    private void clearInputIfInput() {
        if (displayState == DisplayState.INPUT) {
            engine.reset(0L, true);
        }
    }

    /**
     * Forces cursorPosition into 0..(expression length + unprocessed length) and reports whether
     * it sits at the end. Example: length 5 plus 2 unprocessed = 7; a cursor of 9 becomes 7 and
     * returns true. A negative cursor becomes 0 and returns false even when the expression is
     * empty.
     */
    private boolean clampCursor() {
        int tokensLength = engine.getExpressionLength() + getUnprocessedLength();
        if (cursorPosition < 0 || cursorPosition > tokensLength) {
            if (cursorPosition < 0) {
                cursorPosition = 0;
                return false;
            }
            cursorPosition = tokensLength;
        }
        return cursorPosition == tokensLength;
    }

    /**
     * Drops focus, and when there is something to clear, resets the engine, announces it, clears
     * result and pending text and resets the result view for index 0; with nothing to clear it
     * returns after only dropping focus.
     */
    private void clearAll() {
        if (formula.hasFocus()) {
            formula.clearFocus();
        }
        if (engine.getExpression(0L).isEmpty() && !hasUnprocessedChars()) {
            return;
        }
        clearInput();
        clearInputIfInput();
        announceCleared();
        resetInput();
        onInputReset(0L);
    }

    /**
     * Caps stored length plus pending text plus the new tokens at 500. Example: 490 stored + 5
     * pending + 6 new = 501 shows the toast and returns false; 489 + 5 + 6 = 500 passes.
     */
    private boolean isWithinInputLimit(int moreTokens) {
        if (engine.getStoredLength() + getUnprocessedLength() + moreTokens > 500) {
            showToast(getString(R.string.max_input_tip));
            return false;
        }
        return true;
    }

    /**
     * Acts only in RESULT: switches to INPUT, resets cursor and pending text and clears the
     * engine, so what follows starts a new expression.
     */
    private void resetResultToInput() {
        if (displayState == DisplayState.RESULT) {
            setDisplayState(DisplayState.INPUT);
            resetExpressionState();
            engine.clearAll();
        }
    }

    /**
     * After the deletion, an empty expression with no pending text is announced as cleared and the
     * formula gives up focus.
     */
    private final void onDelete() {
        LogUtils.debug("CalculatorFragment", "onDelete");
        deleteChar();
        if (engine.getExpression(0L).isEmpty() && !hasUnprocessedChars()) {
            announceCleared();
            formula.clearFocus();
        }
        updateDisplay();
    }

    /**
     * Commits the input. On flagged OS versions the exact text "1+" shows the easter egg instead.
     * Pending unprocessed text is reported as a syntax error without evaluating. Otherwise an
     * evaluable expression enters EVALUATE and is evaluated; onEvaluationResult or
     * onEvaluationError completes it. Nothing happens outside INPUT.
     */
    private void onEquals() {
        if (FeatureFlags.isSpecialOsVersion() && formula.getText().length() == 2
                && "1+".equals(formula.getText().toString())) {
            showEasterEgg();
            return;
        }
        if (displayState == DisplayState.INPUT) {
            if (hasUnprocessedChars()) {
                CalculatorApplication.setExprState(1);
                setDisplayState(DisplayState.EVALUATE);
                needSpeakResult = true;
                onEvaluationError(0L, R.string.error_syntax);
            } else if (engine.getExpression(0L).isEvaluable()) {
                // Expression state 1 is recorded only when a live result is already on screen;
                // initState and drawFormulaAndResult later restore state 1 as a shown result.
                if (!result.getText().toString().isEmpty()) {
                    CalculatorApplication.setExprState(1);
                }
                setDisplayState(DisplayState.EVALUATE);
                needSpeakResult = true;
                try {
                    engine.evaluate(0L, this, result);
                } catch (Throwable e) {
                    LogUtils.error("CalculatorFragment", String.valueOf(e));
                }
            }
        }
    }

    /**
     * Deletes the selected range, if any, so the next insertion replaces it.
     */
    private final void deleteSelectionForCut() {
        if (formula.hasSelection()) {
            deleteChar();
        }
    }

    /**
     * Moves a finished result into the large slot. The result is scaled to the size the formula
     * would auto-size that text to, the formula to its minimum text size, both pivoting at their
     * inner bottom-right corners, and the formula drops by resultHeight × (1 − resultScale).
     * Example: height 100 at scale 0.6 moves it 40 px. The two text colors swap. With animate the
     * change tweens and ends in RESULT; otherwise it is applied at once.
     */
    private void animateResult(boolean animate, boolean showingResult) {
        final float resultScale = formula.getAutoSizedTextSize(result.getText().toString()) / result.getTextSize();
        final float formulaScale = formula.getMinimumTextSize() / formula.getTextSize();
        result.setPivotX(result.getWidth() - result.getPaddingRight());
        result.setPivotY(result.getHeight() - result.getPaddingBottom());
        formula.setPivotX(formula.getWidth() - formula.getPaddingRight());
        formula.setPivotY(formulaScroll.getHeight() - formulaScroll.getPaddingBottom());
        float yTranslate = result.getHeight() * (1.0F - resultScale);
        if (formulaBelowResult) {
            result.setY(result.getBottom());
        }
        int color;
        if (ScreenFlags.hasScreenStickingFlag()) {
            color = appContext.getResources().
                    getColor(R.color.display_formula_text_color_sticking, null);
        } else {
            color = appContext.getResources().
                    getColor(R.color.display_formula_text_color, null);
        }
        int resultColor = ContextCompat.getColor(appContext, R.color.display_result_text_color);
        // A result that was already shown only finishes evaluation; a new one is marked shown and
        // a null placeholder goes to the head of the history list so the adapter shows a new row.
        if (showingResult) {
            engine.finishEvaluation();
        } else {
            engine.setResultShown(0L, true);
            if (historyList != null && historyAdapter != null) {
                historyList.add(0, null);
                historyAdapter.notifyDataSetChanged();
            }
        }
        if (animate) {
            result.announceForAccessibility(getResources().getString(R.string.desc_eq));
            result.announceForAccessibility(result.getText());
            // ANIMATE keeps other state changes out until the end listener sets RESULT and closes
            // any action mode or context menu.
            setDisplayState(DisplayState.ANIMATE);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofPropertyValuesHolder(result,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, resultScale),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, resultScale)),
                    ObjectAnimator.ofPropertyValuesHolder(formula,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, formulaScale),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, formulaScale)),
                    ObjectAnimator.ofArgb(result, textColorProperty, color),
                    ObjectAnimator.ofArgb(formula, textColorProperty, resultColor),
                    ObjectAnimator.ofPropertyValuesHolder(
                            formula,
                            PropertyValuesHolder.ofFloat(View.Y, 0f, yTranslate)));
            set.setDuration(
                    getResources().getInteger(android.R.integer.config_mediumAnimTime));
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setDisplayState(DisplayState.RESULT);
                    hasPendingInputOrResult();
                    formula.clearFocus();
                    currentAnimator = null;
                }
            });
            currentAnimator = set;
            set.start();
        } else {
            result.setScaleX(resultScale);
            result.setScaleY(resultScale);
            result.setTextColor(color);
            formula.setScaleX(formulaScale);
            formula.setScaleY(formulaScale);
            formula.setTextColor(resultColor);
            formula.setTranslationY(yTranslate);
            setDisplayState(DisplayState.RESULT);
        }
    }

    /**
     * Without a selection the single character before the cursor is selected and removed. Example:
     * cursor 4 deletes range 3..4; at cursor 0 the range from the formula selection is used.
     * Pending unprocessed text loses its last character instead, wherever the cursor is. The
     * cursor then moves to the start of the removed range.
     */
    private void deleteChar() {
        clearInput();
        setDisplayState(DisplayState.INPUT);
        int selectionStart = getSelectionStartPosition();
        int selectionEnd = getSelectionEndPosition();
        if (!formula.hasSelection()) {
            selectionStart = cursorPosition;
            if (selectionStart > 0) {
                --selectionStart;
                formula.setSelectionRange(selectionStart, selectionEnd);
            }
        }
        if (hasUnprocessedChars()) {
            unprocessedChars =
                    unprocessedChars.substring(0, unprocessedChars.length() - 1);
        } else {
            engine.deleteRange(selectionStart, selectionEnd);
        }
        setCursorPositionStart(selectionStart);
    }

    /**
     * Redraws the formula, returns to INPUT with an empty result, then starts a live evaluation,
     * or cancels one while unprocessed text would make the expression invalid.
     */
    private void updateDisplay() {
        redisplayFormula();
        setDisplayState(DisplayState.INPUT);
        result.clearResult();
        if (hasUnprocessedChars()) {
            engine.cancelEvaluation();
        } else {
            evaluateIfInput();
        }
    }

    /**
     * Puts the caret at the end of the formula text and returns that length, used when the formula
     * reports no selection.
     */
    private final int moveSelectionToEnd() {
        int length = formula.getText().toString().length();
        formula.setSelection(length);
        return length;
    }

    /**
     * Nulling the observer makes a second call harmless.
     */
    private void unregisterZoomObserver() {
        if (zoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(zoomWindowObserver);
            zoomWindowObserver = null;
        }
    }

    /**
     * A selection end of -1 means the formula has no caret, so the caret is moved to the end and
     * that length is used.
     */
    private final int getSelectionEndPosition() {
        int selectionEnd = formula.getSelectionEnd();
        if (selectionEnd == -1) {
            return moveSelectionToEnd();
        }
        return selectionEnd;
    }

    /**
     * Cursor and pending text are reset together; an empty string here and null elsewhere both
     * mean no pending text.
     */
    private final void resetExpressionState() {
        cursorPosition = 0;
        unprocessedChars = "";
    }

    /**
     * Same rule as getSelectionEndPosition: -1 means no caret and moves it to the end.
     */
    private int getSelectionStartPosition() {
        int selectionStart = formula.getSelectionStart();
        if (selectionStart == -1) {
            return moveSelectionToEnd();
        }
        return selectionStart;
    }

    /**
     * Rebuilds the on-screen state from displayState after loading. Result states keep the formula
     * drawn by the caller; INPUT uses result display mode 1. Any other state is mapped through
     * mapRestoredState, and the result view is switched to mode 2 and laid out again.
     */
    private void restoreDisplay() {
        updateAngleButtons(engine.isDegreeMode(0L));
        DisplayState state = displayState;
        if (state != DisplayState.RESULT && state != DisplayState.INIT_FOR_RESULT) {
            redisplayFormula();
        }
        DisplayState currentState = displayState;
        if (currentState == DisplayState.INPUT) {
            result.setDisplayMode(1, this);
        } else {
            setDisplayState(mapRestoredState(currentState));
            result.setDisplayMode(2, this);
            result.requestLayout();
        }
    }

    /**
     * Undoes animateResult: empty result text, scales back to 1 and no formula offset. Focus is
     * requested unless touch exploration is on, where it would move the accessibility cursor.
     */
    private void clearResultDisplay() {
        result.setText("");
        result.setScaleX(1.0F);
        result.setScaleY(1.0F);
        formula.setScaleX(1.0F);
        formula.setScaleY(1.0F);
        formula.setTranslationY(0.0F);
        if (!WindowUtils.isTouchExplorationEnabled(appContext)) {
            formula.requestFocus();
        }
    }

    private int getUnprocessedLength() {
        if (TextUtils.isEmpty(unprocessedChars)) {
            return 0;
        }
        return unprocessedChars.length();
    }

    /**
     * Loads the saved expression. With expression state 1 the cursor moves to the end and the
     * state is set to RESULT directly, without setDisplayState side effects, so restoreDisplay
     * shows it as a result.
     */
    private void initState() {
        if (CalculatorApplication.getExprState() == 1) {
            engine.load();
            setCursorPositionStart(engine.getExpressionLength());
            redisplayFormula();
            displayState = DisplayState.RESULT;
        } else {
            engine.load();
            redisplayFormula();
        }
    }

    private boolean hasUnprocessedChars() {
        String chars = unprocessedChars;
        return chars != null && !chars.isEmpty();
    }

    /**
     * The previous toast is cancelled so rapid messages replace each other instead of queueing.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = WindowUtils.makeCustomToast(appContext, message);
        toast.show();
    }

    /**
     * Speaks a result at most once per equals press, only when speech is enabled. The minus sign
     * and underscores are turned into ASCII hyphens before speaking.
     */
    private void speakResult(String text) {
        LogUtils.error("CalculatorFragment", "speakResult " + text + "  needSpeakResult  " + needSpeakResult);
        if (!needSpeakResult) {
            return;
        }
        needSpeakResult = false;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!SpeechHelper.isSpeechEnabled(getContext())) {
            return;
        }
        String speakText = text.replaceAll(String.valueOf('\u2212'), "-").replaceAll("_", "-");
        SpeechHelper.speak(requireContext(), speakText);
    }

    /**
     * Closes the action mode or context menu of the result first; because of the short-circuit the
     * formula's is closed only if the result had none open.
     */
    private boolean hasPendingInputOrResult() {
        return result.stopActionModeOrContextMenu() || formula.stopActionModeOrContextMenu();
    }

    private void resetForFunctionKey(int id) {
        resetInputWithMode(isFunctionKey(id));
    }

    /**
     * With setResultToHistory the engine selects the entry at the current history count, keeping
     * the shown result as input; otherwise the input is announced as cleared and wiped. Either way
     * the display returns to INPUT with the cursor at the end of the redrawn formula.
     */
    private void resetInputWithMode(boolean setResultToHistory) {
        resetExpressionState();
        engine.clearHistory0();
        if (setResultToHistory) {
            engine.selectIndex(engine.getHistoryCount());
        } else {
            announceCleared();
            engine.clearAll();
        }
        setDisplayState(DisplayState.INPUT);
        redisplayFormula();
        setCursorPositionStart(formula.length());
    }

    /**
     * Creates the Lottie view once and chooses its asset: the light or dark tablet asset, or the
     * default one on flagged OS versions. Listeners are removed before adding so repeated calls do
     * not stack them. When playback ends or is cancelled, formula interaction comes back and the
     * next input dismisses the egg.
     */
    public final void initNeverSettleAnimation() {
        if (neverSettleAnimation == null) {
            neverSettleAnimation = new LottieAnimationView(appContext);
        }
        if (FeatureFlags.isTabletFullScreen() && !confidentialOdc) {
            if (WindowUtils.isNightMode(appContext)) {
                neverSettleAnimation.setAnimation("never_settle_animation_oos16_dark.json");
            } else {
                neverSettleAnimation.setAnimation("never_settle_animation_oos16_light.json");
            }
        } else if (WindowUtils.isSpecialOsVersion()) {
            neverSettleAnimation.setAnimation("never_settle_animation.json");
        }
        neverSettleAnimation.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        neverSettleAnimation.removeAllAnimatorListeners();
        neverSettleAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                eggDismissPending = true;
                formula.setUserInteractionEnabled(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                eggDismissPending = true;
                formula.setUserInteractionEnabled(true);
            }
        });
        eggLayout.setAlpha(1.0F);
    }

    /**
     * Landscape tablet layout with both science and numeric grids. Like every init*Layout,
     * scienceGrid is bound before setupDrawerLayout, which hands it to the drawer, and
     * restorePortState runs last because it reads the drawer and the grid.
     */
    public final void initLandTabletLayout(LayoutInflater inflater, ViewGroup container) {
        LogUtils.info("CalculatorFragment", "initView land oslo");
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        unfoldLayout = true;
        rootView = inflater.inflate(R.layout.activity_calculator_land_tablet, container, false);
        scienceGrid = (CalculatorGrid) rootView.findViewById(R.id.science_GridLayout);
        numericGrid = (CalculatorGrid) rootView.findViewById(R.id.pad_numeric);
        setupDrawerLayout();
        bindKeyViews(rootView);
        WindowUtils.initKeyboard(scienceGrid, this, appContext, false);
        setScienceCloseOpenListeners();
        historyLayout = (HistoryRelativeLayout) rootView.findViewById(R.id.history_view);
        restorePortState();
    }

    /**
     * Inflates the history children on the first call and builds their recycler and adapter; later
     * calls only refresh the list. The science flag is forced on while the fold suppresses
     * translation.
     */
    public void initHistoryViews() {
        HistoryRelativeLayout layout = historyLayout;
        if (layout != null) {
            CalculatorGrid grid = scienceGrid;
            if (grid != null) {
                if (suppressTranslation) {
                    layout.setmOpenScience(true);
                } else {
                    layout.setmOpenScience(grid.isOpenScience());
                }
                if (historyLayout.getChildCount() > 0) {
                    refreshHistoryList();
                    return;
                }
                LayoutInflater layoutInflater = getLayoutInflater();
                HistoryRelativeLayout parent = historyLayout;
                if (parent != null) {
                    layoutInflater.inflate(R.layout.merge_history_childs, parent, true);
                    initHistoryUI(historyLayout);
                }
            }
        }
    }

    /**
     * Portrait layout whose science keys are always shown, so unfoldLayout is set and the icons
     * keep their default size.
     */
    public final void initUnfoldPortLayout(LayoutInflater inflater, ViewGroup container) {
        LogUtils.info("CalculatorFragment", "initView port olso");
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        unfoldLayout = true;
        rootView = inflater.inflate(R.layout.activity_calculator_unfold_port_muti, container, false);
        scienceGrid = (CalculatorGrid) rootView.findViewById(R.id.science_GridLayout);
        setupDrawerLayout();
        bindKeyViews(rootView);
        WindowUtils.initKeyboard(scienceGrid, this, appContext, false);
        setScienceCloseOpenListeners();
        historyLayout = (HistoryRelativeLayout) rootView.findViewById(R.id.history_view);
        bindScienceButtons(rootView, false, false);
        restorePortState();
    }

    /**
     * Picks the zoom, tablet-port or regular portrait layout. Tablets use the tablet variant
     * unless in multi-window, except in layout mode 3. contentSize is measured only for the
     * regular layout; the others pass {0, 0} to isCompactSize.
     */
    public final void initPortLayout(LayoutInflater inflater, ViewGroup container) {
        LogUtils.info("CalculatorFragment", "initView port");
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        unfoldLayout = false;
        landscape = false;
        BaseActivity activity = (Calculator) appContext;
        boolean padNineToOneSplit = layoutMode == 3;
        boolean osloPort = FeatureFlags.isTabletDevice()
                && (!activity.isInMultiWindowMode() || padNineToOneSplit);
        int[] contentSize = new int[2];
        if (zoomMode) {
            rootView = inflater.inflate(R.layout.activity_calculator_zoom_port, container, false);
        } else if (osloPort) {
            LogUtils.info("CalculatorFragment", "initView port oslo");
            rootView = inflater.inflate(R.layout.activity_calculator_port_olso, container, false);
        } else {
            contentSize = LayoutUtils.getWindowSize(appContext, true);
            rootView = inflater.inflate(R.layout.activity_calculator_port, container, false);
        }
        scienceGrid = (CalculatorGrid) rootView.findViewById(R.id.science_GridLayout);
        setupDrawerLayout();
        bindKeyViews(rootView);
        WindowUtils.initKeyboard(scienceGrid, this, appContext, false);
        setScienceCloseOpenListeners();
        historyLayout = (HistoryRelativeLayout) rootView.findViewById(R.id.history_view);
        transformationView = rootView.findViewById(R.id.transformation_view);
        if (FeatureConfig.isTransformationHidden()) {
            if (transformationView != null) {
                transformationView.setVisibility(View.GONE);
            }
        }
        // In zoom mode with three card ratios, the history top margin is the minimum margin scaled
        // by the third ratio, and the method finishes early; other ratio counts fall through to
        // the margin logic below.
        if (zoomMode) {
            double[] zoomScale = FeatureFlags.getCardSizeRatios(appContext);
            if (zoomScale.length == 3) {
                int topMargin = (int) (zoomScale[2] * getResources()
                        .getDimensionPixelSize(R.dimen.zoom_port_history_margin_top_min));
                ViewGroup.MarginLayoutParams layoutParams =
                        (BaseDrawerLayout.DrawerLayoutParams) historyLayout.getLayoutParams();
                layoutParams.topMargin = topMargin;
                historyLayout.setLayoutParams(layoutParams);
                bindScienceButtons(rootView, true, false);
                restorePortState();
                return;
            }
        } else if (LayoutUtils.isCompactSize(appContext, contentSize)) {
            ((Calculator) appContext).setTitleBarVisibility(View.GONE);
        } else {
            ((Calculator) appContext).setTitleBarVisibility(View.VISIBLE);
        }
        // Outside folded multi-window, the history is pushed below the science grid by the grid's
        // height difference and the icons are resized for the portrait grid scale.
        if (!FeatureFlags.isFoldedInMultiWindow(appContext)) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (BaseDrawerLayout.DrawerLayoutParams) historyLayout.getLayoutParams();
            layoutParams.topMargin = scienceGrid.getHeightDifference();
            historyLayout.setLayoutParams(layoutParams);
            bindScienceButtons(rootView, true, true);
        } else {
            bindScienceButtons(rootView, false, false);
        }
        restorePortState();
    }

    /**
     * Moves the calculator frame toward a target offset by fraction 0..1. Example: screen 2000 px,
     * 30dp = 90 px gives halfScreen 910; frameScreenY 1300 and frameLocationY 1200 give (910 −
     * 100) / 2 − 1200 = −795, so fraction 0.5 translates −397.5 px. With applyMoveBottom the rest
     * of the fraction is filled with the bottom offset.
     */
    public final void updateFrameTranslation(float fraction) {
        if (frameLocationY != 0.0F && isAdded()) {
            float halfScreen = WindowUtils.getCachedScreenHeight() / 2.0F
                    - getResources().getDimensionPixelOffset(R.dimen.dp_30);
            float offset = (halfScreen - (frameScreenY - frameLocationY)) / 2.0F - frameLocationY;
            if (applyMoveBottom) {
                int moveBottom = getResources()
                        .getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom);
                calculatorFrame.setTranslationY(offset * fraction + moveBottom * (1.0F - fraction));
            } else {
                calculatorFrame.setTranslationY(offset * fraction);
            }
            return;
        }
        LogUtils.debug("CalculatorFragment", " mCalculatorFrameLocationY = " + frameLocationY
                + " isAdded " + isAdded());
    }

    /**
     * Rebuilds the whole view tree. It reads window flags, caches screen metrics, picks and
     * inflates a layout, binds the display views and listeners, then restores saved state or
     * handles a search intent and loads the expression. recreateViewWithState and onCreateView
     * call it, so every field bound here is replaced on each rebuild.
     */
    public final void createView(LayoutInflater inflater, ViewGroup container, boolean isZoomRefresh) {
        FeatureFlags.resetCache(appContext);
        if (FeatureFlags.isTabletFullScreen()) {
            eggShown = false;
            // The flag method may be missing from the framework, so NoSuchMethodError is caught as
            // well as ordinary exceptions.
            try {
                confidentialOdc = Flags.coloros1600ConfidentialOdc();
            } catch (Exception e) {
                LogUtils.error("CalculatorFragment", "coloros1600ConfidentialOdc error = " + e.getMessage());
            } catch (NoSuchMethodError e) {
                LogUtils.info("CalculatorFragment", "no such method error");
            }
        }
        needsPadding = false;
        int displayType = FeatureFlags.getWindowLayoutType(appContext);
        Window window = requireActivity().getWindow();
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.show(WindowInsetsCompat.Type.statusBars());
        controller.setSystemBarsBehavior(1);
        ((Calculator) appContext).setTitleBarVisibility(View.VISIBLE);
        // Stored so onConfigurationChanged can tell whether a rebuild is needed.
        screenHeightDp = getResources().getConfiguration().screenHeightDp;
        screenWidthDp = getResources().getConfiguration().screenWidthDp;
        fontScale = getResources().getConfiguration().fontScale;
        // Per-build flags are reset before the layout methods set them again.
        moveFrameDown = false;
        zoomMode = false;
        zoomLandLayout = false;
        frameLocationY = 0.0F;
        if (!WindowUtils.isPortrait(appContext) && !WindowUtils.isPortraitLayout(appContext)) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        engine = Evaluator.getInstance(appContext);
        engine.setFormulaListener(formulaListener);
        LogUtils.debug("CalculatorFragment", "mScreenHeightDp = " + screenHeightDp + "mScreenWidthDp ="
                + screenWidthDp + " mOrientation=" + orientation);
        // Layout dispatch: zoom mode picks port (aspect type 3) or land zoom. Devices that are
        // neither medium/large nor folded-port use the size class, and all others get the
        // fold-port layout. Example: landscape with class 2 moves the frame down and uses the
        // portrait layout.
        boolean foldable = FeatureFlags.isMediumOrLargeClass(appContext);
        boolean foldedPort = FeatureFlags.isFoldedPort(appContext);
        zoomMode = FeatureFlags.shouldApplyZoomDensity(appContext);
        updateScreenMode();
        if (zoomMode) {
            if (3 == FeatureFlags.getAspectType(appContext)) {
                initPortLayout(inflater, container);
            } else {
                zoomLandLayout = true;
                initLandZoomLayout(inflater, container);
            }
        } else if (!foldable && !foldedPort) {
            suppressTranslation = false;
            int osloType = FeatureFlags.getWindowSizeClass(appContext);
            // A rebuild flagged as zoom refresh keeps class 16 and treats every other class as 0,
            // which selects the landscape or default portrait layout.
            if (isZoomRefresh && osloType != 16) {
                osloType = 0;
            }
            LogUtils.debug("CalculatorFragment", "isZoomRefresh = " + isZoomRefresh + " osloType =" + osloType);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (osloType == 1) {
                    initLandTabletLayout(inflater, container);
                } else if (osloType == 2) {
                    moveFrameDown = true;
                    initPortLayout(inflater, container);
                } else if (osloType == 4 || osloType == 8) {
                    initFlatbedLayout(inflater, container);
                } else if (osloType == 16 || osloType == 18) {
                    moveFrameDown = true;
                    initPortLayout(inflater, container);
                } else if (zoomMode) {
                    initPortLayout(inflater, container);
                } else {
                    initLandLayout(inflater, container);
                }
            } else if (osloType == 1) {
                initPortLayout(inflater, container);
            } else if (osloType == 2 || osloType == 4 || osloType == 8) {
                initUnfoldPortLayout(inflater, container);
            } else if (osloType == 21) {
                initDragonflyPortLayout(inflater, container);
            } else {
                moveFrameDown = true;
                initPortLayout(inflater, container);
            }
        } else {
            initFoldPortLayout(inflater, container);
        }
        // All layouts share these view ids, so the display views are bound only after a layout has
        // been chosen.
        formula = (CalculatorFormula) rootView.findViewById(R.id.formula);
        WindowUtils.updateFormulaColor(formula, appContext);
        formulaWatcher = new FormulaWatcher(this);
        formula.addTextChangedListener(formulaWatcher);
        result = (CalculatorResult) rootView.findViewById(R.id.result);
        // Small displays halve the result text, converting the current pixel size to dp first.
        if (FeatureFlags.isSmallDisplay(appContext)) {
            result.setTextSize(DensityUtils.pxToDp(appContext, result.getTextSize()) * 0.5F);
        }
        // needsPadding is set by initLandLayout when gesture navigation is off; it adds a 2dp end
        // inset to the result and the formula container.
        if (needsPadding) {
            result.setPadding(result.getPaddingStart(), result.getPaddingTop(),
                    getResources().getDimensionPixelSize(R.dimen.dimens_2dp), result.getPaddingBottom());
        }
        calculatorFrame = (CalculatorFrameLayout) rootView.findViewById(R.id.calculator_frame);
        // Full-frame windows on medium/large screens center the frame in the content with no
        // vertical margins.
        if (foldable && FeatureFlags.isFullFrame(appContext)) {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) calculatorFrame.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.topToTop = R.id.calculator_content;
            layoutParams.bottomToBottom = R.id.calculator_content;
            calculatorFrame.setLayoutParams(layoutParams);
        } else if (zoomMode && !zoomLandLayout && FeatureFlags.getCardSizeRatios(appContext)[1] > 700.0) {
            calculatorFrame.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimens_25dp), 0,
                    getResources().getDimensionPixelOffset(R.dimen.dimens_25dp), 0);
        }
        if (calculatorFrame != null) {
            calculatorFrame.setFormula(formula);
            calculatorFrame.setResult(result);
            final boolean multiDisplay = FeatureFlags.isMultiDisplay();
            // On medium/large unfolded screens or multi-display devices, the frame's vertical
            // center is measured after the first layout that reaches this listener; the listener
            // removes itself once it has measured.
            if (foldable && !FeatureFlags.isFoldedPort(appContext) || multiDisplay) {
                calculatorFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (frameLocationY == 0.0F) {
                                    applyMoveBottom = !((Calculator) appContext).isOpenScienceCalculator()
                                            && multiDisplay;
                                    frameLocationY = calculatorFrame.getTop()
                                            + calculatorFrame.getHeight() / 2.0F;
                                    int[] location = new int[2];
                                    calculatorFrame.getLocationOnScreen(location);
                                    frameScreenY = location[1] + calculatorFrame.getHeight() / 2.0F;
                                    LogUtils.debug("CalculatorFragment", " onGlobalLayout Y = " + frameScreenY
                                            + "  " + calculatorFrame.getBottom());
                                    WindowUtils.refreshActivityWindow(getActivity());
                                    // A horizontal half-open fold translates the frame fully;
                                    // otherwise it starts at rest, except in landscape on
                                    // multi-display devices, where it is left as laid out.
                                    if (suppressTranslation) {
                                        updateFrameTranslation(1.0F);
                                    } else if (!multiDisplay
                                            || orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                        updateFrameTranslation(0.0F);
                                    }
                                    calculatorFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
            }
            // With the science panel open the frame moves down only while history is open for
            // move-down layouts; otherwise it rests at 0. With the panel closed, move-down layouts
            // always sit at the bottom offset.
            if (((Calculator) appContext).isOpenScienceCalculator()) {
                if (moveFrameDown && ((Calculator) appContext).isHistoryOpen()) {
                    moveFrameToBottom();
                } else {
                    calculatorFrame.setTranslationY(0.0F);
                }
            } else if (moveFrameDown) {
                moveFrameToBottom();
            }
            // Window layout type 1 shrinks the result to 82 percent and uses the smaller bottom
            // margin; types 6, 7 and 8 use the result margin; others adjust only in tall
            // full-screen, non-split, non-tablet windows under 699dp high.
            if (FeatureFlags.getWindowLayoutType(appContext) == 1) {
                result.setTextSize(DensityUtils.pxToDp(getContext(), result.getTextSize()) * 0.82F);
                ViewGroup.MarginLayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) calculatorFrame.getLayoutParams();
                layoutParams.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.oslo_multi_min_port_frame_margin_bottom)
                        - DensityUtils.pxToDp(appContext, 15.0F);
                calculatorFrame.setLayoutParams(layoutParams);
            } else if (displayType != 7 && displayType != 6 && displayType != 8) {
                if (!zoomMode) {
                    int windowHeight = WindowUtils.getWindowHeight(appContext);
                    int windowHeightDp = DensityUtils.pxToDp(appContext, windowHeight);
                    if (WindowUtils.getSplitMode(appContext) == 0 && FeatureFlags.isFullScreenTall(appContext)
                            && !FeatureFlags.isTabletDevice() && windowHeightDp < 699L) {
                        ViewGroup.MarginLayoutParams layoutParams =
                                (ConstraintLayout.LayoutParams) calculatorFrame.getLayoutParams();
                        layoutParams.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.oslo_multi_min_port_frame_margin_bottom)
                                - DensityUtils.pxToDp(appContext, 15.0F);
                        calculatorFrame.setLayoutParams(layoutParams);
                    }
                }
            } else {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) calculatorFrame.getLayoutParams();
                layoutParams.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.multi_min_port_frame_result_margin_bottom)
                        - DensityUtils.pxToDp(appContext, 15.0F);
                calculatorFrame.setLayoutParams(layoutParams);
            }
        }
        formulaScroll = (HorizontalScrollView) rootView.findViewById(R.id.formula_container);
        if (needsPadding) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) formulaScroll.getLayoutParams();
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimens_2dp);
            formulaScroll.setLayoutParams(layoutParams);
        }
        // The result view shows slot 0, the expression being edited.
        result.setEvaluator(engine, 0L);
        delButton = rootView.findViewById(R.id.del);
        // Long-pressing delete closes any open menu and clears the whole input.
        delButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LogUtils.debug("CalculatorFragment", "mDelButton onLongClick");
                hasPendingInputOrResult();
                clearAll();
                return true;
            }
        });
        ((TextView) rootView.findViewById(R.id.dec_point)).setText(LocaleSeparators.getDecimalSeparatorCompat());
        formula.setOnContextMenuClickListener(contextMenuListener);
        formula.setOnDisplayMemoryOperationsListener(memoryListener);
        formula.setOnFocusChangeListener((view, hasFocus) -> onFormulaFocusChanged(view, hasFocus));
        formula.setOnTextSizeChangeListener(this);
        // A saved Bundle restores display state, pending text, engine state and inverse mode; a
        // fresh start begins in INPUT and may take an expression from a search intent.
        if (Calculator.getSavedState() != null) {
            restoreState(Calculator.getSavedState());
        } else {
            displayState = DisplayState.INPUT;
            setInverseMode(false);
            handleSearchIntent();
        }
        Intent intent = getActivity().getIntent();
        // The mini_jump extra set to true clears the input; false or no extra loads and shows the
        // saved expression.
        if (intent.hasExtra("mini_jump")) {
            if (intent.getBooleanExtra("mini_jump", false)) {
                clearAll();
            } else {
                initState();
                restoreDisplay();
            }
        } else {
            initState();
            restoreDisplay();
        }
        if (FeatureFlags.isSpecialOsVersion()) {
            resetEasterEggViews();
        }
    }

    /**
     * The view must sit in a FrameLayout, or the cast throws.
     */
    public void setViewSize(View view, int height, int width) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Inserts a history item at the cursor, by paste or by insert; here -1 is the failure value,
     * unlike inputKey's Integer.MIN_VALUE.
     */
    public final void recallHistoryItem(boolean paste, long index) {
        int delta;
        if (paste) {
            delta = engine.pasteHistoryItem(cursorPosition, index);
        } else {
            delta = engine.insertHistoryItem(cursorPosition, index, false);
        }
        if (delta != -1) {
            setCursorPositionStart(cursorPosition + delta);
        }
    }

    /**
     * Slides the frame between 0 and the bottom offset over 400 ms; moveBack true animates from
     * the offset back to 0.
     */
    public final void animateFrameMove(boolean moveBack) {
        int moveBottom = getResources().getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                if (moveBack) {
                    calculatorFrame.setTranslationY((1.0F - animatedFraction) * moveBottom);
                } else {
                    calculatorFrame.setTranslationY(animatedFraction * moveBottom);
                }
            }
        });
        animator.setDuration(400L);
        animator.setInterpolator(Interpolators.INSTANCE.getStandardInterpolator());
        animator.start();
    }

    public void refreshIfPending() {
        if (pendingRefresh) {
            scheduleRefreshUi();
            pendingRefresh = false;
        }
    }

    /**
     * Tracks the science panel animation, moving the frame by fraction × bottom offset.
     * applyMoveBottom is updated first, even when a fold suppresses the translation.
     */
    public final void translateFrame(float fraction, boolean withMoveBottom) {
        int moveBottom = getResources()
                .getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom);
        applyMoveBottom = withMoveBottom && FeatureFlags.isMultiDisplay()
                && orientation == Configuration.ORIENTATION_PORTRAIT;
        if (suppressTranslation) {
            return;
        }
        calculatorFrame.setTranslationY(fraction * moveBottom);
    }

    /**
     * INIT_FOR_RESULT counts as result mode because it is how a saved result is shown after
     * restore.
     */
    public boolean isResultMode() {
        DisplayState state = displayState;
        return state == DisplayState.INIT_FOR_RESULT || state == DisplayState.RESULT;
    }

    /**
     * Gaining focus after the egg finished fades the egg out once.
     */
    public final void onFormulaFocusChanged(View view, boolean hasFocus) {
        if (eggDismissPending && hasFocus) {
            hideEggLayout();
            eggDismissPending = false;
        }
    }

    /**
     * Saved states are mapped for redisplay: RESULT and INIT_FOR_RESULT become INIT_FOR_RESULT,
     * ERROR and INIT become INIT, INPUT and EVALUATE stay, and ANIMATE becomes INPUT.
     */
    public final DisplayState mapRestoredState(DisplayState state) {
        switch (state) {
            case RESULT:
            case INIT_FOR_RESULT:
                return DisplayState.INIT_FOR_RESULT;
            case ERROR:
            case INIT:
                return DisplayState.INIT;
            case EVALUATE:
            case INPUT:
                return state;
            default:
                return DisplayState.INPUT;
        }
    }

    /**
     * Checks the last character against the operators array. Example: "12×" gives true, "12" and
     * "" give false.
     */
    public final boolean endsWithOperator(String text) {
        boolean empty = text.isEmpty();
        boolean endsWith = false;
        if (!empty) {
            Character last = text.charAt(text.length() - 1);
            if (new String(operators).indexOf(last.charValue()) != -1) {
                endsWith = true;
            }
        }
        return endsWith;
    }

    /**
     * Clears the pending text, the result and the engine expression, then shows an empty formula
     * in INPUT.
     */
    public void resetInput() {
        unprocessedChars = null;
        result.clearResult();
        engine.clearAll();
        setDisplayState(DisplayState.INPUT);
        redisplayFormula();
    }

    /**
     * A clear the engine allows removes all history and stores a remainder of 0. Otherwise the
     * current count is stored and the engine fake-clears, and getRemainHistoryCount subtracts it.
     * Example: 12 entries fake-cleared and 3 added later leaves 15 − 12 = 3 visible. The adapter
     * is then refreshed empty.
     */
    public void clearHistoryRecords() {
        StatisticsUtils.logCommonEvent(appContext, "20018005", "event_clear_history_records", null);
        long remainCount;
        if (engine.canClearHistory()) {
            LogUtils.debug("CalculatorFragment", "clear");
            engine.clearHistory();
            remainCount = 0L;
        } else {
            remainCount = (int) engine.getHistoryCount();
            LogUtils.debug("CalculatorFragment", "fakeClear remainHistroyCount " + remainCount);
            engine.fakeClearHistory();
        }
        appContext.getSharedPreferences("SP_NAME_EXPR", 0).edit()
                .putLong("SP_KEY_REMAIN_HISTROY_COUNT", remainCount).apply();
        historyList.clear();
        historyAdapter.setResultMode(resultMode);
        historyAdapter.setFormulaBelowResult(formulaBelowResult);
        historyAdapter.setHistoryEmpty(historyEmpty);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Returns -1 for a rapid repeat click, 1 after opening the history drawer and 0 after closing
     * it. Only compact, non-zoom, non-flexible windows with the science panel open slide the frame
     * and swap the menu items.
     */
    public int onClickHistoryToggle() {
        if (WindowUtils.isRapidClick()) {
            return -1;
        }
        LogUtils.debug("CalculatorFragment", "onClickHistoryToggle");
        BaseDrawerLayout drawer = drawerLayout;
        boolean historyOpen = drawer != null ? drawer.isDrawerOpen(Gravity.START) : false;
        Calculator activity = (Calculator) appContext;
        boolean scienceOpen = activity.isOpenScienceCalculator();
        if (!historyOpen) {
            boolean moveFrame = FeatureFlags.shouldApplyZoomDensity(appContext) ? false : scienceOpen;
            scienceGrid.setOpenHistory(true);
            setSwitchMenuStatus(false, false);
            initHistoryViews();
            StatisticsUtils.logCommonEvent(appContext, "20018005", "event_open_history_records", null);
            historyAdapter.notifyDataSetChanged();
            if (!FeatureFlags.isMediumOrLargeClass(appContext) && !FeatureFlags.isFoldedPort(appContext) && moveFrame
                    && !zoomLandLayout && !FeatureFlags.isFlexibleWindow(appContext)) {
                animateFrameMove(false);
                setMenuItemVisible(false);
            }
            if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.START);
            }
            activity.showHistoryToolbar();
            return 1;
        }
        activity.showMainToolbar();
        scienceGrid.setOpenHistory(false);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (scienceOpen) {
            setSwitchMenuStatus(false, true);
            if (!FeatureFlags.isMediumOrLargeClass(appContext) && !FeatureFlags.isFoldedPort(appContext)
                    && !FeatureFlags.shouldApplyZoomDensity(appContext) && !FeatureFlags.isFlexibleWindow(appContext)) {
                animateFrameMove(true);
                setMenuItemVisible(true);
            }
        } else {
            setSwitchMenuStatus(true, false);
        }
        return 0;
    }

    /**
     * Clears the expression only in RESULT, INPUT or ERROR, so an evaluation, animation or restore
     * in progress is left alone.
     */
    public final void resetToInputIfIdle() {
        DisplayState state = displayState;
        if (state == DisplayState.RESULT || state == DisplayState.INPUT || state == DisplayState.ERROR) {
            setDisplayState(DisplayState.INPUT);
            resetExpressionState();
            engine.clearAll();
        }
    }

    /**
     * Disables the science keys first. On compact windows the panel closes with an animation that
     * drives translateFrame and hides the menu item when it starts.
     */
    public void closeScienceCalculator() {
        CalculatorGrid grid = scienceGrid;
        if (grid != null) {
            disableScienceButtons(grid);
            LogUtils.debug("CalculatorFragment", "closeScienceCalculator");
            StatisticsUtils.logCloseScience(appContext);
            if (((Calculator) appContext).isOpenScienceCalculator()) {
                LogUtils.error("CalculatorFragment", "isOpenScienceCalculator()");
                scienceGrid.scienceOffset = 0.0F;
            }
            if (!FeatureFlags.isMediumOrLargeClass(appContext) && !FeatureFlags.isFoldedPort(appContext)
                    && !FeatureFlags.isFlexibleWindow(appContext)) {
                scienceGrid.closeScience(new ScienceAnimatorListener() {
                    @Override
                    public void onProgress(float fraction) {
                        translateFrame(fraction, true);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        setMenuItemVisible(false);
                    }
                });
            }
        }
    }

    /**
     * Shows the inverse keys and their frames and hides the normal ones, or the reverse, and
     * updates the toggle's description and color. It needs bindKeyViews to have run, which sets
     * invToggle together with the four arrays.
     */
    public final void setInverseMode(boolean inverse) {
        TextView toggle = invToggle;
        if (toggle == null) {
            return;
        }
        toggle.setSelected(inverse);
        if (inverse) {
            invToggle.setContentDescription(appContext.getString(R.string.desc_inv_on));
            invToggle.setTextColor(COUIContextUtil.getAttrColor(appContext,
                    com.garberex.appcompat.R.attr.couiColorPrimary));
            for (View view : trigTextViews) {
                view.setVisibility(View.INVISIBLE);
            }
            for (View view : funcFrames) {
                view.setVisibility(View.INVISIBLE);
            }
            for (View view : inverseFuncButtons) {
                view.setVisibility(View.VISIBLE);
            }
            for (View view : inverseViews) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            invToggle.setContentDescription(appContext.getString(R.string.desc_inv_off));
            invToggle.setTextColor(COUIContextUtil.getAttrColor(appContext, R.attr.couiColorSecondNeutral));
            for (View view : trigTextViews) {
                view.setVisibility(View.VISIBLE);
            }
            for (View view : funcFrames) {
                view.setVisibility(View.VISIBLE);
            }
            for (View view : inverseFuncButtons) {
                view.setVisibility(View.INVISIBLE);
            }
            for (View view : inverseViews) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A shown result expression is first turned into the new input (the entry at the history
     * count), then the angle mode changes and the input is evaluated again unless unprocessed text
     * would make it invalid.
     */
    public final void switchAngleMode(boolean degrees) {
        if (displayState == DisplayState.RESULT && engine.getExpression(0L).isResultExpression()) {
            engine.selectIndex(engine.getHistoryCount());
            redisplayFormula();
        }
        engine.setDegreeMode(degrees);
        updateAngleButtons(degrees);
        setDisplayState(DisplayState.INPUT);
        result.clearResult();
        if (!hasUnprocessedChars()) {
            evaluateIfInput();
        }
    }

    /**
     * Highlights the active angle key with the primary theme color and dims the other; no change
     * happens before both keys are bound.
     */
    public final void updateAngleButtons(boolean degrees) {
        TextView selected = degrees ? degButton : radButton;
        TextView unselected = degrees ? radButton : degButton;
        if (selected != null && unselected != null) {
            Context context = appContext;
            if (context != null) {
                selected.setTextColor(COUIContextUtil.getAttrColor(context,
                        com.garberex.appcompat.R.attr.couiColorPrimary));
                unselected.setTextColor(COUIContextUtil.getAttrColor(appContext,
                        R.attr.couiColorSecondNeutral));
            }
        }
    }

    /**
     * Stores display state, pending text, serialised engine state and inverse mode. Writing to an
     * in-memory stream cannot fail on I/O, hence the AssertionError. DisplayState is stored by
     * ordinal, so reordering that enum breaks saved bundles.
     */
    public void saveState(Bundle outState) {
        if (engine != null) {
            outState.putInt("Calculator_display_state", displayState.ordinal());
            outState.putCharSequence("Calculator_unprocessed_chars", unprocessedChars);
            ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
            try (ObjectOutput out = new ObjectOutputStream(byteArrayStream)) {
                engine.writeState(out);
            } catch (IOException e) {
                throw new AssertionError("Impossible IO exception", e);
            }
            outState.putByteArray("Calculator_eval_state", byteArrayStream.toByteArray());
            View toggle = invToggle;
            if (toggle != null) {
                outState.putBoolean("Calculator_inverse_mode", toggle.isSelected());
            }
            engine.onStateSaved();
        }
    }

    /**
     * Rebinds the science keys from the given grid and disables each one it finds.
     */
    public final void disableScienceButtons(CalculatorGrid panel) {
        bindFunctionButtons(panel);
        for (View functionButton : functionButtons) {
            if (functionButton != null) {
                functionButton.setEnabled(false);
            }
        }
    }

    /**
     * Enables the science keys and, on compact windows, opens the panel with an animation that
     * drives translateFrame and shows the menu item when it starts.
     */
    public void openScienceCalculator() {
        CalculatorGrid grid = scienceGrid;
        if (grid != null) {
            enableScienceButtons(grid);
            LogUtils.debug("CalculatorFragment", "openScienceCalculator");
            StatisticsUtils.logOpenScience(appContext, 1);
            if (!FeatureFlags.isMediumOrLargeClass(appContext) && !FeatureFlags.isFoldedPort(appContext)
                    && !FeatureFlags.isFlexibleWindow(appContext)) {
                scienceGrid.openScience(new ScienceAnimatorListener() {
                    @Override
                    public void onProgress(float fraction) {
                        translateFrame(fraction, false);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        setMenuItemVisible(true);
                    }
                });
            }
        }
    }

    public final void updateActivityLayout() {
        if (getActivity() != null) {
            ((Calculator) getActivity()).setLandscapeMode(true);
        }
    }

    /**
     * Tablet egg timeline: the circle scales in for 300 ms after a 1216 ms delay; the color set
     * starts when that ends, at 1516 ms. Colors then run 1516–1733, 1516–1716, 1733–2149 and
     * 1716–2216 ms. Formula interaction is off until the Lottie listener turns it back on.
     */
    public final void startEasterEggAnimation() {
        eggScaleLayout.addView(eggCircle);
        eggLayout.addView(neverSettleAnimation);
        neverSettleAnimation.setVisibility(View.VISIBLE);
        neverSettleAnimation.playAnimation();
        formula.setUserInteractionEnabled(false);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(eggCircle, View.SCALE_X, 0f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(eggCircle, View.SCALE_Y, 0f, 1f);

        scaleXAnimator.setInterpolator(new PathInterpolator(0.3f, 0f, 0.1f, 1f));
        scaleYAnimator.setInterpolator(new PathInterpolator(0.3f, 0f, 0.1f, 1f));

        scaleXAnimator.setDuration(300L).setStartDelay(1216L);
        scaleYAnimator.setDuration(300L).setStartDelay(1216L);

        ValueAnimator colorAnimation1 = createColorAnimator(eggCircle,
                appContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_1, null),
                appContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_2, null), 217L, 0L);

        ValueAnimator colorAnimation2 = createColorAnimator(eggCircle,
                appContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_2, null),
                appContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_3, null), 200L, 0L);

        ValueAnimator colorAnimation3 = createColorAnimator(eggCircle,
                appContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_3, null),
                appContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_4, null), 416L, 217L);

        ValueAnimator colorAnimation4 = createColorAnimator(eggCircle,
                appContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_4, null),
                appContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_5, null), 500L, 200L);

        AnimatorSet currentSet = new AnimatorSet();
        currentSet.playTogether(scaleXAnimator, scaleYAnimator);

        AnimatorSet bgColorSet = new AnimatorSet();
        bgColorSet.playTogether(colorAnimation1, colorAnimation2, colorAnimation3, colorAnimation4);

        mainAnimator = new AnimatorSet();
        mainAnimator.play(currentSet).before(bgColorSet);

        mainAnimator.start();
    }

    /**
     * Handler message 1 body. Expression state 1 shows the cached result; otherwise the expression
     * reloads, the saved cursor is applied once (or the cursor goes to the end), the formula
     * scrolls to its end and the live result is recomputed. State 3 makes the next error visible.
     */
    public final void drawFormulaAndResult() {
        LogUtils.debug("CalculatorFragment", "drawFormulaAndReslut loadExp");
        if (engine == null) {
            return;
        }
        if (CalculatorApplication.getExprState() == 1) {
            setCursorPositionStart(engine.getExpressionLength());
            showResultFromCache();
        } else {
            engine.load();
            if (oldCursorPosition >= 0 && null != formula && !formula.hasFocus()) {
                setCursorPositionStart(oldCursorPosition);
                formula.requestFocus();
                oldCursorPosition = -1;
            } else {
                setCursorPositionStart(engine.getExpressionLength());
            }
            if (handler != null) {
                // scroll formula to end
                handler.removeMessages(4);
                handler.sendEmptyMessage(4);
            }
            if (CalculatorApplication.getExprState() == 3) {
                errorPending = true;
            }
            updateDisplay();
        }
        if (getActivity() != null) {
            refreshHistoryList();
        }
    }

    /**
     * Science keys stay enabled while the panel is open or in layouts that always show them.
     */
    public final void updateScienceButtons() {
        final boolean openScienceCalculator = ((Calculator) appContext).isOpenScienceCalculator()
                || unfoldLayout;
        LogUtils.debug("CalculatorFragment", "powerAdvanceButtonsAble openScienceCalculator ="
                + openScienceCalculator + "mIsUnFoldLayout =" + unfoldLayout);
        if (openScienceCalculator) {
            enableScienceButtons(scienceGrid);
        } else {
            disableScienceButtons(scienceGrid);
        }
    }

    public final void enableScienceButtons(CalculatorGrid panel) {
        bindFunctionButtons(panel);
        for (View functionButton : functionButtons) {
            if (functionButton != null) {
                functionButton.setEnabled(true);
            }
        }
    }

    /**
     * Pauses the engine as well as cancelling the result animation.
     */
    public void cancelAnimations() {
        if (engine != null) {
            engine.setPaused(true);
        }
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
    }

    /**
     * Live evaluation runs only while typing and only for an evaluable expression; results arrive
     * in onEvaluationResult.
     */
    public void evaluateIfInput() {
        if (displayState == DisplayState.INPUT && engine.getExpression(0L).isEvaluable()) {
            engine.evaluateInput(0L, this, result);
        }
    }

    /**
     * Builds formatted text for slot 0 and appends pending text in red. A length mismatch with the
     * engine is only logged. Nothing is drawn while the activity is finishing, destroyed or the
     * fragment is detached.
     */
    public void redisplayFormula() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && !isDetached()) {
            SpannableStringBuilder formulaBuilder =
                    engine.getExpression(0L).toFormattedText(appContext);
            if (hasUnprocessedChars()) {
                formulaBuilder.append(unprocessedChars,
                        highlightSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (formulaBuilder.length() != engine.getExpressionLength() + getUnprocessedLength()) {
                LogUtils.error("CalculatorFragment", "Formula length " + formulaBuilder.length()
                        + " differs from internal expression length = "
                        + engine.getExpressionLength()
                        + " + unprocessedChars.length() = " + getUnprocessedLength());
            }
            formula.setFormulaText(formulaBuilder);
            return;
        }
        LogUtils.debug("CalculatorFragment", "redisplayFormula activity is null or detach");
    }

    @Override
    public void onDialogAction(AlertDialogFragment fragment, int action) {
    }

    /**
     * A search intent with the evaluate action and an "expression" extra replaces the input with
     * that text as explicit input and saves it; exceptions are logged and dropped.
     */
    public void handleSearchIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null && "com.oplus.calculator.EVALUATE_EXPRESSION".equals(intent.getAction())
                && intent.hasExtra("expression")) {
            try {
                String expression = intent.getStringExtra("expression");
                if (!TextUtils.isEmpty(expression) && engine != null) {
                    LogUtils.info("CalculatorFragment", "expression = " + expression);
                    engine.clearAll();
                    addChars(expression, true);
                    engine.save();
                }
            } catch (Exception e) {
                LogUtils.info("CalculatorFragment", "getExpressionFromSearch has exception");
            }
        }
    }

    /**
     * Engine callback: back to INPUT and the result view for that index is reset.
     */
    @Override
    public void onInputReset(long index) {
        setDisplayState(DisplayState.INPUT);
        result.resetResult(index);
    }

    @Override
    public void onFrameMoved(float fraction) {
        updateFrameTranslation(fraction);
    }

    /**
     * Number of history entries added since the last fake clear.
     */
    public long getRemainHistoryCount() {
        return engine.getHistoryCount() - appContext.getSharedPreferences("SP_NAME_EXPR", 0)
                .getLong("SP_KEY_REMAIN_HISTROY_COUNT", 0L);
    }

    /**
     * Draws the formula, then sets RESULT directly so restoreDisplay skips a second redraw and
     * maps it to INIT_FOR_RESULT.
     */
    public final void showResultFromCache() {
        redisplayFormula();
        displayState = DisplayState.RESULT;
        restoreDisplay();
    }

    public boolean isPanelHidden() {
        return landscape;
    }

    /**
     * Missing state falls back to INPUT. If engine state cannot be read back, the display returns
     * to INPUT and the engine is cleared instead of failing.
     */
    public final void restoreState(Bundle state) {
        setDisplayState(DisplayState.values()[state.getInt("Calculator_display_state",
                DisplayState.INPUT.ordinal())]);
        CharSequence unprocessedTokens = state.getCharSequence("Calculator_unprocessed_chars");
        if (unprocessedTokens != null) {
            unprocessedChars = unprocessedTokens.toString();
        }
        byte[] evalBytes = state.getByteArray("Calculator_eval_state");
        if (evalBytes != null) {
            try (ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(evalBytes))) {
                engine.readState(in);
            } catch (Throwable e) {
                displayState = DisplayState.INPUT;
                engine.clearAll();
            }
        }
        setInverseMode(state.getBoolean("Calculator_inverse_mode"));
    }

    /**
     * Caches the first context; while attached the cached one is returned, otherwise the stored
     * application context.
     */
    @Override
    public Context getContext() {
        if (appContext == null) {
            appContext = super.getContext();
        }
        // when the fragment is not added, return the global Context
        if (isAdded() && appContext != null) {
            return appContext;
        }
        return CalculatorApplication.getStoredAppContext();
    }

    @Override
    public void onPanelStateChanged() {
        updateScienceButtons();
    }

    /**
     * Landscape animates the target's backgroundColor property by name; elsewhere the circle's
     * GradientDrawable fill is tweened, and null is returned when the background is not a
     * gradient.
     */
    public final ValueAnimator createColorAnimator(final View target, int startColor, int endColor,
                                                   long dur, long delay) {
        ValueAnimator colorAnimator = null;
        if (landscape) {
            colorAnimator = ObjectAnimator.ofArgb(target, "backgroundColor", startColor, endColor);
        } else {
            Drawable drawable = eggCircle.getBackground();

            if (!(drawable instanceof GradientDrawable)) {
                return null;
            }
            final GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            colorAnimator.addUpdateListener(animation -> applyGradientColor(gradientDrawable, animation));
        }
        if (null != colorAnimator) {
            colorAnimator.setDuration(dur).setStartDelay(delay);
        }
        return colorAnimator;
    }

    /**
     * Saves state into the activity-wide Bundle (created if missing), clears the container and
     * rebuilds. The flag goes to createView as its isZoomRefresh argument.
     */
    public final void recreateViewWithState(boolean isNeedHideEgg) {
        if (Calculator.getSavedState() == null) {
            Calculator.setSavedState(new Bundle());
        }
        if (Calculator.getSavedState() != null) {
            saveState(Calculator.getSavedState());
        }
        ViewGroup parent = (ViewGroup) getView();
        if (parent != null) {
            parent.removeAllViewsInLayout();
            createView(LayoutInflater.from(getActivity()), parent, isNeedHideEgg);
            parent.addView(rootView);
        }
        if (FeatureFlags.isSpecialOsVersion()) {
            resetEasterEggViews();
        }
    }

    /**
     * Inserts a tapped history entry. The egg guards come first, then expression state 2 and
     * selection replacement; a shown result is kept as operand. In recall mode a formula ending in
     * an operator keeps the input, so "12+" becomes "12+" followed by the item, while "12" is
     * replaced. Plain text goes through addChars.
     */
    @Override
    public void onHistoryItemClicked(final CharSequence expr) {
        if (eggDismissPending) {
            hideEggLayout();
            eggDismissPending = false;
            return;
        }
        if (mainAnimator != null && mainAnimator.isRunning()) {
            return;
        }
        if (neverSettleAnimation != null && neverSettleAnimation.isAnimating()) {
            return;
        }
        if (engine.getExpression(0L).isHistoryItem()) {
            LogUtils.debug("CalculatorFragment", "event_click_history_records_to_calculator");
            StatisticsUtils.logCommonEvent(appContext, "20018005",
                    "event_click_history_records_to_calculator", null);
        }
        CalculatorApplication.setExprState(2);
        clearInput();
        deleteSelectionForCut();
        setCursorPositionStart(getSelectionStartPosition());
        if (displayState == DisplayState.RESULT) {
            resetInputWithMode(true);
        }
        if (handleUnprocessedChars(expr.toString())) {
            return;
        }
        hasPendingInputOrResult();
        if (engine.isRecallMode()) {
            final long index = engine.getCurrentId();
            String formulaText = formula.getText().toString();
            if (!formulaText.isEmpty() && endsWithOperator(formulaText)) {
                resetResultToInput();
            } else {
                resetToInputIfIdle();
            }
            Expression historyExpr = engine.getHistoryItem(index);
            if (historyExpr != null && isWithinInputLimit(historyExpr.getLength())) {
                recallHistoryItem(false, index);
                updateDisplay();
                setCursorPositionStart(cursorPosition);
                formula.setSelection(cursorPosition);
                if (!formula.hasFocus()) {
                    formula.requestFocus();
                }
            }
        } else {
            addChars(expr.toString(), false);
        }
    }

    /**
     * Only logs when text is pending and returns false in every case, so both callers continue.
     */
    public final boolean handleUnprocessedChars(String text) {
        if (hasUnprocessedChars()) {
            LogUtils.error("CalculatorFragment", "handleUnprocessedChars haveUnprocessed true");
        }
        return false;
    }

    /**
     * Reopens the panels from activity state. Open history opens the drawer without animation and
     * shows the history toolbar. Closed history shows the main toolbar. An open science panel
     * shows the simple switch, except layout mode 3 in a split layout, which hides both switches.
     */
    public final void restorePortState() {
        Calculator activity = (Calculator) appContext;
        boolean scienceOpen = activity.isOpenScienceCalculator();
        boolean historyOpen = activity.isHistoryOpen();
        if (historyOpen) {
            CalculatorGrid grid = scienceGrid;
            if (grid != null) {
                if (scienceOpen) {
                    grid.setOpenScience(true);
                }
                scienceGrid.setOpenHistory(true);
            }
            setSwitchMenuStatus(false, false);
            BaseDrawerLayout drawer = drawerLayout;
            if (drawer != null) {
                drawer.openDrawer(Gravity.START, false);
            }
            initHistoryViews();
            activity.showHistoryToolbar();
        } else {
            activity.showMainToolbar();
            if (scienceOpen) {
                CalculatorGrid grid = scienceGrid;
                if (grid != null) {
                    grid.setOpenScience(true);
                    scienceGrid.setScienceDefaultValue(0.0F);
                }
                if (layoutMode == 3) {
                    LogUtils.debug("CalculatorFragment", "restorePortState isPadNineToOneSplit = true");
                    if (LayoutUtils.isLayoutSplit(appContext)) {
                        setSwitchMenuStatus(false, false);
                        return;
                    }
                }
                setSwitchMenuStatus(false, true);
            } else {
                setSwitchMenuStatus(!WindowUtils.isPortrait(appContext) && LayoutUtils.isLayoutSplit(appContext)
                        ? false : true, false);
            }
        }
    }

    /**
     * Persists the engine expression; the reason is only logged.
     */
    public void saveExpression(String reason) {
        if (engine != null) {
            LogUtils.debug("CalculatorFragment", reason);
            engine.save();
        }
    }

    /**
     * Shows errors in EVALUATE, when one is pending, during restore or for a timeout. Other errors
     * while typing only blank the live result and set expression state 4. Only index 0 is
     * expected.
     */
    @Override
    public void onEvaluationError(long index, int errorResourceId) {
        if (!isAdded()) {
            return;
        }
        CalculatorApplication.setExprState(3);
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        DisplayState state = displayState;
        if (state == DisplayState.EVALUATE || errorPending) {
            result.announceForAccessibility(getResources().getString(errorResourceId));
            setDisplayState(DisplayState.ERROR);
            result.showError(index, errorResourceId);
            errorPending = false;
        } else if (state == DisplayState.INIT || state == DisplayState.INIT_FOR_RESULT) {
            setDisplayState(DisplayState.ERROR);
            result.showError(index, errorResourceId);
        } else if (errorResourceId == R.string.timeout) {
            setDisplayState(DisplayState.ERROR);
            result.showError(index, errorResourceId);
        } else if (state != DisplayState.ERROR) {
            result.clearResult();
            CalculatorApplication.setExprState(4);
        }
    }

    /**
     * Fades the egg out over 275 ms, then hides the Lottie view and empties the layout; with touch
     * exploration on, the formula text is also cleared.
     */
    public final void hideEggLayout() {
        if (eggLayout != null) {
            hideAnimator = ObjectAnimator.ofFloat(eggLayout, View.ALPHA, 1.0F, 0.0F);
            hideAnimator.setDuration(275L);
            hideAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    neverSettleAnimation.setVisibility(View.GONE);
                    eggLayout.removeAllViewsInLayout();
                    eggShown = false;
                    if (WindowUtils.isTouchExplorationEnabled(appContext)) {
                        formula.setText("");
                        formula.clearFocus();
                    }
                }
            });
            hideAnimator.start();
        }
    }

    /**
     * Records the first visible item and its top as a fraction of its height. Example: top −30 px
     * on a 120 px item gives −0.25.
     */
    public final void saveHistoryScrollPosition() {
        RecyclerView recyclerView = historyRecycler;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            StaggeredGridLayoutManager layoutManager =
                    (StaggeredGridLayoutManager) historyRecycler.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            int[] visibleViewPositions = new int[spanCount];
            layoutManager.findFirstVisibleItemPositions(visibleViewPositions);
            if (spanCount > 0) {
                scrollHistoryIndex = visibleViewPositions[0];
                LogUtils.debug("CalculatorFragment", "mScrollHistoryIndex =" + scrollHistoryIndex);
                View itemView = layoutManager.findViewByPosition(scrollHistoryIndex);
                if (itemView != null) {
                    LogUtils.debug("CalculatorFragment", "view.getTop() =" + itemView.getTop());
                    scrollHistoryPercent = (double) itemView.getTop() / itemView.getHeight();
                }
            }
        }
    }

    /**
     * Moves the history panel by translationY and gives the recycler the same bottom margin.
     */
    @Override
    public void onLayoutChanged(float translationY) {
        historyLayout.setTranslationY(translationY);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) historyRecycler.getLayoutParams();
        layoutParams.bottomMargin = (int) translationY;
        historyRecycler.setLayoutParams(layoutParams);
    }

    /**
     * Looks up each science key by id in the given grid; ids missing there leave null entries that
     * the enable and disable loops skip.
     */
    public final void bindFunctionButtons(CalculatorGrid panel) {
        if (panel != null && functionButtons.length == functionIds.length) {
            for (int i = 0; i < functionIds.length; i++) {
                functionButtons[i] = panel.findViewById(functionIds[i]);
            }
        }
    }

    /**
     * Handler message 3 body: scrolls to the saved item, offset by its saved fraction of the
     * current first visible item's height, then clears the saved values. Example: −0.25 on a 160
     * px item gives −40 px. A fraction of exactly 0 is not restored.
     */
    public void updateAdapter() {
        LogUtils.debug("CalculatorFragment", "updateAdapter mVisibleItemScrollYPersent ="
                + scrollHistoryPercent);
        if (historyRecycler == null) {
            return;
        }
        StaggeredGridLayoutManager historyViewManager =
                (StaggeredGridLayoutManager) historyRecycler.getLayoutManager();
        if (historyViewManager != null && scrollHistoryPercent != 0.0) {
            int spanCount = historyViewManager.getSpanCount();
            int[] visibleViewPositions = new int[spanCount];
            historyViewManager.findFirstVisibleItemPositions(visibleViewPositions);
            View view = null;
            if (spanCount > 0) {
                view = historyViewManager.findViewByPosition(visibleViewPositions[0]);
            }
            if (view != null) {
                ((StaggeredGridLayoutManager) historyRecycler.getLayoutManager()).scrollToPositionWithOffset(
                        scrollHistoryIndex, (int) (view.getHeight() * scrollHistoryPercent));
            }
            scrollHistoryPercent = 0.0;
            scrollHistoryIndex = 0;
        }
    }

    /**
     * Animates a size change from the old/new ratio back to 1 so the text appears to shrink
     * smoothly. Example: 60 to 40 px starts at scale 1.5. Ratios above 2 and changes outside INPUT
     * are not animated.
     */
    @Override
    public void onTextSizeChanged(TextView textView, float oldSize) {
        if (displayState != DisplayState.INPUT) {
            return;
        }
        formula.resetPivot();
        float textScale = oldSize / textView.getTextSize();
        if (textScale > 2.0F) {
            LogUtils.debug("CalculatorFragment", "onTextSizeChanged() textScale =" + textScale);
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(textView, View.SCALE_X, textScale, 1.0F),
                ObjectAnimator.ofFloat(textView, View.SCALE_Y, textScale, 1.0F),
                ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, 0.0F, 0.0F),
                ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, 0.0F, 0.0F));
        set.setDuration(
                getResources().getInteger(android.R.integer.config_shortAnimTime));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Pairs each operator key with its icon view and sizes the icons: computed sizes when asked or
     * for window type 1, or the zero key's text size in land-zoom and narrow (<360dp, type 5)
     * windows.
     */
    public final void bindScienceButtons(View view, boolean resize, boolean portGridScale) {
        COUIButton clrIcon = (COUIButton) view.findViewById(R.id.img_clr);
        COUIButton pctIcon = (COUIButton) view.findViewById(R.id.img_op_pct);
        COUIButton delIcon = (COUIButton) view.findViewById(R.id.img_del);
        COUIButton divIcon = (COUIButton) view.findViewById(R.id.img_op_div);
        COUIButton mulIcon = (COUIButton) view.findViewById(R.id.img_op_mul);
        COUIButton subIcon = (COUIButton) view.findViewById(R.id.img_op_sub);
        COUIButton addIcon = (COUIButton) view.findViewById(R.id.img_op_add);
        COUIButton eqIcon = (COUIButton) view.findViewById(R.id.img_eq);
        COUIButton clrButton = (COUIButton) view.findViewById(R.id.clr);
        COUIButton pctButton = (COUIButton) view.findViewById(R.id.op_pct);
        COUIButton delKey = (COUIButton) view.findViewById(R.id.del);
        COUIButton divButton = (COUIButton) view.findViewById(R.id.op_div);
        COUIButton mulButton = (COUIButton) view.findViewById(R.id.op_mul);
        COUIButton subButton = (COUIButton) view.findViewById(R.id.op_sub);
        COUIButton addButton = (COUIButton) view.findViewById(R.id.op_add);
        COUIButton eqButton = (COUIButton) view.findViewById(R.id.eq);
        TextView digitZero = (COUIButton) view.findViewById(R.id.digit_0);
        clrIcon.setKeyUpFeedback(false);
        pctIcon.setKeyUpFeedback(false);
        delIcon.setKeyUpFeedback(false);
        divIcon.setKeyUpFeedback(false);
        mulIcon.setKeyUpFeedback(false);
        subIcon.setKeyUpFeedback(false);
        addIcon.setKeyUpFeedback(false);
        eqIcon.setKeyUpFeedback(false);
        int[] windowSize = FeatureFlags.getWindowSize(appContext);
        boolean narrowWindow = FeatureFlags.getWindowLayoutType(appContext) == 5
                && DensityUtils.pxToDp(appContext, windowSize[0]) < 360;
        if (!zoomLandLayout && !narrowWindow) {
            boolean osloMin = FeatureFlags.getWindowLayoutType(appContext) == 1;
            if ((resize || osloMin) && computeZoomButtonSizes(portGridScale, osloMin)) {
                setViewSize(clrIcon, clsHeight, clsWidth);
                setViewSize(pctIcon, buttonHeight, buttonWidth);
                setViewSize(delIcon, delHeight, delWidth);
                setViewSize(divIcon, buttonHeight, buttonWidth);
                setViewSize(mulIcon, buttonHeight, buttonWidth);
                setViewSize(subIcon, buttonHeight, buttonWidth);
                setViewSize(addIcon, buttonHeight, buttonWidth);
                setViewSize(eqIcon, buttonHeight, buttonWidth);
            }
        } else {
            int size = (int) digitZero.getTextSize();
            setViewSize(clrIcon, size, size);
            setViewSize(pctIcon, size, size);
            setViewSize(delIcon, size, size);
            setViewSize(divIcon, size, size);
            setViewSize(mulIcon, size, size);
            setViewSize(subIcon, size, size);
            setViewSize(addIcon, size, size);
            setViewSize(eqIcon, size, size);
        }
        clrButton.setAssociationView(clrIcon);
        pctButton.setAssociationView(pctIcon);
        delKey.setAssociationView(delIcon);
        divButton.setAssociationView(divIcon);
        mulButton.setAssociationView(mulIcon);
        subButton.setAssociationView(subIcon);
        addButton.setAssociationView(addIcon);
        eqButton.setAssociationView(eqIcon);
    }

    /**
     * Stores the position and clamps it through clampCursor.
     */
    public void setCursorPositionStart(int position) {
        cursorPosition = position;
        LogUtils.debug("CalculatorFragment", "setCursorPositionStart " + position);
        clampCursor();
    }

    public final void moveFrameToBottom() {
        View frame = calculatorFrame;
        if (frame != null) {
            frame.setTranslationY(getResources()
                    .getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom));
        }
    }

    /**
     * Shows the simple-mode switch and hides the science one, or the reverse.
     */
    public final void setMenuItemVisible(boolean visible) {
        if (!(getActivity() instanceof Calculator)) {
            return;
        }
        LogUtils.debug("CalculatorFragment", "setMenuItemVisible = " + visible);
        Calculator activity = (Calculator) getActivity();
        activity.setSwitchSimpleVisible(visible);
        activity.setSwitchScienceVisible(!visible);
    }

    /**
     * Swaps the menu items when the panel's open or close animation ends.
     */
    public final void setScienceCloseOpenListeners() {
        scienceGrid.setCloseScienceAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setMenuItemVisible(false);
            }
        });
        scienceGrid.setOpenScienceAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setMenuItemVisible(true);
            }
        });
    }

    /**
     * Recomputed on each build and configuration change; restorePortState and initPortLayout read
     * it.
     */
    public final void updateScreenMode() {
        if (zoomMode) {
            layoutMode = 1;
        } else if (getActivity().isInMultiWindowMode()) {
            if (!FeatureFlags.isFoldedPort(appContext) && !FeatureFlags.isSmallDisplay(appContext)) {
                layoutMode = 2;
            } else {
                layoutMode = 3;
            }
        } else {
            layoutMode = 0;
        }
    }

    /**
     * Key handler. Egg guards come first, then the menus close, the running result animation is
     * ended and the cursor follows the selection. Clear, angle and inverse keys act directly;
     * other keys replace the selection and insert, with "00" inserting two zeros.
     */
    @Override
    public void onClick(View view) {
        StatisticsUtils.logCalculatorButton(appContext, view.getId());
        if (eggDismissPending) {
            hideEggLayout();
            eggDismissPending = false;
            return;
        }
        if (mainAnimator != null && mainAnimator.isRunning()) {
            return;
        }
        if (neverSettleAnimation != null && neverSettleAnimation.isAnimating()) {
            return;
        }
        TextView formulaText = formula;
        if (formulaText == null) {
            return;
        }
        if (!formulaText.hasSelection()) {
            // An active selection keeps its action mode, so the key can replace the selected text.
            hasPendingInputOrResult();
        }
        if (currentAnimator != null) {
            currentAnimator.end();
        }
        clearInputIfInput();
        int id = view.getId();
        setCursorPositionStart(getSelectionStartPosition());
        // Any key except equals marks expression state 2.
        if (CalculatorApplication.getExprState() != 2 && id != R.id.eq) {
            CalculatorApplication.setExprState(2);
        }
        if (ExpressionUtils.isOperatorKey(id)) {
            ((Calculator) getActivity()).setOperatorPressed(true);
        }
        if (id != -1) {
            needSpeakResult = false;
        }
        switch (id) {
            case -1:
                return;
            case R.id.clr:
                clearAll();
                return;
            case R.id.deg:
                clearInput();
                switchAngleMode(true);
                return;
            case R.id.del:
                onDelete();
                break;
            case R.id.eq:
                ((Calculator) getActivity()).setOperatorPressed(false);
                onEquals();
                break;
            case R.id.rad_mode:
                clearInput();
                switchAngleMode(false);
                return;
            case R.id.toggle_inv: {
                boolean isInverseEnabled = !invToggle.isSelected();
                invToggle.setSelected(isInverseEnabled);
                setInverseMode(isInverseEnabled);
                if (displayState == DisplayState.RESULT) {
                    result.refreshDisplay();
                }
                LogUtils.debug("CalculatorFragment", "toggle_inv ");
                break;
            }
            default: {
                // A decimal point right after another one is ignored.
                if (view.getId() == R.id.dec_point && appContext != null
                        && formula.getText() != null
                        && formula.getText().toString().endsWith(LocaleSeparators.getDecimalSeparatorCompat())) {
                    return;
                }
                Context context = appContext;
                if ((context == null || !WindowUtils.isTouchExplorationEnabled(context)) && !formula.hasFocus()) {
                    formula.requestFocus();
                }
                clearInput();
                deleteSelectionForCut();
                setCursorPositionStart(getSelectionStartPosition());
                // While text is pending, the key label is appended through addChars so it joins
                // the pending tail in order.
                if (hasUnprocessedChars()) {
                    if (appContext != null) {
                        if (id != R.id.digit_00) {
                            addChars(ExpressionUtils.getButtonLabel(appContext, id), true);
                        } else {
                            addChars(ExpressionUtils.getButtonLabel(appContext, R.id.digit_00), true);
                        }
                    }
                    break;
                }
                if (id != R.id.digit_00) {
                    if (inputKey(id, true) != Integer.MIN_VALUE) {
                        updateDisplay();
                    }
                    break;
                }
                // The second zero is tried only if the first was accepted; the display is updated
                // after both.
                if (inputKey(R.id.digit_0, true) != Integer.MIN_VALUE) {
                    inputKey(R.id.digit_0, true);
                    updateDisplay();
                }
                break;
            }
        }
    }

    /**
     * Rebuilds only when height, width, font scale or density changed. The expression and history
     * scroll are saved first, the drawer reference is dropped, and the fold listener is registered
     * again for tall or portrait full windows.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenMode();
        if (layoutMode == 3 && !zoomMode && LayoutUtils.isLayoutSplit(appContext)) {
            setSwitchMenuStatus(false, false);
        }
        if (newConfig.screenHeightDp == screenHeightDp
                && newConfig.screenWidthDp == screenWidthDp
                && newConfig.fontScale == fontScale
                && newConfig.densityDpi == densityDpi) {
            LogUtils.debug("CalculatorFragment",
                    "onConfigurationChanged CalculatorFragment currentWindowMetrics , "
                            + newConfig);
            return;
        }
        LogUtils.debug("CalculatorFragment",
                "onConfigurationChanged CalculatorFragment currentWindowMetrics ,"
                        + "screenHeightDp = "
                        + newConfig.screenHeightDp
                        + "screenWidthDp ="
                        + newConfig.screenWidthDp);
        saveExpression("onSaveExpr onConfigurationChanged");
        saveHistoryScrollPosition();
        densityDpi = newConfig.densityDpi;
        // Reset drawer layout after configuration changes
        drawerLayout = null;
        recreateViewWithState(false);
        if (WindowUtils.isFullScreenTall(appContext)
                || WindowUtils.isPortraitFullWindow(appContext)) {
            if (windowInfoAdapter == null) {
                windowInfoAdapter = new WindowInfoTrackerCallbackAdapter(
                        WindowInfoTracker.getOrCreate(appContext));
            }
            windowInfoAdapter.addWindowLayoutInfoListener(getActivity(),
                    Runnable::run,
                    foldStateCallback);
        }
        updateScienceButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("CalculatorFragment", "onCreate");
        appContext = getActivity();
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            oldCursorPosition = savedInstanceState.getInt("focus_psoition", -1);
            LogUtils.debug("CalculatorFragment", "onCreate() mOldCursorPositionStart: " + oldCursorPosition);
        }
        if (zoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance()
                    .registerZoomWindowObserver(zoomWindowObserver);
        }
        if (FeatureFlags.shouldApplyZoomDensity(appContext)
                || FeatureFlags.isFullScreenTall(appContext)) {
            windowInfoAdapter = new WindowInfoTrackerCallbackAdapter(
                    WindowInfoTracker.getOrCreate(appContext));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.debug("CalculatorFragment", "onCreateView");
        createView(inflater, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterZoomObserver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (eggLayout != null) {
            eggLayout.removeAllViewsInLayout();
            eggDismissPending = false;
            eggLayout = null;
        }
        if (formula != null && formulaWatcher != null) {
            formula.removeTextChangedListener(formulaWatcher);
        }
        drawerOverlay = null;
        if (null != engine) {
            engine.setFormulaListener(null);
        }
        if (delButton != null) {
            delButton.setOnLongClickListener(null);
        }
        drawerLayout = null;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        LogUtils.debug("CalculatorFragment", "isInMultiWindowMode:" + isInMultiWindowMode);
        pendingRefresh = true;
        if (WindowUtils.isFullScreenTall(appContext)) {
            saveExpression("onMultiWindowModeChanged");
            recreateViewWithState(false);
        }
        if (FeatureFlags.isPortraitFullWindow(appContext)) {
            refreshIfPending();
        }
    }

    @Override
    public void onPause() {
        LogUtils.debug("CalculatorFragment", "onPause()");
        super.onPause();
        if (formula != null && formula.hasFocus()) {
            savedCursorPosition = formula.getSelectionStart();
            formula.clearFocus();
        }
        saveExpression("onPause saveExpr");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("CalculatorFragment", "onResume");
        resumed = true;
        savedCursorPosition = -1;
        if (handler != null) {
            setCursorPositionStart(engine.getExpressionLength());
            // scroll formula to end
            handler.removeMessages(4);
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.debug("CalculatorFragment", "onSaveInstanceState");
        if (formula != null && savedCursorPosition >= 0) {
            outState.putInt("focus_psoition", savedCursorPosition);
        }
        if (drawerLayout != null && scienceGrid != null) {
            scienceGrid.setOpenHistory(drawerLayout.isDrawerOpen(Gravity.START));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug("CalculatorFragment", "onStart");
        final ViewTreeObserver obs = formula.getViewTreeObserver();
        if (obs.isAlive()) {
            obs.removeOnPreDrawListener(formulaPreDrawListener);
            obs.addOnPreDrawListener(formulaPreDrawListener);
        }
        if (FeatureFlags.isMediumOrLargeClass(appContext)
                || FeatureFlags.isFullScreenTall(appContext)) {
            if (windowInfoAdapter == null) {
                windowInfoAdapter = new WindowInfoTrackerCallbackAdapter(
                        WindowInfoTracker.getOrCreate(appContext));
            }
            windowInfoAdapter.addWindowLayoutInfoListener(getActivity(), Runnable::run,
                    foldStateCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug("CalculatorFragment", "onStop");
        final ViewTreeObserver obs = formula.getViewTreeObserver();
        if (obs.isAlive()) {
            obs.removeOnPreDrawListener(formulaPreDrawListener);
        }
        if (windowInfoAdapter != null) {
            windowInfoAdapter.removeWindowLayoutInfoListener(foldStateCallback);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateScienceButtons();
    }

    /**
     * Portrait layout variant that registers this fragment as the grid's history listener and
     * keeps science keys toggled by the panel.
     */
    public final void initDragonflyPortLayout(LayoutInflater inflater, ViewGroup container) {
        LogUtils.info("CalculatorFragment", "initView dragonfly port");
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        unfoldLayout = false;
        landscape = false;
        rootView = inflater.inflate(R.layout.activity_calculator_port_dragonfly, container,
                false);
        scienceGrid = (CalculatorGrid) rootView.findViewById(R.id.science_GridLayout);
        scienceGrid.setmHistoryChangeInter(this);
        setupDrawerLayout();
        bindKeyViews(rootView);
        bindScienceButtons(rootView, false, false);
        WindowUtils.initKeyboard(scienceGrid, this, appContext, false);
        setScienceCloseOpenListeners();
        historyLayout = (HistoryRelativeLayout) rootView.findViewById(R.id.history_view);
        transformationView = rootView.findViewById(R.id.transformation_view);
        restorePortState();
    }

    /**
     * Acts only on a change. Entering INPUT resets the result's display mode and the animateResult
     * scaling; every state except RESULT restores the normal formula and result colors that
     * animateResult swapped.
     */
    public final void setDisplayState(DisplayState state) {
        if (displayState != state) {
            if (state == DisplayState.INPUT) {
                result.setDisplayMode(0, null);
                clearResultDisplay();
            }
            displayState = state;
            if (state != DisplayState.RESULT) {
                WindowUtils.updateFormulaColor(formula, appContext);
                result.setTextColor(ContextCompat.getColor(appContext, R.color.display_result_text_color));
            }
        }
    }

    /**
     * Drawer with transparent scrim and no elevation over the calculator; sliding fades
     * drawerOverlay in step, and opening hides both switch items.
     */
    public final void setupDrawerLayout() {
        drawerLayout = (WrapperDrawerLayout) rootView.findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerElevation(0.0F);
        drawerLayout.setCalculatorGrid(scienceGrid);
        drawerLayout.addDrawerListener(new BaseDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == 0 && drawerLayout != null) {
                    drawerLayout.isDrawerOpen(Gravity.START);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (null != drawerOverlay) {
                    drawerOverlay.setAlpha(slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                setSwitchMenuStatus(false, false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
        if (scienceGrid != null) {
            scienceGrid.setGridCallback(this);
        }
    }

    /**
     * Does nothing unless hosted by the calculator activity.
     */
    public final void setSwitchMenuStatus(boolean scienceStatus, boolean simpleStatus) {
        if (getActivity() instanceof Calculator) {
            LogUtils.debug("CalculatorFragment", "setSwitchMenuStatus scienceStatus=" + scienceStatus
                    + "simpleStatus=" + simpleStatus);
            ((Calculator) getActivity()).setSwitchScienceVisible(scienceStatus);
            ((Calculator) getActivity()).setSwitchSimpleVisible(simpleStatus);
        }
    }

    @Override
    public void onReevaluate(long index) {
        result.onReevaluate(index);
    }

    /**
     * Called after each rebuild on flagged OS versions so a new view tree starts with the egg
     * hidden and no pending dismissal.
     */
    public final void resetEasterEggViews() {
        easterEggStub = (ViewStub) rootView.findViewById(R.id.easter_egg_layout_stub);
        easterEggStub.setVisibility(View.GONE);
        eggDismissPending = false;
        eggShown = false;
        if (null != eggLayout) {
            eggLayout.removeAllViewsInLayout();
        }
    }

    /**
     * Clears the input and fills the egg area above the drawer or numeric grid. Tablets without
     * the flag get a scale layout whose circle covers it, built after the first layout pass.
     * Others get a 4dp bar that slides in from the left over 367 ms, then a circle that grows
     * vertically over 800 ms before the Lottie view plays.
     */
    public final void showEasterEgg() {
        eggShown = true;
        clearAll();
        easterEggStub.setVisibility(View.VISIBLE);
        eggLayout = (FrameLayout) rootView.findViewById(R.id.easter_egg_layout);
        if (eggLayout == null) {
            LogUtils.error("CalculatorFragment", "Easter Egg layout cannot be load");
            return;
        }
        int bottom = 0;
        if (drawerLayout != null) {
            bottom = drawerLayout.getTop();
        } else if (numericGrid != null) {
            bottom = numericGrid.getTop();
        }
        LogUtils.debug("CalculatorFragment", "bottom " + bottom + " mDrawerLayout "
                + (drawerLayout == null));
        bottom -= rootView.getTop();
        ViewGroup.LayoutParams params = eggLayout.getLayoutParams();
        params.height = bottom;
        eggLayout.setLayoutParams(params);

        if (FeatureFlags.isTabletFullScreen() && !confidentialOdc) {
            eggLayout.setVisibility(View.VISIBLE);
            eggLayout.setAlpha(1f);
            eggScaleLayout = new EggScaleLayout(appContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            eggScaleLayout.setLayoutParams(lp);
            eggLayout.addView(eggScaleLayout);
            eggScaleLayout.setForceDarkAllowed(false);
            eggScaleLayout.setBackground(getResources().getDrawable(R.drawable.egg_scale_bg));

            eggScaleLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            eggScaleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            int a = eggScaleLayout.getMeasuredWidth();
                            int b = eggScaleLayout.getMeasuredHeight();

                            // half of the diagonal of the scale layout, doubled to the diameter
                            // of the circle that covers the whole rectangle
                            int length = (int) Math.sqrt((double) (a / 2 * a / 2) + b / 2 * b / 2) * 2;

                            eggCircle = new View(appContext);

                            FrameLayout.LayoutParams eggCircleLp = new FrameLayout.LayoutParams(
                                    length, length, Gravity.CENTER);
                            eggCircle.setLayoutParams(eggCircleLp);
                            eggCircle.setScaleY(0);
                            eggCircle.setScaleX(0);
                            eggCircle.setBackground(getResources().getDrawable(R.drawable.eggs_round_bg));
                            Drawable drawable = eggCircle.getBackground();
                            if (drawable instanceof GradientDrawable) {
                                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                                gradientDrawable.setColor(getResources()
                                        .getColor(R.color.op_never_settle_bg_color_oos_16_1));
                            }

                            initNeverSettleAnimation();
                            startEasterEggAnimation();
                        }
                    });
        } else {
            final float scale = getResources().getDisplayMetrics().density;
            eggSlideBar = new View(appContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.round(scale * 4.0F), Gravity.CENTER);
            eggSlideBar.setLayoutParams(lp);
            eggSlideBar.setBackgroundColor(getResources().getColor(R.color.op_never_settle_bg_color));
            eggLayout.addView(eggSlideBar);

            eggCircle = new View(appContext);
            FrameLayout.LayoutParams eggCircleLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            eggCircle.setLayoutParams(eggCircleLp);
            eggCircle.setScaleY(0);
            if (landscape) {
                eggCircle.setBackgroundColor(getResources().getColor(R.color.op_never_settle_bg_color));
            } else {
                eggCircle.setBackground(getResources().getDrawable(R.drawable.round_bg));
            }

            initNeverSettleAnimation();
            eggLayout.setVisibility(View.VISIBLE);
            eggLayout.setAlpha(1f);
            slideAnimator = ObjectAnimator.ofFloat(eggSlideBar, View.TRANSLATION_X, -rootView.getWidth(), 0);

            slideAnimator.setInterpolator(new PathInterpolator(0.17f, 0f, 0.1f, 1));
            slideAnimator.setDuration(367L);
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    formula.setUserInteractionEnabled(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    eggLayout.addView(eggCircle);
                    eggLayout.addView(neverSettleAnimation);
                    neverSettleAnimation.setVisibility(View.VISIBLE);
                    neverSettleAnimation.playAnimation();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    formula.setUserInteractionEnabled(false);
                }
            });

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(eggCircle, View.SCALE_Y, 0f, 1f);
            scaleYAnimator.setInterpolator(new PathInterpolator(0.17f, 0f, 0.1f, 1));
            scaleYAnimator.setDuration(800L);

            mainAnimator = new AnimatorSet();
            mainAnimator.playSequentially(slideAnimator, scaleYAnimator);

            mainAnimator.start();
        }
    }

    /**
     * Landscape layout variant with science keys always shown, chosen for size classes 4 and 8 in
     * landscape.
     */
    public final void initFlatbedLayout(LayoutInflater inflater, ViewGroup container) {
        LogUtils.info("CalculatorFragment", "initView flatbed");
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        unfoldLayout = true;
        rootView = inflater.inflate(R.layout.activity_calculator_flatbed, container,
                false);
        scienceGrid = (CalculatorGrid) rootView.findViewById(R.id.science_GridLayout);
        setupDrawerLayout();
        bindKeyViews(rootView);
        WindowUtils.initKeyboard(scienceGrid, this, appContext, false);
        setScienceCloseOpenListeners();
        historyLayout = (HistoryRelativeLayout) rootView.findViewById(R.id.history_view);
        restorePortState();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        LogUtils.debug("CalculatorFragment", "setUserVisibleHint");
        userVisible = visible;
        if (!visible && resumed) {
            hasPendingInputOrResult();
        }
    }

    /**
     * Layout for medium/large or folded-port screens, which also turns off the activity's
     * landscape mode.
     */
    public final void initFoldPortLayout(LayoutInflater inflater, ViewGroup container) {
        LogUtils.info("CalculatorFragment", "initView fold port");
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        unfoldLayout = true;
        ((Calculator) appContext).setLandscapeMode(false);
        rootView = inflater.inflate(R.layout.activity_calculator_fold_port, container,
                false);
        scienceGrid = (CalculatorGrid) rootView.findViewById(R.id.science_GridLayout);
        scienceGrid.setmHistoryChangeInter(this);
        setupDrawerLayout();
        bindKeyViews(rootView);
        bindScienceButtons(rootView, false, false);
        WindowUtils.initKeyboard(scienceGrid, this, appContext, false);
        setScienceCloseOpenListeners();
        historyLayout = (HistoryRelativeLayout) rootView.findViewById(R.id.history_view);
        restorePortState();
    }

    @Override
    public void onEvaluationResult(long index, int initialDisplayOffset, int msd, int leastDigPos,
                                   String truncatedWholeNumber) {
        if (index != 0L) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        result.showEvaluation(index, initialDisplayOffset, msd, leastDigPos, truncatedWholeNumber);
        speakResult(result.getText().toString());
        DisplayState state = displayState;
        if (state != DisplayState.INPUT) {
            animateResult(state == DisplayState.EVALUATE,
                    state == DisplayState.INIT_FOR_RESULT || state == DisplayState.RESULT);
            cursorPosition = 0;
        }
    }

    /**
     * Builds the adapter over historyList, records whether slot 0 is empty and whether a result is
     * shown, then loads the list in the background.
     */
    public final void initHistoryAdapter() {
        historyAdapter = new HistoryAdapter(appContext, historyList);
        historyAdapter.setEngine(engine);
        historyAdapter.setCallback(this);
        if (historyRecycler != null && historyAdapter != null) {
            historyRecycler.setAdapter(historyAdapter);
        }
        Expression currentExpr = engine.getExpression(0L);
        historyEmpty = currentExpr == null || currentExpr.isEmpty();
        resultMode = isResultMode();
        refreshHistoryList();
    }

    /**
     * One column per screen size class; item animations are off so list refreshes swap rows
     * without motion.
     */
    public final void initHistoryUI(View parent) {
        LogUtils.debug("CalculatorFragment", "initHistoryUI");
        historyRecycler = (BottomFadingRecyclerView) parent.findViewById(R.id.history_recycler_view);
        StaggeredGridLayoutManager historyViewManager =
                new StaggeredGridLayoutManager(WindowUtils.getScreenSizeClass((Activity) appContext),
                        StaggeredGridLayoutManager.VERTICAL);
        historyRecycler.setLayoutManager(historyViewManager);
        historyRecycler.setItemAnimator(null);
        initHistoryAdapter();
    }

    /**
     * Computes icon sizes from the base dimensions. Window type 1 scales them by 0.7 on short
     * screens or 0.82 otherwise (100 px becomes 82 px). Zoom cards scale by the third card ratio
     * and use the minimum dimensions when the first ratio is 0.6. Portrait grids scale 20, 21 and
     * 23 dp by the grid's button scale. Returns false, leaving the fields unchanged, only when the
     * card ratios are not three values.
     */
    public boolean computeZoomButtonSizes(boolean portGridScale, boolean osloMin) {
        int newButtonHeight = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button);
        int newButtonWidth = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button);
        int newDelHeight = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button_del);
        int newDelWidth = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button_del_width);
        int newClsHeight = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button_cls);
        int newClsWidth = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button_cls);
        boolean applied = true;
        if (osloMin) {
            int[] screenSize = WindowUtils.getWindowSize(appContext);
            if (screenSize != null && screenSize.length == 2) {
                float scale;
                if (screenSize[1] < getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height)) {
                    scale = 0.7F;
                } else {
                    scale = 0.82F;
                }
                newButtonHeight = (int) (newButtonHeight * scale);
                newButtonWidth = (int) (newButtonWidth * scale);
                newDelHeight = (int) (newDelHeight * scale);
                newDelWidth = (int) (newDelWidth * scale);
                newClsHeight = (int) (newClsHeight * scale);
                newClsWidth = (int) (newClsWidth * scale);
            }
        } else if (!portGridScale) {
            double[] zoomScale = FeatureFlags.getCardSizeRatios(appContext);
            if (zoomScale.length == 3) {
                double scale = zoomScale[2];
                newButtonHeight = (int) (newButtonHeight * scale);
                newButtonWidth = (int) (newButtonWidth * scale);
                newDelHeight = (int) (newDelHeight * scale);
                newDelWidth = (int) (newDelWidth * scale);
                newClsHeight = (int) (newClsHeight * scale);
                newClsWidth = (int) (newClsWidth * scale);
                if (zoomScale[0] == 0.6) {
                    newDelHeight = (int) (scale
                            * getResources().getDimensionPixelSize(R.dimen.zoom_button_min_del));
                    newDelWidth = (int) (zoomScale[2]
                            * getResources().getDimensionPixelSize(R.dimen.oslo_multi_min_del_width));
                    newButtonHeight = (int) (zoomScale[2]
                            * getResources().getDimensionPixelSize(R.dimen.zoom_button_min));
                    newButtonWidth = (int) (zoomScale[2]
                            * getResources().getDimensionPixelSize(R.dimen.zoom_button_min));
                    newClsHeight = (int) (zoomScale[2]
                            * getResources().getDimensionPixelSize(R.dimen.zoom_button_min_cls));
                    newClsWidth = (int) (zoomScale[2]
                            * getResources().getDimensionPixelSize(R.dimen.zoom_button_min_cls));
                }
            } else {
                applied = false;
            }
        } else {
            newButtonHeight = (int) (CalculatorPortGrid.buttonScaleX
                    * getResources().getDimensionPixelSize(R.dimen.dimens_20dp));
            newButtonWidth = (int) (CalculatorPortGrid.buttonScaleX
                    * getResources().getDimensionPixelSize(R.dimen.dimens_20dp));
            newDelHeight = (int) (CalculatorPortGrid.buttonScaleX
                    * getResources().getDimensionPixelSize(R.dimen.dimens_21dp));
            newDelWidth = (int) (CalculatorPortGrid.buttonScaleX
                    * getResources().getDimensionPixelSize(R.dimen.oslo_multi_min_del_width));
            newClsHeight = (int) (CalculatorPortGrid.buttonScaleX
                    * getResources().getDimensionPixelSize(R.dimen.dimens_23dp));
            newClsWidth = (int) (CalculatorPortGrid.buttonScaleX
                    * getResources().getDimensionPixelSize(R.dimen.dimens_23dp));
        }
        if (applied) {
            buttonHeight = newButtonHeight;
            buttonWidth = newButtonWidth;
            delHeight = newDelHeight;
            delWidth = newDelWidth;
            clsHeight = newClsHeight;
            clsWidth = newClsWidth;
        }
        return applied;
    }

    /**
     * Full landscape layout: status bars hidden, no drawer or history, and the numeric grid as the
     * keyboard. Off tablets the grid's bottom margin is removed, and padding is requested when
     * gesture navigation is off.
     */
    public final void initLandLayout(LayoutInflater inflater, ViewGroup container) {
        LogUtils.info("CalculatorFragment", "initView land");
        Window window = requireActivity().getWindow();
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.hide(WindowInsetsCompat.Type.statusBars());
        controller.setSystemBarsBehavior(2);
        unfoldLayout = false;
        landscape = true;
        ((Calculator) appContext).setLandscapeMode(true);
        if (WindowUtils.isDragonflyDevice(appContext)) {
            rootView = inflater.inflate(R.layout.activity_calculator_land_dragonfly,
                    container, false);
        } else {
            rootView = inflater.inflate(R.layout.activity_calculator_land, container, false);
        }
        numericGrid = (CalculatorGrid) rootView.findViewById(R.id.pad_numeric);
        if (!FeatureFlags.isTablet() && numericGrid != null) {
            RelativeLayout.LayoutParams layoutParams =
                    numericGrid.getLayoutParams() instanceof RelativeLayout.LayoutParams
                            ? (RelativeLayout.LayoutParams) numericGrid.getLayoutParams() : null;
            if (layoutParams != null) {
                layoutParams.bottomMargin = 0;
                if (!WindowUtils.isGestureNavigation(appContext)) {
                    needsPadding = true;
                }
                numericGrid.setLayoutParams(layoutParams);
            }
        }
        bindKeyViews(rootView);
        WindowUtils.initKeyboard(numericGrid, this, appContext, false);
        ((Calculator) appContext).setTitleBarVisibility(View.GONE);
        bindScienceButtons(rootView, false, false);
    }

    /**
     * Collects history on the shared background thread into a new list, and only once the history
     * views have been inflated.
     */
    public final void refreshHistoryList() {
        ViewGroup layout = historyLayout;
        if (layout != null && layout.getChildCount() != 0) {
            ArrayList newHistoryList = new ArrayList<>();
            HandlerThreadManager.getInstance().post(new HistoryCollector(this, newHistoryList));
        }
    }

    /**
     * Binds the inverse toggle, angle keys and the four parallel arrays; trigTextViews and
     * funcFrames match inverseFuncButtons and inverseViews index for index, so sin pairs with
     * arcsin. Reads angle and inverse modes from the engine and the saved Bundle.
     */
    public final void bindKeyViews(View parent) {
        invToggle = (TextView) parent.findViewById(R.id.toggle_inv);
        radButton = (Button) parent.findViewById(R.id.rad_mode);
        degButton = (Button) parent.findViewById(R.id.deg);
        trigTextViews = new View[]{
                parent.findViewById(R.id.fun_sin),
                parent.findViewById(R.id.fun_cos),
                parent.findViewById(R.id.fun_tan),
                parent.findViewById(R.id.fun_ln),
                parent.findViewById(R.id.fun_log),
                parent.findViewById(R.id.op_sqrt)
        };
        funcFrames = new View[]{
                parent.findViewById(R.id.fun_sin_frame),
                parent.findViewById(R.id.fun_cos_frame),
                parent.findViewById(R.id.fun_tan_frame),
                parent.findViewById(R.id.fun_ln_frame),
                parent.findViewById(R.id.fun_log_frame),
                parent.findViewById(R.id.op_sqrt_frame)
        };

        inverseFuncButtons = new View[]{
                parent.findViewById(R.id.fun_arcsin),
                parent.findViewById(R.id.fun_arccos),
                parent.findViewById(R.id.fun_arctan),
                parent.findViewById(R.id.fun_exp),
                parent.findViewById(R.id.fun_10pow),
                parent.findViewById(R.id.op_sqr)
        };
        inverseViews = new View[]{
                parent.findViewById(R.id.fun_arcsin_frame),
                parent.findViewById(R.id.fun_arccos_frame),
                parent.findViewById(R.id.fun_arctan_frame),
                parent.findViewById(R.id.fun_exp_frame),
                parent.findViewById(R.id.fun_10pow_frame),
                parent.findViewById(R.id.op_sqr_frame),
        };

        updateAngleButtons(engine.isDegreeMode(0L));

        if (Calculator.getSavedState() != null) {
            setInverseMode(Calculator.getSavedState().getBoolean("Calculator_inverse_mode"));
        }
    }

    /**
     * Coalesces rebuild requests into a single queued message 2.
     */
    public final void scheduleRefreshUi() {
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }

    /**
     * Land-zoom layout: the history bottom margin drops to 0 when the zoom bar offset is positive
     * and is 14dp otherwise.
     */
    public final void initLandZoomLayout(LayoutInflater inflater, ViewGroup container) {
        LogUtils.info("CalculatorFragment", "initView land zoom");
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        unfoldLayout = false;
        Calculator activity = (Calculator) appContext;
        activity.isZoomLand = true;
        activity.setLandscapeMode(false);
        rootView = inflater.inflate(R.layout.activity_calculator_land_zoom, container,
                false);
        scienceGrid = (CalculatorGrid) rootView.findViewById(R.id.science_GridLayout);
        scienceGrid.setmHistoryChangeInter(this);
        setupDrawerLayout();
        bindKeyViews(rootView);
        bindScienceButtons(rootView, false, false);
        WindowUtils.initKeyboard(scienceGrid, this, appContext, false);
        setScienceCloseOpenListeners();
        historyLayout = (HistoryRelativeLayout) rootView.findViewById(R.id.history_view);
        int layoutMode = FeatureFlags.getZoomBarOffset();
        int portMarginBottom = getResources().
                getDimensionPixelSize(R.dimen.dimens_14dp);
        final int historyMarginBottom;
        if (layoutMode > 0) {
            historyMarginBottom = getResources()
                    .getDimensionPixelSize(R.dimen.dimens_0dp);
        } else {
            historyMarginBottom = portMarginBottom;
        }
        ViewGroup.MarginLayoutParams params =
                (BaseDrawerLayout.DrawerLayoutParams) historyLayout.getLayoutParams();
        params.bottomMargin = historyMarginBottom;
        historyLayout.setLayoutParams(params);
        restorePortState();
        BaseDrawerLayout.DrawerLayoutParams scienceParams =
                (BaseDrawerLayout.DrawerLayoutParams) scienceGrid.getLayoutParams();
    }

    /**
     * Lets the formula view ask whether memory recall is possible.
     */
    public interface DisplayMemoryOperationsListener {
        boolean hasMemory();
    }

    /**
     * Observer for the system zoom-window manager; the weak reference keeps this registration from
     * holding the fragment alive.
     */
    public static class ZoomWindowObserver extends IOplusZoomWindowObserver.Stub {
        public WeakReference fragmentRef;

        public ZoomWindowObserver(CalculatorFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void onInputMethodChanged(boolean isShow) {
            LogUtils.debug("CalculatorFragment", " onInputMethodChanged");
        }

        public void onZoomWindowDied(String pkgName) {
            LogUtils.debug("CalculatorFragment", " onZoomWindowDied");
        }

        /**
         * Only reacts to this package's zoom window. On phones outside folded states it rebuilds
         * in landscape; on folded or tablet screens it updates the activity layout, and also
         * rebuilds on devices that isDragonflyDevice reports, in landscape.
         */
        public void onZoomWindowHide(OplusZoomWindowInfo info) {
            CalculatorFragment fragment = (CalculatorFragment) fragmentRef.get();
            if (fragment != null && fragment.appContext != null) {
                if (info != null && fragment.appContext.getPackageName().equals(info.zoomPkg)) {
                    if (!WindowUtils.isFoldedNotMultiWindow(fragment.appContext)
                            && !WindowUtils.isTablet(fragment.appContext)) {
                        if (fragment.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            fragment.scheduleRefreshUi();
                        }
                        return;
                    }
                    fragment.updateActivityLayout();
                    if (WindowUtils.isDragonflyDevice(fragment.appContext)
                            && fragment.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fragment.scheduleRefreshUi();
                    }
                    return;
                }
                LogUtils.debug("CalculatorFragment", " onZoomWindowHide is error");
            }
        }

        /**
         * For this package, a landscape dragonfly screen outside multi-window rebuilds at once.
         * Phones outside folded states rebuild in landscape. Other screens update the activity
         * layout and run any pending refresh; another package's window only runs the pending
         * refresh.
         */
        public void onZoomWindowShow(OplusZoomWindowInfo info) {
            CalculatorFragment fragment = (CalculatorFragment) fragmentRef.get();
            if (fragment != null && fragment.appContext != null && fragment.getActivity() != null) {
                if (info != null && fragment.appContext.getPackageName().equals(info.zoomPkg)) {
                    if (WindowUtils.isDragonflyDevice(fragment.appContext) && fragment.landscape
                            && fragment.getActivity() != null
                            && !fragment.getActivity().isInMultiWindowMode()) {
                        LogUtils.debug("CalculatorFragment", " onZoomWindowShow dragonfly updateUI ");
                        fragment.scheduleRefreshUi();
                        return;
                    }
                    if (!WindowUtils.isFoldedNotMultiWindow(fragment.appContext)
                            && !WindowUtils.isTablet(fragment.appContext)) {
                        if (fragment.landscape) {
                            fragment.scheduleRefreshUi();
                        }
                        return;
                    }
                    fragment.updateActivityLayout();
                    fragment.refreshIfPending();
                    return;
                }
                fragment.refreshIfPending();
                LogUtils.debug("CalculatorFragment", " onZoomWindowShow is error");
            }
        }
    }

    /**
     * Turns fold posture into suppressTranslation: horizontal half-open or horizontal
     * flat-separating enters fold state, and every other folding feature exits it. The grid is
     * told only when the value changes.
     */
    public class FoldStateConsumer implements Consumer {
        public void onLayoutInfoChanged(WindowLayoutInfo windowLayoutInfo) {
            for (DisplayFeature displayFeature : (List<DisplayFeature>) windowLayoutInfo.getDisplayFeatures()) {
                if (displayFeature instanceof FoldingFeature) {
                    FoldingFeature foldingFeature = (FoldingFeature) displayFeature;
                    if (WindowUtils.isFoldHalfOpenHorizontal(foldingFeature)) {
                        if (!suppressTranslation) {
                            suppressTranslation = true;
                            scienceGrid.enterFoldState(suppressTranslation);
                        }
                    } else if (WindowUtils.isFoldHalfOpenVertical(foldingFeature)) {
                        if (suppressTranslation) {
                            suppressTranslation = false;
                            scienceGrid.exitFoldState(suppressTranslation);
                        }
                    } else if (WindowUtils.isFoldFlatSeparating(foldingFeature)) {
                        if (foldingFeature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL) {
                            if (!suppressTranslation) {
                                suppressTranslation = true;
                                scienceGrid.enterFoldState(suppressTranslation);
                            }
                        } else {
                            if (suppressTranslation) {
                                suppressTranslation = false;
                                scienceGrid.exitFoldState(suppressTranslation);
                            }
                        }
                    } else {
                        if (suppressTranslation) {
                            suppressTranslation = false;
                            scienceGrid.exitFoldState(suppressTranslation);
                        }
                    }
                }
            }
        }

        /**
         * Raw Consumer callback from the window-info adapter; the value is always treated as a
         * WindowLayoutInfo.
         */
        @Override
        public void accept(Object info) {
            onLayoutInfoChanged((WindowLayoutInfo) info);
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages arriving after
     * it is collected are dropped.
     */
    public static class CalculatorHandler extends Handler {
        public final WeakReference fragmentRef;

        public CalculatorHandler(CalculatorFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CalculatorFragment fragment = (CalculatorFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.drawFormulaAndResult();
                    return;
                case 2:
                    fragment.saveExpression("REFRESH_UI");
                    WindowUtils.applyDisplayDensity(fragment.appContext);
                    if (WindowUtils.shouldApplyZoomDensity(fragment.appContext)) {
                        fragment.recreateViewWithState(true);
                    } else {
                        fragment.recreateViewWithState(false);
                    }
                    return;
                case 3:
                    fragment.updateAdapter();
                    return;
                case 4:
                    LogUtils.debug("CalculatorFragment", "handleMessage FORMULA_SCROLL_TO_END");
                    if (fragment.formulaScroll != null && fragment.formula != null) {
                        fragment.formulaScroll.scrollTo(fragment.formula.getWidth(), 0);
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Display phases, saved and restored by ordinal, so their order must stay stable.
     */
    public enum DisplayState {
        INPUT,
        EVALUATE,
        INIT,
        INIT_FOR_RESULT,
        ANIMATE,
        RESULT,
        ERROR
    }
}// class CalculatorFragment
