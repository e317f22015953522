package com.android.calculator2.ui.widget.google;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.engine.Evaluator;

/**
 * Result line under the formula. It shows what the evaluator reports for its expression: the
 * live preview while typing, the result after "=", or an error. Display mode 0 is typing; modes 1
 * (typing) and 2 (result or error) are restored displays, which evaluate the expression again for
 * the callback given with the mode.
 */
public class CalculatorResult extends AppCompatTextView {
    public Evaluator evaluator;
    public long index;
    public int displayMode = 0;
    public Evaluator.EvaluatorCallback callback;

    public CalculatorResult(Context context) {
        this(context, null);
    }

    public CalculatorResult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEvaluator(Evaluator evaluator, long index) {
        this.evaluator = evaluator;
        this.index = index;
    }

    public void setDisplayMode(int mode, Evaluator.EvaluatorCallback callback) {
        displayMode = mode;
        this.callback = callback;
        if (callback == null || evaluator == null) {
            return;
        }
        if (mode == 2) {
            evaluator.evaluate(index, callback, this);
        } else if (mode == 1 && evaluator.getExpression(index).isEvaluable()) {
            evaluator.evaluateInput(index, callback, this);
        }
    }

    /**
     * The evaluator's text of the value; the other figures place it when it is wider than the
     * line, and the text here already fits its digits.
     */
    public void showEvaluation(long index, int initialDisplayOffset, int msd, int leastDigPos,
                               String truncatedWholeNumber) {
        setText(truncatedWholeNumber);
    }

    public void showError(long index, int errorResourceId) {
        setText(errorResourceId);
    }

    public void clearResult() {
        setText("");
    }

    public void resetResult(long index) {
        clearResult();
    }

    /**
     * The expression changed under a shown value (the angle mode, say): it is evaluated again.
     */
    public void onReevaluate(long index) {
        if (evaluator != null && callback != null && evaluator.getExpression(index).isEvaluable()) {
            evaluator.evaluateInput(index, callback, this);
        }
    }

    public void refreshDisplay() {
        invalidate();
    }

    /**
     * The result line offers no menu of its own, so there is none to close.
     */
    public boolean stopActionModeOrContextMenu() {
        return false;
    }
}
