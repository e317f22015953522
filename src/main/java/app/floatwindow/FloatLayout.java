/*
 * Runs a calculator inside a floating system window, using a shared Evaluator for expression slot
 * 0. Keypad clicks go through onClick and handleButton into pressKey, handleKey or inputText,
 * which edit the expression. redisplayAfterFormulaChange then redraws the formula and asks for a
 * preview. The Evaluator callbacks onEvaluationResult and onEvaluationError move the display state
 * between INPUT, EVALUATE, ANIMATE, RESULT and ERROR. Dragging the view moves the window through
 * WindowManager, the zoom handle resizes it, and position, size, transparency and expression are
 * written to preferences. setParams must run before any drag, resize or flag change, since those
 * all read layoutParams.
 */
package app.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.floatwindow.FloatGrid;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.FloatMainFrameLayout;
import com.android.calculator2.ui.widget.google.CalculatorFormula;
import com.android.calculator2.ui.widget.google.CalculatorResult;
import com.android.calculator2.ui.widget.google.CalculatorScrollView;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oneplus.calculator.R;

import app.settings.CalculatorFragment;
import app.util.KeyDispatchUtils;
import app.util.LocaleSeparators;
import app.util.LogUtils;
import app.util.PreferenceUtils;
import app.util.StatisticsUtils;
import app.util.WindowUtils;

import app.zoom.FloatZoomView;
import androidx.core.content.ContextCompat;
import app.engine.Evaluator;
import app.engine.Expression;
import app.engine.ExpressionUtils;
import app.clipboard.ClipboardHelper;
import app.theme.ViewThemeHelper;

/**
 * Handles user interaction for the float window mode.
 */
