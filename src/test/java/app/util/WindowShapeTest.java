/*
 * Tests how LayoutUtils, WindowUtils and FeatureFlags read size codes from activities whose screen
 * comes from Robolectric qualifiers. Each activityOf call sets the global qualifiers before it
 * builds the activity, so an activity shows the qualifiers in force when it was built. The app
 * context is stored before each test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.android.calculator2.CalculatorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Window size class and shape from the window's size, as the keypads and lists read them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class WindowShapeTest {

    @Before
    public void storeContext() {
        CalculatorApplication.setAppContext(RuntimeEnvironment.getApplication());
    }

    private Activity activityOf(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void sizeClassFollowsWidthThenHeightInDp() {
        assertEquals(0, LayoutUtils.getWindowSizeClass(activityOf("w400dp-h700dp")));
        // 700x900 and 900x700 have the same two sizes swapped, yet give 1 and 2, so width decides
        // before height.
        assertEquals(3, LayoutUtils.getWindowSizeClass(activityOf("w500dp-h500dp")));
        assertEquals(1, LayoutUtils.getWindowSizeClass(activityOf("w700dp-h900dp")));
        assertEquals(2, LayoutUtils.getWindowSizeClass(activityOf("w900dp-h700dp")));
        // The same 400x700 dp window at three times the density.
        assertEquals(0, LayoutUtils.getWindowSizeClass(activityOf("w400dp-h700dp-xxhdpi")));
    }

    @Test
    public void aspectTypeFromWidthOverHeight() {
        // Width over height: 400/800 = 0.5 and 880/800 = 1.1 both give 3, 800/600 ≈ 1.33 gives 2,
        // and 800/360 ≈ 2.2 gives 1.
        assertEquals(3, LayoutUtils.getAspectType(activityOf("w400dp-h800dp")));
        assertEquals(3, LayoutUtils.getAspectType(activityOf("w880dp-h800dp")));
        assertEquals(2, LayoutUtils.getAspectType(activityOf("w800dp-h600dp")));
        assertEquals(1, LayoutUtils.getAspectType(activityOf("w800dp-h360dp")));
    }

    @Test
    public void compactWhenShortOrSmall() {
        Context context = activityOf("w400dp-h700dp");
        // With a first value of 340, a second of 290 counts as compact and 360 does not. A first
        // of 800 with a second of 340 is compact as well.
        assertTrue(LayoutUtils.isCompactSize(context, new int[] {800, 340}));
        assertTrue(LayoutUtils.isCompactSize(context, new int[] {340, 290}));
        assertFalse(LayoutUtils.isCompactSize(context, new int[] {340, 360}));
    }

    @Test
    public void scaleProgressReadsTheWindowWhenNothingIsCached() {
        Context context = activityOf("w400dp-h305dp");
        // A zeroed array means nothing is cached, so the 400x305 dp window itself yields about
        // 0.5.
        LayoutUtils.setCachedSize(new int[2]);
        assertEquals(0.5f, LayoutUtils.getScaleProgress(context), 0.01f);
    }

    @Test
    public void windowUtilsSizeClassCodes() {
        Activity narrowPhone = activityOf("w400dp-h700dp");
        assertEquals(16, WindowUtils.getWindowSizeClass(narrowPhone));
        assertEquals(0, WindowUtils.getWindowSizeClass(activityOf("w700dp-h900dp")));
        // Multi-window mode on the same narrow activity turns 16 into 18.
        shadowOf(narrowPhone).setInMultiWindowMode(true);
        assertEquals(18, WindowUtils.getWindowSizeClass(narrowPhone));
        // For the rest of this test the package manager reports the tablet feature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oplus.hardware.type.tablet", true);
        assertEquals(1, WindowUtils.getWindowSizeClass(activityOf("w900dp-h700dp")));
        Activity tabletSplit = activityOf("w500dp-h700dp");
        shadowOf(tabletSplit).setInMultiWindowMode(true);
        assertEquals(2, WindowUtils.getWindowSizeClass(tabletSplit));
    }

    @Test
    public void flagsKeepTheirFirstValueUntilReset() {
        // Clears whatever an earlier read cached, so the next read fills the cache from this
        // test's window.
        FeatureFlags.resetCache(null);
        // getScreenWidth hands on WindowUtils' size class code, which its callers read.
        assertEquals(16, FeatureFlags.getWindowSizeClass(activityOf("w400dp-h700dp")));
        Activity wide = activityOf("w700dp-h900dp");
        // The 700x900 window still gets the cached 16, not the 0 that WindowUtils gives it.
        assertEquals(16, FeatureFlags.getWindowSizeClass(wide));
        FeatureFlags.resetCache(wide);
        // After the reset the value is read again and matches WindowUtils' 0 for 700x900.
        assertEquals(0, FeatureFlags.getWindowSizeClass(wide));
    }
}
