/*
 * Hands the calculator an expression through its evaluate-expression action and checks that the
 * expression lands in the formula. The first-start statement is turned off beforehand so nothing
 * covers the screen, and one main-looper idle lets the activity handle the intent.
 */
package com.android.calculator2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oneplus.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calculator's EVALUATE_EXPRESSION action, with which another app hands it an expression.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateExpressionTest {
    @Test
    public void givenExpressionIsShownInTheFormula() {
        System.setProperty("robolectric.createActivityContexts", "true");
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the flag at once, before the activity is built below, so the statement is
        // not shown.
        app.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_alert_should_show", false).commit();
        Intent intent = new Intent("com.oplus.calculator.EVALUATE_EXPRESSION")
                .setClass(app, Calculator.class).putExtra("expression", "12+7");
        // The intent names the class directly, so the action string reaches this activity without
        // intent resolution.
        Calculator activity = Robolectric.buildActivity(Calculator.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12+7", ((TextView) activity.findViewById(R.id.formula)).getText().toString());
    }
}
