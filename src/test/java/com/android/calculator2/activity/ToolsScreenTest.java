/*
 * Checks the tools screen in two ways. First it is reached from the calculator's conversion menu
 * item, and each grid tile's click is checked against the screen it starts. Then, in a Chinese
 * locale, it is opened directly to check where the mortgage tile sits. Started activities are read
 * from shadows and compared by class name.
 */
package com.android.calculator2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.android.calculator2.Calculator;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The calculator's conversion item opens the tools screen, and each tile opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolsScreenTest {

    @Test
    public void everyTileOpensItsScreen() {
        // The calculator's views read the display of their activity's context, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        // A phone-sized screen, set before any activity is built.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-xxhdpi");
        Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
        // One second of main-looper time lets the calculator finish its start-up work before the
        // menu is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Toolbar toolbar = calculator.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_open_conversion, 0);
        // The next started intent must name the tools screen.
        Intent tools = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FenteToActivity.class.getName(), tools.getComponent().getClassName());

        // Built from the recorded intent, so the tools screen gets whatever the calculator put in
        // it.
        FenteToActivity activity = Robolectric.buildActivity(FenteToActivity.class, tools).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.choose_function_common_grid_view);
        List<String> opened = new ArrayList<>();
        // getChildCount counts only laid-out children, so all ten tiles must fit on this screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            // Read right after each click, so the list keeps tile order and each click must start
            // an activity.
            opened.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        List<String> expected = new ArrayList<>();
        // Expected order outside the Chinese locale: exchange rate, base conversion, then the unit
        // converters, with no mortgage tile.
        for (Class<?> screen : Arrays.asList(ExchangeRateActivity.class, BaseConvertActivity.class,
                LengthConvertActivity.class, AreaConvertActivity.class, VolumeConvertActivity.class,
                SpeedConvertActivity.class, WeightConvertActivity.class, TemperatureConvertActivity.class,
                PowerConvertActivity.class, PressureConvertActivity.class)) {
            expected.add(screen.getName());
        }
        // Comparing whole lists checks both the count and the order.
        assertEquals(expected, opened);
    }

    @Test
    @Config(qualifiers = "zh-rCN-w411dp-h891dp-xxhdpi")
    public void theMortgageTileFollowsTheExchangeRateInChinese() {
        // Built without an intent, so the grid is checked on its own.
        FenteToActivity activity = Robolectric.buildActivity(FenteToActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.choose_function_common_grid_view);
        // Eleven tiles here, one more than the ten above.
        assertEquals(11, grid.getCount());
        // Position 1, right after the exchange-rate tile, is the mortgage calculator.
        grid.getChildAt(1).performClick();
        assertEquals(MortgageConvertActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Base conversion moves from position 1 to 2.
        grid.getChildAt(2).performClick();
        assertEquals(BaseConvertActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
