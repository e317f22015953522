package app.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import java.lang.ref.WeakReference;

import app.settings.CalculatorFragment;

/**
 * Keeps the end of the formula in view: after each change the fragment scrolls the formula to its
 * end (handler message 4).
 */
public class FormulaWatcher implements TextWatcher {
    public final WeakReference<CalculatorFragment> fragmentRef;

    public FormulaWatcher(CalculatorFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        CalculatorFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.handler != null) {
            fragment.handler.removeMessages(4);
            fragment.handler.sendEmptyMessage(4);
        }
    }
}