public class FloatLayout extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
        CalculatorFormula.TextSizeChangeListener, Evaluator.EvaluatorCallback,
        KeyDispatchUtils.KeyEventHandler {

    private static final String TAG = "FloatLayout";

    /**
     * Window service handle; every move, resize and flag change of this view's window goes through
     * its updateViewLayout with layoutParams.
     */
    private final WindowManager windowManager;

    /*package*/ LinearLayout floatWindow;
    private RelativeLayout controlLayout;
    private View transparencyControl;
    private ImageButton backButton;
    private ImageButton closeButton;
    private ImageButton transparencyButton;
    private ImageView zoomButton;
    private COUISeekBar transparencySeekBar;
    /**
     * Seek bar progress, turned into view alpha by progressToAlphaValue and saved when tracking
     * stops; the preference default of 100 gives full opacity (0.5 + 100 / 200 = 1.0).
     */
    private int transparencyProgress;
    private FloatMainFrameLayout mainFrame;
    private FloatGrid keyboard;
    /**
     * Grip point inside the view recorded at ACTION_DOWN, together with touchOffsetX below; it is
     * subtracted from raw finger coordinates while dragging so the window keeps the same point
     * under the finger.
     */
    private float touchOffsetY;
    private float touchOffsetX;
    /**
     * Window parameters shared with the zoom helper through setParams; null until setParams runs,
     * so touch, resize and flag handling need it set first.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Screen height in pixels, refreshed by updateForOrientation; in this class it is only written
     * to the log during touches.
     */
    private int screenHeight;
    /**
     * Refreshed from WindowUtils.isPortrait in setParams and onConfigurationChanged.
     */
    private boolean isPortrait = true;
    /**
     * Application context used for preferences, colors, the evaluator, statistics and starting the
     * calculator activity.
     */
    private Context appContext = CalculatorApplication.getStoredAppContext();
    /**
     * Reused buffer for this view's on-screen position, allocated lazily on the first ACTION_DOWN
     * of either the drag or the zoom handler and then shared by both.
     */
    private int[] screenLocation = null;
    /**
     * Gap between the view's on-screen y and layoutParams.y, measured at ACTION_DOWN; e.g. view at
     * screen y 120 with params y 80 gives 40, so a raw y of 500 with a grip offset of 10 moves the
     * window to y 450.
     */
    private int windowTopOffset = 0;

    // View 引用
    private View delButton;
    private CalculatorScrollView formulaContainer;
    private CalculatorFormula formula;
    private CalculatorResult result;

    /**
     * Running result animation or null; it is set to null before cancel() so the end callback
     * fired by the cancel sees a mismatch and does not switch to RESULT.
     */
    private AnimatorSet resultAnimator;
    /**
     * Shared evaluator; only index 0 is used here, and both evaluation callbacks throw
     * AssertionError for any other index.
     */
    private Evaluator evaluator;

    /**
     * Armed when '=' starts an evaluation so the next result is copied to the clipboard once;
     * handleButton disarms it on any real button press.
     */
    private boolean pendingCopy = false;
    /**
     * Tail of typed text that maps to no key or function; it is drawn after the formula, counts
     * toward the 500-character limit, and makes '=' report a syntax error.
     */
    private String pendingInput = null;
    /**
     * Red color span applied only to pendingInput in updateFormulaText.
     */
    private ForegroundColorSpan pendingInputSpan = new ForegroundColorSpan(Color.RED);

    /**
     * Created in initWindow; converts sizes, tracks the zoom rectangle and receives layoutParams
     * through setParams.
     */
    private FloatLayoutZoomHelper zoomHelper;
    private ZoomTouchListener zoomTouchListener = new ZoomTouchListener();
    /**
     * Zoom gesture start point in the handle's coordinates, together with zoomStartX below;
     * ACTION_MOVE passes deltas from it to the helper.
     */
    private float zoomStartY = 0f;
    private float zoomStartX = 0f;
    /**
     * Rectangle handed to the zoom view after an orientation change; this class does not modify
     * it.
     */
    private float[] zoomRect = {0, 0, 0, 0};
    /**
     * On-screen position of the zoom view, filled at the start of each zoom gesture.
     */
    private int[] zoomViewLocation = null;
    private FloatZoomView floatZoomView;
    /**
     * Set once the back-to-app button is pressed; updateForOrientation then returns at once.
     */
    private boolean isReturningToApp = false;
    /**
     * Set after the back-to-app button has saved the expression; every later saveExpression call
     * becomes a no-op.
     */
    private boolean skipSaveExpression = false;
    /**
     * Window focus mode: NORMAL means the flag set written by updateFlagInside is active, INSIDE
     * means FLAG_NOT_FOCUSABLE was applied by updateFlagOutside; each method only acts from the
     * other mode.
     */
    private static final int LOCAL_FLAG_NORMAL = 1;
    private static final int LOCAL_FLAG_INSIDE = 2;
    private int windowFlagState = LOCAL_FLAG_NORMAL;


    /**
     * Current display state.
     */
    private CalculatorFragment.DisplayState state;

    public FloatLayout(Context context) {
        this(context, null);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Theme and overlays are applied to the context before inflate so the inflated views
        // resolve the calculator theme attributes.
        context.setTheme(R.style.calculator_theme);
        COUIThemeOverlay.getInstance().applyThemeOverlays(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        inflate(context, R.layout.float_calculator_window, this);
        screenHeight = WindowUtils.getScreenHeight(appContext);
        // Looks up views, wires listeners and loads the expression, so it has to come after
        // inflate and the screen height read.
        initWindow(context);
    }

    /**
     * Clears the pending input, the result display and the expression.
     */
    public void resetExpression() {
        // Pending text is dropped first so updateFormulaText at the end draws only the now-empty
        // expression; setState(INPUT) also cancels any result animation.
        pendingInput = null;
        result.clearResult();
        evaluator.clearAll();
        setState(CalculatorFragment.DisplayState.INPUT);
        updateFormulaText();
    }

    /**
     * Clear the expression and display.
     */
    private void clearExpression() {
        // Does nothing when there is neither an expression nor pending text, so a clear on an
        // empty display makes no announcement.
        if (!evaluator.getExpression(0L).isEmpty() || hasPendingInput()) {
            // Only resets the evaluator when an evaluation is running; in other states it is a
            // no-op.
            cancelEvaluation(false);
            commitPendingInput();
            announceCleared();
            resetExpression();
            // Resets the result view for slot 0 and puts the state back to INPUT.
            onInputReset(0L);
        }
    }

    /**
     * Acts only in INPUT, so pressing '=' while evaluating, animating, in error or showing a
     * result does nothing. Pending text yields a syntax error through onEvaluationError; the state
     * is already EVALUATE then, so the error is announced and shown like one from the evaluator.
     */
    private void evaluateExpression() {
        if (state == CalculatorFragment.DisplayState.INPUT) {
            if (hasPendingInput()) {
                // App-wide expression state 1 is what initFormulaViews reads to restore the window
                // as a result.
                CalculatorApplication.setExprState(1);
                setState(CalculatorFragment.DisplayState.EVALUATE);
                // Makes onEvaluationResult copy the result to the clipboard once.
                // copyResultToClipboard clears the flag.
                pendingCopy = true;
                onEvaluationError(0L, R.string.error_syntax);
            } else if (evaluator.getExpression(0L).isEvaluable()) {
                CalculatorApplication.setExprState(1);
                setState(CalculatorFragment.DisplayState.EVALUATE);
                pendingCopy = true;
                try {
                    // The result or error comes back through this object's callbacks; anything
                    // thrown is only logged, and the state stays EVALUATE.
                    evaluator.evaluate(0L, this, result);
                } catch (Throwable t) {
                    LogUtils.error(TAG, String.valueOf(t));
                }
            }
        }
    }

    /**
     * A press during an evaluation only cancels it. Otherwise pending characters are removed one
     * at a time, e.g. pending "ab" becomes "a", and only once no pending text is left does the
     * last expression element get deleted.
     */
    private void deleteLast() {
        if (!cancelEvaluation(false)) {
            setState(CalculatorFragment.DisplayState.INPUT);
            if (hasPendingInput()) {
                pendingInput = pendingInput.substring(0, pendingInput.length() - 1);
            } else {
                // Removes the element at the end of the expression by giving the range from length
                // minus one to length.
                evaluator.deleteRange(evaluator.getExpressionLength() - 1,
                        evaluator.getExpressionLength());
            }
            // Announces the clear only when the press left both the expression and the pending
            // text empty.
            if (evaluator.getExpression(0L).isEmpty() && !hasPendingInput()) {
                announceCleared();
            }
            redisplayAfterFormulaChange();
        }
    }

    /**
     * Pending text is prepended so it is tried again with the new input. Spaces and the locale
     * grouping separator are skipped, single characters map to keys through getButtonId, and
     * otherwise findFunctionId tries a function name starting at i. The first position matching
     * neither is stored, with the rest of the text, as pendingInput. With raw set, keys go through
     * pressKey without the length check; otherwise they go straight to handleKey.
     */
    private void inputText(String s, boolean raw) {
        if (pendingInput != null) {
            s = pendingInput + s;
        }
        int length = s.length();
        // Typing after a result first resets the expression, and the first character's key decides
        // whether the result is continued or cleared.
        if (state == CalculatorFragment.DisplayState.RESULT && length != 0) {
            resetForNewInput(ExpressionUtils.getButtonId(s.charAt(0)));
        }
        // The pending length is subtracted because s already contains it and hasRoomFor counts it
        // again; e.g. expression 490, pending "si", new "n" gives 490 + 2 + (3 - 2) = 493, which
        // fits. Input that does not fit is dropped, and pendingInput is left unchanged.
        if (!TextUtils.isEmpty(s) && !hasRoomFor(s.length() - getUnprocessedCharsLength())) {
            return;
        }
        // Locale grouping separator, skipped below so a grouped number enters as plain digits.
        char gs = ExpressionUtils.localizeSeparator(",").charAt(0);
        int i = 0;
        while (i < length) {
            char c = s.charAt(i);
            if (Character.isSpaceChar(c) || c == gs) {
                i++;
                continue;
            }
            int id = ExpressionUtils.getButtonId(c);
            if (id != -1) {
                if (raw) pressKey(id, false); else handleKey(id);
                // For a character outside the basic plane the low surrogate is skipped too, so the
                // pair counts as one key.
                if (Character.isSurrogate(c)) i++;
            } else {
                id = ExpressionUtils.findFunctionId(s, i);
                if (id == -1) {
                    pendingInput = s.substring(i);
                    redisplayAfterFormulaChange();
                    return;
                }
                if (raw) pressKey(id, false); else handleKey(id);
                // After square root an explicit left parenthesis key is inserted.
                if (id == R.id.op_sqrt) handleKey(R.id.lparen);
                // Jumps to the '(' after the function name so the increment below resumes past it,
                // and that parenthesis in the text is not fed as a key.
                i = s.indexOf('(', i);
            }
            i++;
        }
        // Reached only when every character was consumed, so no pending text is left.
        pendingInput = null;
        redisplayAfterFormulaChange();
    }

    /**
     * Resets evaluator slot 0 only in INPUT; the pending text itself is cleared afterwards by
     * resetExpression.
     */
    private void commitPendingInput() {
        if (state == CalculatorFragment.DisplayState.INPUT) {
            evaluator.reset(0L, true);
        }
    }

    /**
     * Returns true when an evaluation was running and got reset; deleteLast uses that to treat the
     * press as consumed.
     */
    private boolean cancelEvaluation(boolean announce) {
        if (state == CalculatorFragment.DisplayState.EVALUATE) {
            evaluator.reset(0L, announce);
            return true;
        }
        return false;
    }

    /**
     * Leaves ERROR or RESULT first. When preventOverflow is set, the key is inserted only if its
     * label still fits under the 500-character limit; e.g. a four-character label needs four free
     * characters. Returns whether the key was inserted, which handleButton uses to decide on a
     * redisplay.
     */
    private boolean pressKey(int id, boolean preventOverflow) {
        if (state == CalculatorFragment.DisplayState.ERROR) {
            setState(CalculatorFragment.DisplayState.INPUT);
        } else if (state == CalculatorFragment.DisplayState.RESULT) {
            resetForNewInput(id);
        }
        if (!preventOverflow || hasRoomFor(ExpressionUtils.getButtonLabel(appContext, id).length())) {
            handleKey(id);
            return true;
        }
        return false;
    }

    /**
     * Appends the key at the end of the expression. It repeats the ERROR and RESULT handling of
     * pressKey so the non-raw path of inputText gets it too; a MIN_VALUE return from insert is
     * only logged.
     */
    private void handleKey(int key) {
        if (state == CalculatorFragment.DisplayState.ERROR) {
            setState(CalculatorFragment.DisplayState.INPUT);
        } else if (state == CalculatorFragment.DisplayState.RESULT) {
            resetForNewInput(key);
        }
        if (evaluator.insert(evaluator.getExpressionLength(), key, true) == Integer.MIN_VALUE) {
            LogUtils.debug(TAG, "Some user visible feedback?");
        }
    }

    /**
     * Common tail after every edit: redraw the formula, return to INPUT, clear the result, then
     * cancel evaluation if pending text makes the input incomplete, or else start a preview.
     */
    private void redisplayAfterFormulaChange() {
        LogUtils.debug(TAG, "redisplayAfterFormulaChange : Could do this more incrementally.");
        updateFormulaText();
        setState(CalculatorFragment.DisplayState.INPUT);
        result.clearResult();
        if (hasPendingInput()) {
            evaluator.cancelEvaluation();
        } else {
            showPreview();
        }
    }

    /**
     * Show partial results as a preview in the result view.
     */
    public void showPreview() {
        // Only an evaluable expression in INPUT gets a preview; its result comes back through
        // onEvaluationResult, where INPUT skips the result animation.
        if (state == CalculatorFragment.DisplayState.INPUT) {
            if (evaluator.getExpression(0L).isEvaluable()) {
                evaluator.evaluateInput(0L, this, result);
                return;
            }
        }
    }

    /**
     * Wires the formula and result views to the evaluator and loads the saved state. The app-wide
     * expression state picks the restore path: 1 shows the expression as a result, 4 as plain
     * input, and any other value posts a full redisplay to the view's message queue.
     */
    private void initFormulaViews() {
        delButton = findViewById(R.id.del);
        delButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtils.debug(TAG, "mDelButton onLongClick");
                // A long press on delete clears the whole expression.
                clearExpression();
                return true;
            }
        });
        formula = (CalculatorFormula) findViewById(R.id.formula);
        WindowUtils.updateFormulaColor(formula, appContext);
        result = (CalculatorResult) findViewById(R.id.result);
        formulaContainer = (CalculatorScrollView) findViewById(R.id.formula_container);
        evaluator = Evaluator.getInstance(appContext);
        result.setEvaluator(evaluator, 0L);
        COUIButton decButton = (COUIButton) findViewById(R.id.dec_point);
        // The decimal key shows the locale's decimal separator rather than a fixed character.
        decButton.setText(LocaleSeparators.getDecimalSeparatorCompat());
        formula.setOnTextSizeChangeListener(this);
        formula.addTextChangedListener(formulaTextWatcher);
        if (evaluator != null) {
            evaluator.load();
            Expression expression = evaluator.getExpression(0L);
            // When the loaded slot 0 is null or empty, loadExpression loads again and redraws the
            // formula.
            if (expression == null || expression.isEmpty()) {
                loadExpression();
            }
        }
        if (CalculatorApplication.getExprState() == 1) {
            // State is assigned directly so refreshDisplay can map it through nextInitState
            // without the side effects of setState.
            state = CalculatorFragment.DisplayState.RESULT;
            refreshDisplay();
        } else if (CalculatorApplication.getExprState() == 4) {
            state = CalculatorFragment.DisplayState.INPUT;
            refreshDisplay();
        } else {
            result.post(new Runnable() {
                @Override
                public void run() {
                    redisplayAfterFormulaChange();
                }
            });
        }
    }

    private void loadExpression() {
        if (evaluator != null) {
            LogUtils.debug(TAG, "loadExp");
            evaluator.load();
            updateFormulaText();
        }
    }

    /**
     * Writes evaluator state unless the back-to-app path has already saved it and set
     * skipSaveExpression.
     */
    public void saveExpression() {
        if (evaluator != null) {
            if (!skipSaveExpression) {
                LogUtils.debug(TAG, "saveExpr");
                evaluator.save();
            }
        }
    }

    private void announceCleared() {
        result.announceForAccessibility(getResources().getString(R.string.cleared));
    }

    /**
     * Display mode 1 is used for INPUT. Any other state is first mapped by nextInitState and then
     * shown with mode 2, with this view passed as the callback target.
     */
    private void refreshDisplay() {
        updateFormulaText();
        if (state == CalculatorFragment.DisplayState.INPUT) {
            result.setDisplayMode(1, this);
        } else {
            setState(nextInitState(state));
            result.setDisplayMode(2, this);
        }
    }

    /**
     * ERROR restores as INIT, and RESULT as INIT_FOR_RESULT so onEvaluationResult treats it as a
     * restore. EVALUATE and INPUT are kept, and any other state, such as ANIMATE, falls back to
     * INPUT.
     */
    private CalculatorFragment.DisplayState nextInitState(CalculatorFragment.DisplayState current) {
        switch (current) {
            case ERROR: case INIT: return CalculatorFragment.DisplayState.INIT;
            case RESULT: case INIT_FOR_RESULT: return CalculatorFragment.DisplayState.INIT_FOR_RESULT;
            case EVALUATE: case INPUT: return current;
            default: return CalculatorFragment.DisplayState.INPUT;
        }
    }

    /**
     * Repeated calls with the same state do nothing. Entering INPUT cancels a result animation,
     * resets the result display mode and undoes the scaling from animateResult. Every state except
     * RESULT restores the default formula and result colors, which animateResult swaps.
     */
    private void setState(CalculatorFragment.DisplayState next) {
        if (state != next) {
            if (next == CalculatorFragment.DisplayState.INPUT) {
                if (resultAnimator != null) {
                    AnimatorSet running = resultAnimator;
                    resultAnimator = null;
                    running.cancel();
                }
                result.setDisplayMode(0, null);
                resetDisplayViews();
            }
            state = next;
            if (state != CalculatorFragment.DisplayState.RESULT) {
                WindowUtils.updateFormulaColor(formula, appContext);
                result.setTextColor(ContextCompat.getColor(appContext, R.color.display_result_text_color));
            }
        }
    }

    /**
     * Clears the result text and returns both views to scale 1 and zero offset, undoing
     * animateResult and onTextSizeChanged, then gives the formula focus.
     */
    private void resetDisplayViews() {
        result.setText("");
        result.setScaleX(1.0f);
        result.setScaleY(1.0f);
        formula.setScaleX(1.0f);
        formula.setScaleY(1.0f);
        formula.setTranslationY(0.0f);
        formula.resetPivot();
        formula.requestFocus();
    }

    private void resetForNewInput(int key) {
        // Constant and function keys continue from the shown result. Any other key clears the
        // expression and announces it.
        if (ExpressionUtils.isConstantId(key) || ExpressionUtils.isFunctionId(key)) {
            evaluator.clearHistory0();
            evaluator.selectIndex(evaluator.getHistoryCount());
        } else {
            announceCleared();
            evaluator.clearAll();
        }
        setState(CalculatorFragment.DisplayState.INPUT);
    }

    /**
     * A null and an empty pending string both count as having no pending input.
     */
    private boolean hasPendingInput() {
        return pendingInput != null && !pendingInput.isEmpty();
    }

    private int getUnprocessedCharsLength() {
        return !TextUtils.isEmpty(pendingInput) ? pendingInput.length() : 0;
    }

    /**
     * One limit of 500 covers expression, pending text and new characters together; e.g. 495 + 3 +
     * 2 = 500 fits, one more does not.
     */
    private boolean hasRoomFor(int n) {
        int expLen = evaluator.getExpressionLength();
        return (expLen + getUnprocessedCharsLength() + n) <= 500;
    }

    /**
     * One-shot listener: it scrolls the formula container to the right end so the newest input is
     * visible, then removes itself. Returning false cancels the current frame, so the next frame
     * draws with the new scroll.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            formulaContainer.scrollTo(formula.getRight(), 0);
            final ViewTreeObserver observer = formulaContainer.getViewTreeObserver();
            if (observer.isAlive()) observer.removeOnPreDrawListener(this);
            return false;
        }
    };

    /**
     * After each formula change the pre-draw listener is re-armed; removing it before adding keeps
     * at most one registration, so several edits before a frame scroll only once.
     */
    private final TextWatcher formulaTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int c, int a) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int c, int a) {}
        @Override
        public void afterTextChanged(Editable s) {
            final ViewTreeObserver observer = formulaContainer.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
                observer.addOnPreDrawListener(preDrawListener);
            }
        }
    };

    /**
     * Property wrapper that lets ObjectAnimator.ofArgb animate a TextView's color through
     * getCurrentTextColor and setTextColor.
     */
    private final Property<TextView, Integer> textColorProperty =
            new Property<TextView, Integer>(Integer.class, "textColor") {
                public Integer readColor(TextView view) {
                    return view.getCurrentTextColor();
                }

                public void writeColor(TextView view, Integer value) {
                    view.setTextColor(value);
                }

                @Override
                public Integer get(TextView object) {
                    return readColor(object);
                }

                @Override
                public void set(TextView object, Integer value) {
                    writeColor(object, value);
                }
            };

    /**
     * The result takes the formula's look: it scales so its text matches the size the formula
     * would autosize it to, while the formula shrinks by the result-to-formula size ratio. The two
     * colors trade places. fromInit marks a restore, finished through finishEvaluation; otherwise
     * setResultShown is called. With animate, this runs over the medium animation time in ANIMATE
     * and ends in RESULT; without it, the end values and RESULT are applied at once.
     */
    private void animateResult(boolean animate, boolean fromInit) {
        final float resultSize = formula.getMinimumTextSize();
        // An empty result uses the formula's minimum size as target. E.g. result text 40 and
        // target 60 give textScale 1.5; result 40 and formula 80 give the formula scale 0.5.
        final float formulaSize = result.length() != 0
                ? formula.getAutoSizedTextSize(result.getText().toString())
                : resultSize;
        final float textScale = formulaSize / result.getTextSize();
        final float scale = result.getTextSize() / formula.getTextSize();
        // Pivots at the result's bottom-right inner corner and the formula's top right keep both
        // texts anchored to the right while scaling.
        result.setPivotX(result.getWidth() - result.getPaddingRight());
        result.setPivotY(result.getHeight() - result.getPaddingBottom());
        formula.setPivotX(formulaContainer.getWidth() - formula.getPaddingRight());
        formula.setPivotY(0);
        // Colors are read before setState(ANIMATE), which resets both to defaults, so the
        // animation trades the colors that were on screen.
        final int formulaTextColor = formula.getCurrentTextColor();
        final int resultTextColor = result.getCurrentTextColor();
        if (fromInit) {
            evaluator.finishEvaluation();
        } else {
            evaluator.setResultShown(0L, true);
        }
        if (animate) {
            result.announceForAccessibility(getResources().getString(R.string.desc_eq));
            result.announceForAccessibility(result.getText());
            setState(CalculatorFragment.DisplayState.ANIMATE);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofPropertyValuesHolder(result,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, textScale),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, textScale)),
                    ObjectAnimator.ofPropertyValuesHolder(formula,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, scale)),
                    ObjectAnimator.ofArgb(result, textColorProperty, formulaTextColor),
                    ObjectAnimator.ofArgb(formula, textColorProperty, resultTextColor));
            animatorSet.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the set still stored in resultAnimator may switch to RESULT; a
                    // cancelled or replaced set is ignored.
                    if (resultAnimator == animation) {
                        setState(CalculatorFragment.DisplayState.RESULT);
                        resultAnimator = null;
                    }
                }
            });
            resultAnimator = animatorSet;
            animatorSet.start();
        } else {
            result.setScaleX(textScale);
            result.setScaleY(textScale);
            result.setTextColor(formulaTextColor);
            formula.setScaleX(scale);
            formula.setScaleY(scale);
            formula.setTextColor(resultTextColor);
            setState(CalculatorFragment.DisplayState.RESULT);
        }
    }

    /**
     * pendingCopy is consumed first, so at most one copy happens per '=' even when the text is
     * empty or the clipboard is unsupported. The character with code 8722 and every underscore are
     * turned into '-' before copying.
     */
    private void copyResultToClipboard(String resultText) {
        if (!pendingCopy) return;
        pendingCopy = false;
        if (TextUtils.isEmpty(resultText)) return;
        if (!ClipboardHelper.isSupported(getContext())) return;
        resultText = resultText.replaceAll(String.valueOf((char) 8722), "-")
                .replaceAll("_", "-");
        ClipboardHelper.copyText(getContext(), resultText);
    }

    // ========== resizeWindow ==========

    /**
     * Resizes the window. When the saved x position equals the available width,
     * x is reset to the available width; otherwise x is shifted by the width difference.
     */
    public void resizeWindow(int width, int height, boolean applyPosition) {
        // If the saved x equals the available width (also the preference default), x snaps to the
        // available width, and on tablets or portrait full windows y snaps to the centered offset.
        // Otherwise x moves by the width change so the right edge stays put; e.g. shrinking from
        // 600 to 500 moves x right by 100.
        if (applyPosition == true) {
            if (isSavedPositionCurrent()) {
                layoutParams.x = (int) getFloatLayoutZoomHelper().getAvailableWidth();
                if (WindowUtils.isTabletDevice(getContext()) || WindowUtils.isPortraitFullWindow(getContext())) {
                    layoutParams.y = (int) getFloatLayoutZoomHelper().getCenterOffsetY();
                }
            } else {
                layoutParams.x += getWidth() - zoomHelper.toWindowWidth(width);
            }
            layoutParams.width = zoomHelper.toWindowWidth(width);
            layoutParams.height = zoomHelper.toWindowHeight(height);
            windowManager.updateViewLayout(this, layoutParams);
        }
        LogUtils.verbose(TAG, "width: " + width + " height: " + height);
        // The inner views are resized whether or not the window moved: the main frame to the
        // converted window size, the control bar and float window to the raw size.
        ViewGroup.LayoutParams params = mainFrame.getLayoutParams();
        params.width = zoomHelper.toWindowWidth(width);
        params.height = zoomHelper.toWindowHeight(height);
        mainFrame.setLayoutParams(params);
        params = controlLayout.getLayoutParams();
        params.width = width;
        controlLayout.setLayoutParams(params);
        params = floatWindow.getLayoutParams();
        params.width = width;
        params.height = height;
        floatWindow.setLayoutParams(params);
    }

    /**
     * Uses the landscape key on tablets in landscape and the default key otherwise, the same split
     * as saveWindowPosition; a missing preference counts as a match.
     */
    private boolean isSavedPositionCurrent() {
        if (WindowUtils.isTabletDevice(appContext)
                && !WindowUtils.isPortrait(appContext)) {
            return PreferenceUtils.getIntPreference(
                    "float_window_sp",
                    "last_land_position_x",
                    (int) getFloatLayoutZoomHelper().getAvailableWidth())
                    == (int) getFloatLayoutZoomHelper().getAvailableWidth();
        }
        return PreferenceUtils.getIntPreference(
                "float_window_sp",
                "last_position_x",
                (int) getFloatLayoutZoomHelper().getAvailableWidth())
                == (int) getFloatLayoutZoomHelper().getAvailableWidth();
    }

    public FloatLayoutZoomHelper getFloatLayoutZoomHelper() {
        return zoomHelper;
    }

    // ========== Text size change animation ==========

    @Override
    public void onTextSizeChanged(TextView textView, float oldSize) {
        // Animates only in INPUT. The view starts at its old apparent size and offset and eases
        // back to scale 1 and translation 0; e.g. old 60 and new 40 give scale 1.5, and a 300 px
        // view with 20 px end padding starts at x offset (150 - 20) × (1 - 1.5) = -65.
        if (state != CalculatorFragment.DisplayState.INPUT) return;
        final float scale = oldSize / textView.getTextSize();
        final float originX = (textView.getWidth() / 2f - textView.getPaddingEnd()) * (1.0f - scale);
        final float originY = (textView.getHeight() / 2f - textView.getPaddingBottom()) * (1.0f - scale);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(textView, View.SCALE_X, scale, 1.0f),
                ObjectAnimator.ofFloat(textView, View.SCALE_Y, scale, 1.0f),
                ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, originX, 0.0f),
                ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, originY, 0.0f));
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    // ========== Zoom touch listener ==========

    public class ZoomTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    float rawXPos = event.getX();
                    float rawYPos = event.getY();
                    float deltaX = rawXPos - zoomStartX;
                    float deltaY = rawYPos - zoomStartY;
                    // screenLocation was filled at ACTION_DOWN, so a move without a preceding down
                    // would pass null.
                    zoomHelper.updateZoomRect(screenLocation, deltaX, deltaY);
                    floatZoomView.setRectF(zoomHelper.getZoomBounds());
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    zoomStartX = event.getX();
                    zoomStartY = event.getY();
                    if (screenLocation == null) {
                        screenLocation = new int[2];
                    }
                    if (zoomViewLocation == null) {
                        zoomViewLocation = new int[2];
                    }
                    getLocationOnScreen(screenLocation);
                    floatZoomView.getLocationOnScreen(zoomViewLocation);
                    zoomHelper.updatePosition(screenLocation, zoomViewLocation);
                    floatZoomView.setRectF(zoomHelper.getZoomBounds());
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    floatZoomView.stopZoom();
                    break;
                default:
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        zoomHelper.clampZoomRect();
                        int width = zoomHelper.getZoomWidth();
                        int height = zoomHelper.getZoomHeight();
                        resizeWindow(width, height, true);
                        floatZoomView.stopZoom();
                        StatisticsUtils.logCommonEvent(appContext,
                                "20018007",
                                "event_touch_zoom_float_window_button",
                                null);
                        // The clamped size is saved, not the converted window size, so later reads
                        // get the same values passed to resizeWindow.
                        saveWindowSize(width, height);
                        saveWindowPosition();
                        refreshDisplay();
                    }
                    break;
            }
            return true;
        }
    }

    // ========== Touch listener & toggle ==========

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        LogUtils.debug(TAG, "mScreenHeight:"+ screenHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                if (screenLocation == null) {
                    screenLocation = new int[2];
                }
                getLocationOnScreen(screenLocation);
                windowTopOffset = screenLocation[1] - layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                float screenY = rawY - windowTopOffset;
                layoutParams.x = Math.round(rawX - touchOffsetX);
                layoutParams.y = Math.round(screenY - touchOffsetY);
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                }
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                getLocationOnScreen(screenLocation);
                // If the view actually sits higher than the requested y, layoutParams.y is lowered
                // to match, so later moves start from the real position.
                if (layoutParams.y > screenLocation[1] - windowTopOffset) {
                    layoutParams.y = screenLocation[1] - windowTopOffset;
                }
                StatisticsUtils.logCommonEvent(appContext,
                        "20018007",
                        "event_touch_move_float_window_button",
                        null);
                saveWindowPosition();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                updateFlagOutside();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onLongClick(View view) {
        // Consumes long presses on the title-bar buttons so they do nothing further.
        return true;
    }

    // ========== Window mode switching (inside/outside) ==========

    /**
     * Makes the window non-focusable after a touch outside of it.
     */
    private void updateFlagOutside() {
        LogUtils.debug(TAG, "updateFloatFlagOutSide mLocalFlag=" + windowFlagState);
        if (LOCAL_FLAG_NORMAL == windowFlagState) {
            // All flags are replaced by FLAG_NOT_FOCUSABLE, so the window stops taking key input
            // until updateFlagInside runs.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(this, layoutParams);
            windowFlagState = LOCAL_FLAG_INSIDE;
        }
    }

    /**
     * Restores the focusable window flags after a touch inside the window.
     */
    private void updateFlagInside() {
        LogUtils.debug(TAG, "updateFloatFlagInSide mLocalFlag=" + windowFlagState);
        if (LOCAL_FLAG_INSIDE == windowFlagState) {
            // The full flag set for the focusable mode is written back, since updateFlagOutside
            // replaced all flags.
            layoutParams.flags = 0x60020;
            windowManager.updateViewLayout(this, layoutParams);
            windowFlagState = LOCAL_FLAG_NORMAL;
        }
    }

    /**
     * Update UI layout for orientation change.
     */
    public void updateForOrientation(boolean isLandscape) {
        // Skipped once returning to the app has begun.
        if (isReturningToApp) return;
        if (zoomHelper != null) {
            zoomHelper.updateOrientation(isLandscape);
            floatZoomView.setRectF(zoomRect);
        }
        if (appContext != null) {
            DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
            // Landscape uses the raw display height from metrics; portrait uses
            // WindowUtils.getScreenHeight.
            screenHeight = isLandscape ? metrics.heightPixels : WindowUtils.getScreenHeight(appContext);
        }
    }

    // ========== Keyboard & click handling ==========

    private void initKeyboard(Context context) {
        // Sets up the keypad grid with this view passed to WindowUtils.initKeyboard.
        WindowUtils.initKeyboard(keyboard, this, appContext, false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A BACK release first hides the transparency control when it is visible, and only
        // otherwise closes the window; the key is always consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (transparencyControl.getVisibility() == View.VISIBLE) {
                showTransparencyControl(false);
            } else {
                LogUtils.debug(TAG, "KEYCODE_BACK float_window_close");
                closeWindow();
            }
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Key downs go to KeyDispatchUtils with this view as handler. handleKeyEvent sends its
            // fallback to the parent dispatch, so this override is not entered again.
            return KeyDispatchUtils.INSTANCE.dispatchCalculatorKeyEvent(1,
                    event, getContext(), this, this);
        } else {
            LogUtils.debug(TAG, "dispatchKeyEvent action=" + event.getAction() + ",code = " + event.getKeyCode());
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Every click first makes the window focusable again.
        updateFlagInside();
        int id = view.getId();
        if (id == R.id.float_window_back_port) {
            // Order matters: the expression is saved, then skipSaveExpression blocks later saves,
            // then the position is saved and the activity started before the service stops. With
            // an existing activity, CLEAR_TOP brings it forward; otherwise a new task replaces the
            // old one.
            isReturningToApp = true;
            StatisticsUtils.logFloatWindowSwitch(appContext, 2);
            saveExpression();
            skipSaveExpression = true;
            saveWindowPosition();
            Intent intent = new Intent(appContext, Calculator.class);
            if (FloatWindowServiceController.getInstance().hasActivities()) {
                LogUtils.debug(TAG, "onClick float_window_back_port existCalculator");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                LogUtils.debug(TAG, "onClick float_window_back_port not existCalculator");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("dispatch_param", 0);
            appContext.startActivity(intent);
            saveWindowPosition();
            FloatWindowServiceController.getInstance().stopFloatWindowService(appContext);
            return;
        }
        if (id == R.id.float_window_close) {
            LogUtils.debug(TAG, "onClick float_window_close");
            closeWindow();
            return;
        }
        if (id == R.id.float_window_transparency) {
            StatisticsUtils.logCommonEvent(appContext,
                    "20018007",
                    "event_click_transparence_button",
                    null);
            showTransparencyControl(true);
            return;
        }
        // Any button other than '=' marks the app-wide expression state as 2.
        if (CalculatorApplication.getExprState() != 2 && id != R.id.eq) {
            CalculatorApplication.setExprState(2);
        }
        handleButton(view, id);
    }

    /**
     * Saves expression and position before stopping the service. On tablets the view size is also
     * saved with margins removed by the helper, the same form the zoom handler saves.
     */
    private void closeWindow() {
        StatisticsUtils.logCommonEvent(appContext,
                "20018007",
                "event_click_close_float_window_button", null);
        saveExpression();
        saveWindowPosition();
        if (WindowUtils.isTabletDevice(appContext)) {
            saveWindowSize(zoomHelper.minusHorizontalMargin(getWidth()),
                    zoomHelper.minusVerticalMargin(getHeight()));
        }
        FloatWindowServiceController.getInstance().stopFloatWindowService(appContext);
    }

    private void handleButton(View view, int id) {
        if (id != -1) {
            // Every real button press disarms the clipboard copy; only '=' arms it again, inside
            // evaluateExpression.
            pendingCopy = false;
        }
        switch (id) {
            case -1:
                return;
            case R.id.clr:
                clearExpression();
                return;
            case R.id.del:
                deleteLast();
                break;
            // With pending text the '00' label is appended as text. Otherwise a zero key is
            // pressed twice, and the second press and the redisplay run only if the first zero
            // fit.
            case R.id.digit_00:
                cancelEvaluation(false);
                if (hasPendingInput()) {
                    inputText(ExpressionUtils.getButtonLabel(appContext, R.id.digit_00), true);
                } else if (pressKey(R.id.digit_0, true)) {
                    pressKey(R.id.digit_0, true);
                    redisplayAfterFormulaChange();
                }
                break;
            case R.id.eq:
                evaluateExpression();
                break;
            case R.id.transparency_cancel:
                showTransparencyControl(false);
                break;
            default:
                cancelEvaluation(false);
                // Pending text turns the key into its label text so inputText can retry matching;
                // otherwise the key is pressed with the length check and redisplayed only if it
                // was inserted.
                if (hasPendingInput()) {
                    inputText(ExpressionUtils.getButtonLabel(appContext, id), true);
                } else if (pressKey(id, true)) {
                    redisplayAfterFormulaChange();
                }
                break;
        }
    }

    // ========== Evaluator callback ==========

    @Override
    public void onReevaluate(long id) {
        result.onReevaluate(id);
    }

    @Override
    public void onInputReset(long id) {
        setState(CalculatorFragment.DisplayState.INPUT);
        result.resetResult(id);
    }

    @Override
    public void onEvaluationResult(long evalId, int precision, int width, int digitLimit, String resultStr) {
        if (evalId != 0L) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        // The text copied below is the one the result view shows after showEvaluation, not
        // resultStr.
        result.showEvaluation(evalId, precision, width, digitLimit, resultStr);
        copyResultToClipboard(result.getText().toString());
        // animate is true only when a result follows "="; the other states set the final look at
        // once. INIT_FOR_RESULT and RESULT count as a restore, so the result is marked via
        // finishEvaluation instead of setResultShown.
        final CalculatorFragment.DisplayState current = state;
        if (current != CalculatorFragment.DisplayState.INPUT) {
            animateResult(current == CalculatorFragment.DisplayState.EVALUATE, current == CalculatorFragment.DisplayState.INIT_FOR_RESULT
                            || current == CalculatorFragment.DisplayState.RESULT);
        }
    }

    @Override
    public void onEvaluationError(long evalId, int errorId) {
        // Expression state 3 is set before the index check. Errors after '=' are announced and
        // shown; errors during a restore are shown without announcement; timeouts are shown in any
        // other state. Any other error during a preview only clears the result and sets state 4.
        CalculatorApplication.setExprState(3);
        if (evalId != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        final CalculatorFragment.DisplayState current = state;
        if (current == CalculatorFragment.DisplayState.EVALUATE) {
            result.announceForAccessibility(getResources().getString(errorId));
            setState(CalculatorFragment.DisplayState.ERROR);
            result.showError(evalId, errorId);
        } else if (current == CalculatorFragment.DisplayState.INIT
                || current == CalculatorFragment.DisplayState.INIT_FOR_RESULT) {
            setState(CalculatorFragment.DisplayState.ERROR);
            result.showError(evalId, errorId);
        } else if (errorId == R.string.timeout) {
            setState(CalculatorFragment.DisplayState.ERROR);
            result.showError(evalId, errorId);
        } else if (current != CalculatorFragment.DisplayState.ERROR) {
            result.clearResult();
            CalculatorApplication.setExprState(4);
        }
    }

    // ========== Window init ==========

    private void initWindow(Context context) {
        new ViewThemeHelper(context).apply(this);
        backButton = (ImageButton) findViewById(R.id.float_window_back_port);
        closeButton = (ImageButton) findViewById(R.id.float_window_close);
        transparencyButton = (ImageButton) findViewById(R.id.float_window_transparency);
        controlLayout = (RelativeLayout) findViewById(R.id.control_layout);
        transparencySeekBar = (COUISeekBar) findViewById(R.id.transparency_seekbar);
        transparencyControl = findViewById(R.id.transparency_control);
        mainFrame = (FloatMainFrameLayout) findViewById(R.id.float_window_main);
        zoomButton = (ImageView) findViewById(R.id.float_zoom_btn);
        floatWindow = (LinearLayout) findViewById(R.id.float_window);
        keyboard = (FloatGrid) findViewById(R.id.keyboard);
        transparencyProgress = PreferenceUtils.getIntPreference(
                "float_window_sp",
                "last_trasparency_progress", 100);
        transparencySeekBar.setProgress(transparencyProgress);
        setAlpha(progressToAlphaValue(transparencyProgress));
        // Returns false so touches still reach the views below after the flags are restored.
        findViewById(R.id.touch_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateFlagInside();
                return false;
            }
        });
        findViewById(R.id.transparency_cancel).setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButton.setOnLongClickListener(this);
        closeButton.setOnClickListener(this);
        closeButton.setOnLongClickListener(this);
        transparencyButton.setOnClickListener(this);
        transparencyButton.setOnLongClickListener(this);
        zoomHelper = new FloatLayoutZoomHelper(appContext, this);
        zoomHelper.initDimensions();
        zoomButton.setOnTouchListener(zoomTouchListener);
        transparencySeekBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                float alpha = progressToAlphaValue(progress);
                transparencyProgress = progress;
                setAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                // Hides the control and saves progress only at the end of a drag, while alpha
                // follows every change.
                showTransparencyControl(false);
                PreferenceUtils.savePreference("float_window_sp",
                        "last_trasparency_progress", transparencyProgress);
            }
        });
        initKeyboard(context);
        initFormulaViews();
    }

    /**
     * Progress 0 to 100 maps to alpha 0.5 to 1.0; e.g. 60 gives 0.5 + 0.3 = 0.8, so the window
     * never becomes fully transparent.
     */
    private float progressToAlphaValue(int progress) {
        return 0.5f + (progress / 200.0f);
    }

    /**
     * The seek bar and the control bar are shown one at a time; the hidden seek bar keeps its
     * space with INVISIBLE, while the control bar is removed with GONE.
     */
    private void showTransparencyControl(boolean visible) {
        final int seekbarVis = visible ? View.VISIBLE : View.INVISIBLE;
        transparencyControl.setVisibility(seekbarVis);
        final int controlVis = visible ? View.GONE : View.VISIBLE;
        controlLayout.setVisibility(controlVis);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Layouts are requested again after a configuration change.
        transparencySeekBar.requestLayout();
        controlLayout.requestLayout();
        isPortrait = WindowUtils.isPortrait(appContext);
    }

    // ========== Window position & size persistence ==========

    private void saveWindowPosition() {
        // Stores the view's on-screen x and y under landscape keys on tablets in landscape, else
        // under the default keys. While the status bar is shown, its height is taken off y; e.g.
        // screen y 300 with an 80 px bar stores 220.
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (WindowUtils.isTabletDevice(getContext())
                && !WindowUtils.isPortrait(getContext())) {
            PreferenceUtils.savePreference(
                    "float_window_sp",
                    "last_land_position_x", location[0]);
            // While the status bar shows, its height is subtracted from the saved y.
            if (FloatWindowServiceController.getInstance().isStatusBarShown()) {
                PreferenceUtils.savePreference(
                        "float_window_sp",
                        "last_land_position_y",
                        location[1] - WindowUtils.getStatusBarHeight(appContext));
            } else {
                PreferenceUtils.savePreference(
                        "float_window_sp",
                        "last_land_position_y", location[1]);
            }
        } else {
            PreferenceUtils.savePreference(
                    "float_window_sp",
                    "last_position_x", location[0]);
            if (FloatWindowServiceController.getInstance().isStatusBarShown()) {
                PreferenceUtils.savePreference(
                        "float_window_sp",
                        "last_position_y",
                        location[1] - WindowUtils.getStatusBarHeight(appContext));
            } else {
                PreferenceUtils.savePreference(
                        "float_window_sp",
                        "last_position_y", location[1]);
            }
        }
    }

    private void saveWindowSize(int width, int height) {
        // Stores the given size as-is under fixed keys; callers pass sizes without window margins.
        PreferenceUtils.savePreference("float_window_sp",
                "last_width", width);
        PreferenceUtils.savePreference("float_window_sp",
                "last_height", height);
    }

    // ========== Expression display ==========

    public void setFloatZoomView(FloatZoomView floatZoomView) {
        this.floatZoomView = floatZoomView;
    }

    public void setParams(WindowManager.LayoutParams params) {
        // Also refreshes orientation and hands the same params to the zoom helper when it exists,
        // so both edit one object.
        layoutParams = params;
        isPortrait = WindowUtils.isPortrait(appContext);
        if (zoomHelper != null) {
            zoomHelper.setLayoutParams(params);
        }
    }

    /**
     * Update and refresh the formula display.
     */
    public void updateFormulaText() {
        // Rebuilds the whole formula from slot 0 each time, then appends any pending text in red;
        // an empty pending string appends nothing visible.
        SpannableStringBuilder stringBuilder =
                evaluator.getExpression(0L).toFormattedText(appContext);
        if (pendingInput != null) {
            stringBuilder.append(pendingInput, pendingInputSpan,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        formula.setFormulaText(stringBuilder);
    }
}
