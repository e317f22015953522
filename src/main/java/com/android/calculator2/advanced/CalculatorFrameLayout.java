package com.android.calculator2.advanced;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.calculator2.ui.widget.google.CalculatorFormula;
import com.android.calculator2.ui.widget.google.CalculatorResult;

/**
 * The display above the keypad, a vertical line-up of the formula and the result; it keeps both
 * views for its host.
 */
public class CalculatorFrameLayout extends LinearLayout {
    public CalculatorFormula formula;
    public CalculatorResult result;

    public CalculatorFrameLayout(Context context) {
        this(context, null);
    }

    public CalculatorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormula(CalculatorFormula formula) {
        this.formula = formula;
    }

    public void setResult(CalculatorResult result) {
        this.result = result;
    }
}
