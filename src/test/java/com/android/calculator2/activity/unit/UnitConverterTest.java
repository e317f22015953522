/*
 * Drives the unit converter screens through their views. A test opens an activity, taps a field to
 * choose the side that takes input, taps keypad keys and reads both fields back. Unit rows load on
 * worker threads, so settle() alternates between finishing workers and advancing the main looper
 * after each step that loads units. The unit sheet is reached through three nested fragment
 * managers. controller is kept so a test can destroy an activity and open a fresh one to check
 * what was remembered.
 */
package com.android.calculator2.activity.unit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.calculator2.Workers;
import com.oneplus.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.WindowUtils;

/** The unit converters' jobs, through the activity, its fragment, the keypad and the unit sheet. */
@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {
    /**
     * Kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<? extends UnitConvertBaseActivity> controller;
    /**
     * The activity opened last. text(), type() and choose() look up views in it.
     */
    private Activity activity;

    @Before
    public void phoneScreen() {
        // Phone-sized screen, set before each activity is built.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-xxhdpi");
        // The double-tap guard's last tap is static: no tap yet.
        WindowUtils.lastClickTime = -1;
    }

    private void open(Class<? extends UnitConvertBaseActivity> type) {
        // setup runs create, start and resume, and settle then lets the units load.
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
        settle();
    }

    /** Time passes; the units' rows are read on worker threads and shown on the main one. */
    private void settle() {
        // 40 rounds of 50 ms give the main looper 2 s, with worker tasks finished before each
        // round.
        for (int i = 0; i < 40; i++) {
            Workers.finish();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Catches worker tasks posted in the last round.
        Workers.finish();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a field, then the keys. */
    private void type(int field, int... keys) {
        // The tapped field becomes the one the keys write into.
        activity.findViewById(field).performClick();
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    /** Opens a side's unit sheet and taps the unit whose name starts with the given text. */
    private void choose(int side, String name) {
        // Tapping a side's name opens the sheet, and settle lets its list fill.
        activity.findViewById(side).performClick();
        settle();
        // The sheet is a child of the activity's converter fragment, found by its tag.
        Fragment sheet = ((UnitConvertBaseActivity) activity).converterFragment
                .getChildFragmentManager().findFragmentByTag("bottom sheet");
        // Its first panel holds the unit list fragment, whose root view is the ListView.
        Fragment panel = sheet.getChildFragmentManager().findFragmentById(R.id.first_panel_container);
        ListView list = (ListView) panel.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG").getView();
        for (int i = 0; i < list.getCount(); i++) {
            // Matched by the start of the item's toString. The first match is clicked and the
            // search stops.
            if (list.getItemAtPosition(i).toString().startsWith(name)) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // With no match the test fails, so it never goes on with the unit unchanged.
        throw new AssertionError("no unit " + name);
    }

    @Test
    public void lengthConvertsIntoTheSecondCardAndBack() {
        open(LengthConvertActivity.class);
        assertEquals("Kilometer (km)", text(R.id.unit_src_name));
        // The default pair opens with 1 kilometre on the source side and 1,000 on the other.
        assertEquals("1", text(R.id.unit_src_edit_text));
        assertEquals("1,000", text(R.id.unit_dst_edit_text));

        type(R.id.unit_src_edit_text, R.id.digit_2, R.id.dec_point, R.id.digit_5);
        // 2.5 typed as digit, point, digit gives 2.5 × 1000 = 2,500.
        assertEquals("2,500", text(R.id.unit_dst_edit_text));

        type(R.id.unit_dst_edit_text, R.id.digit_2, R.id.digit_5, R.id.digit_0);
        // Typing 250 into the second field converts back: 250 ÷ 1000 = 0.25.
        assertEquals("0.25", text(R.id.unit_src_edit_text));
    }

    @Test
    public void temperatureConvertsThroughItsFormula() {
        open(TemperatureConvertActivity.class);
        // The temperature screen shows the sign key used below.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign).getVisibility());
        type(R.id.unit_src_edit_text, R.id.digit_1, R.id.digit_0, R.id.digit_0);
        // 100 in the source unit gives 212, as for Celsius to Fahrenheit.
        assertEquals("212", text(R.id.unit_dst_edit_text));

        // The sign key comes after the digits and turns 40 into -40.
        type(R.id.unit_dst_edit_text, R.id.digit_4, R.id.digit_0, R.id.convert_zoom_sign);
        // -40 converts to -40, where the two scales meet.
        assertEquals("-40", text(R.id.unit_src_edit_text));
    }

    @Test
    public void choosingAnotherUnitReconverts() {
        open(LengthConvertActivity.class);
        choose(R.id.unit_dst_linear_layout, "Centimeter");
        assertEquals("Centimeter (cm)", text(R.id.unit_dst_name));
        // 1 km is 100,000 cm.
        assertEquals("100,000", text(R.id.unit_dst_edit_text));
    }

    @Test
    public void speedConvertsFromTheSpeedOfLight() {
        open(SpeedConvertActivity.class);
        choose(R.id.unit_src_linear_layout, "Speed of light");
        // The source becomes the speed of light, amount 1, shown in the destination unit as
        // 299,792,458.
        assertEquals("299,792,458", text(R.id.unit_dst_edit_text));
    }

    @Test
    public void longPressCopiesTheValue() {
        open(LengthConvertActivity.class);
        activity.findViewById(R.id.unit_dst_edit_text).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text keeps the grouping comma shown in the field.
        assertEquals("1,000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.result_had_been_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLastUnitsAreKeptForTheNextStart() {
        open(WeightConvertActivity.class);
        choose(R.id.unit_dst_linear_layout, "Gram");
        // The first activity is destroyed before the second opens, so the chosen unit must outlive
        // the activity.
        controller.pause().stop().destroy();

        open(WeightConvertActivity.class);
        assertEquals("Gram (g)", text(R.id.unit_dst_name));
        // The restored pair converts the default amount again, which reads 1,000 in grams.
        assertEquals("1,000", text(R.id.unit_dst_edit_text));
    }
}
