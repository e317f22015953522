/*
 * Exercises the settings screens the way a user reaches them. Each test starts the Calculator
 * activity, opens settings from its toolbar menu, and follows preference clicks into later
 * activities. Each activity is built from the intent the previous click recorded. Every step idles
 * the main looper afterwards, so stored preferences and posted work are in place before the next
 * step reads them. The tests cover the item list, the transparency switch and its bar, voice
 * readout with and without network, the About, notices, privacy and help pages, and the
 * first-start statement.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calculator2.Calculator;
import com.android.calculator2.activity.AboutActivity;
import com.android.calculator2.activity.OpenSourceNoticeActivity;
import com.android.calculator2.activity.PrivacyActivity;
import com.android.calculator2.activity.SettingActivity;
import com.oneplus.calculator.R;
import com.oplus.flexiblewindow.FlexibleWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;

import app.tts.plugin.VoiceControllerProvider;
import app.util.SettingUtils;
import app.util.WindowUtils;
import feedback.FeedbackActivity;

/** The settings jobs, each from the app's start: calculator, then its settings item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w411dp-h891dp-xxhdpi")
public class SettingsJobsTest {
    static {
        // Activities get contexts of their own display, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @Before
    public void newVoiceController() throws ReflectiveOperationException {
        // The provider keeps one controller for the process, made with the app of its time; each
        // test starts a new app.
        Field controller = VoiceControllerProvider.class.getDeclaredField("controller");
        // The field is private and static, so it is opened by reflection and set on the class,
        // with no instance.
        controller.setAccessible(true);
        controller.set(null, null);
    }

    @Test
    public void settingsListsItsItemsOnAPlainDevice() {
        SettingActivity settings = openSettings(startCalculator());
        SettingFragment page = settings.getSettingFragment();
        // Voice readout shows (domestic build, English); a plain device has no zoom window and no
        // system transparency page.
        assertTrue(page.findPreference("pref_voice_setting").isVisible());
        assertFalse(page.findPreference("pref_zoom_setting").isVisible());
        assertFalse(page.findPreference("pref_system_zoom_setting").isVisible());
        // The version item's summary carries the app's version name, 1.0.
        assertEquals("1.0", page.findPreference("pref_version").getSummary());
        assertEquals("Settings", settings.getTitle().toString());
        // These items are found by their titles as shown, which needs the list laid out first (see
        // findText).
        assertNotNull(findText(page.getListView(), "Help and feedback"));
        assertNotNull(findText(page.getListView(), "Privacy"));
        assertNotNull(findText(page.getListView(), "About Calculator"));
    }

    @Test
    public void transparencySwitchIsKeptAndShownAgain() {
        SettingActivity settings = openSettings(startCalculator());
        // The transparency switch lives on the About page, reached through the pref_about item.
        AboutActivity about = open(settings, "pref_about", AboutActivity.class);
        TwoStatePreference zoom = aboutPage(about).findPreference("pref_zoom_setting");
        // The switch starts off; one click turns it on and stores it in the settings.
        assertFalse(zoom.isChecked());
        zoom.performClick();
        assertTrue(SettingUtils.isZoomTransparencyOpen(about));
        // A plain device has no zoom window, so the calculator keeps its transparency item hidden.
        Calculator calculator = startCalculator();
        assertFalse(SettingUtils.shouldShowZoomTransparencyIcon(calculator));
        // A fresh About page reads the stored value back, so the switch opens checked.
        AboutActivity again = open(openSettings(calculator), "pref_about", AboutActivity.class);
        assertTrue(((TwoStatePreference) aboutPage(again).findPreference("pref_zoom_setting")).isChecked());
    }

    @Test
    public void flexibleWindowShowsTheTransparencyBarWhoseDragFadesTheWindow() {
        // Makes the device count as being in a flexible window; finally clears it so other tests
        // see a plain device.
        System.setProperty(FlexibleWindowManager.STATE_PROPERTY, "1");
        try {
            AboutActivity about = open(openSettings(startCalculator()), "pref_about",
                    AboutActivity.class);
            aboutPage(about).findPreference("pref_zoom_setting").performClick();
            Calculator calculator = startCalculator();
            assertTrue(calculator.mZoomItem.isVisible());
            // Fires the transparency menu item directly instead of tapping the toolbar.
            calculator.mToolbar.getMenu().performIdentifierAction(R.id.item_zoom_transparency, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View bar = calculator.findViewById(R.id.seek_bar_default);
            assertTrue(bar.isShown());
            // A finger drags the bar from its right end to its middle.
            int[] at = new int[2];
            bar.getLocationInWindow(at);
            float y = at[1] + bar.getHeight() / 2f;
            // The last pixel column inside the bar, so the finger-down lands on the bar.
            float end = at[0] + bar.getWidth() - 1;
            float middle = at[0] + bar.getWidth() / 2f;
            float[] xs = {end, middle, middle};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            long t = SystemClock.uptimeMillis();
            // Three events are sent to the root view in window coordinates, 50 ms apart and with
            // one shared down time, so they reach the bar as touch input does.
            for (int i = 0; i < 3; i++) {
                bar.getRootView().dispatchTouchEvent(
                        MotionEvent.obtain(t, t + 50 * i, actions[i], xs[i], y, 0));
            }
            // Half way gives 0.8, from 1.0 at the right end (SettingUtils.getZoomScale).
            assertEquals(0.8f, calculator.getWindow().getAttributes().alpha, 0.01f);
            // When the finger lifts, the bar is hidden again.
            assertFalse(bar.isShown());
        } finally {
            System.clearProperty(FlexibleWindowManager.STATE_PROPERTY);
        }
    }

    @Test
    public void voiceWithoutPluginOrNetworkShowsTheNoNetworkTip() {
        SettingActivity settings = openSettings(startCalculator());
        // The network is cut after settings open, so only the voice toggle sees it.
        setNetwork(false);
        TwoStatePreference voice = settings.getSettingFragment().findPreference("pref_voice_setting");
        // The click is refused: the switch is turned back off and the stored value stays off.
        voice.performClick();
        idle();
        assertFalse(voice.isChecked());
        assertFalse(SettingUtils.isVoiceOpen(settings));
        // The tip is searched across the whole window, not just the preference list.
        assertNotNull(findText(settings.getWindow().getDecorView(),
                settings.getString(R.string.no_network_connect)));
    }

    @Test
    public void voiceWithNetworkFetchesThePluginAndAResultIsSpoken() {
        SettingActivity settings = openSettings(startCalculator());
        setNetwork(true);
        settings.getSettingFragment().findPreference("pref_voice_setting").performClick();
        idle();
        // With network, the toggle stays on and the plugin is recorded as downloaded.
        assertTrue(SettingUtils.isVoiceOpen(settings));
        assertTrue(SettingUtils.hasPluginDownload(settings));
        // The platform's speech engine reports that it is ready.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init listener is called by hand with SUCCESS to report the speech engine ready.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // A new calculator picks up the stored voice setting; keying 1+2= speaks the result, 3.
        Calculator calculator = startCalculator();
        for (int key : new int[] {R.id.digit_1, R.id.op_add, R.id.digit_2, R.id.eq}) {
            calculator.findViewById(key).performClick();
            idle();
        }
        assertEquals("3", shadowOf(engine).getLastSpokenText());
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensTheNotices() {
        AboutActivity about = open(openSettings(startCalculator()), "pref_about", AboutActivity.class);
        View list = aboutPage(about).getListView();
        assertNotNull(findText(list, "Calculator"));
        // The version line here shows the same 1.0 as the settings summary.
        assertNotNull(findText(list, "Calculator version: 1.0"));
        // The notices open from the About page, so the overload that takes that page is used.
        OpenSourceNoticeActivity notices = open(about, aboutPage(about), "pref_open_source",
                OpenSourceNoticeActivity.class);
        String text = ((TextView) notices.findViewById(R.id.textView)).getText().toString();
        assertTrue(text.contains("OPEN SOURCE SOFTWARE NOTICE"));
        assertTrue(text.contains("Apache License"));
    }

    @Test
    public void privacyOpensThePrivacyPageAndItsStatement() {
        SettingActivity settings = openSettings(startCalculator());
        PrivacyActivity privacy = open(settings, "pref_privacy", PrivacyActivity.class);
        assertEquals("Privacy", privacy.getTitle().toString());
        privacy.getFragment().findPreference("pref_open_privacy").performClick();
        // The privacy statement is opened by an intent action rather than a class, so only the
        // action is checked.
        Intent statement = shadowOf(privacy).getNextStartedActivity();
        assertEquals("com.coloros.bootreg.activity.statementpage", statement.getAction());
    }

    @Test
    public void helpOpensTheFeedbackPage() {
        SettingActivity settings = openSettings(startCalculator());
        settings.getSettingFragment().findPreference("pref_help_feedback").performClick();
        // Only the target class of the recorded intent is checked; FeedbackActivity is not built.
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), help.getComponent().getClassName());
    }

    @Test
    public void firstStartStatementAgreeOpensTheCalculatorAndIsKept() {
        // No preference is written first, so this is a true first start and the statement dialog
        // shows.
        Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
        idle();
        android.app.Dialog statement = ShadowDialog.getLatestDialog();
        assertTrue(statement.isShowing());
        // The calculator's content stays invisible behind the statement until the user agrees to
        // it.
        assertEquals(View.INVISIBLE, calculator.mFrameView.getVisibility());
        statement.findViewById(R.id.coui_statement_bottom_button).performClick();
        idle();
        assertFalse(statement.isShowing());
        assertEquals(View.VISIBLE, calculator.mFrameView.getVisibility());
        // Agreeing stores the choice, so the dialog is no longer due.
        assertFalse(WindowUtils.shouldShowPrivacyDialog(calculator));

        // reset() forgets the old dialog, so a null latest dialog proves the second start showed
        // none.
        ShadowDialog.reset();
        Robolectric.buildActivity(Calculator.class).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static Calculator startCalculator() {
        // Stores the agreed statement before the activity starts; commit() writes synchronously,
        // so the calculator reads false.
        Context app = RuntimeEnvironment.getApplication();
        // The first-start statement was agreed to earlier.
        app.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_alert_should_show", false).commit();
        Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
        idle();
        return calculator;
    }

    private static SettingActivity openSettings(Calculator calculator) {
        // Clicks the settings menu item, then builds SettingActivity from the intent that click
        // recorded, as the system would.
        shadowOf(calculator).clickMenuItem(R.id.item_setting);
        Intent intent = shadowOf(calculator).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /**
     * Shortcut for items on the settings page itself.
     */
    private static <T extends Activity> T open(SettingActivity from, String key, Class<T> type) {
        return open(from, from.getSettingFragment(), key, type);
    }

    private static <T extends Activity> T open(Activity from, PreferenceFragmentCompat page, String key,
            Class<T> type) {
        // findPreference gives null for an unknown key, so a wrong key throws at the click.
        Preference item = page.findPreference(key);
        item.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The recorded intent must target the expected class before that activity is built from
        // it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    private static PreferenceFragmentCompat aboutPage(AboutActivity about) {
        return about.getFragment();
    }

    private static void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        if (connected) {
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            // Both the Wi-Fi transport and the validated capability are set, as a working network
            // reports them.
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        } else {
            // Marks the default network inactive and removes every network.
            shadowOf(connectivity).setDefaultNetworkActive(false);
            shadowOf(connectivity).clearAllNetworks();
        }
    }

    private static void idle() {
        // Two seconds of fake time, four times settle's span elsewhere, so delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The first view under root whose text is exactly text, after the list is laid out. */
    private static View findText(View root, String text) {
        // A RecyclerView creates its rows only when laid out, so it is measured and laid out at a
        // fixed 1080×2400 px before its children are searched.
        if (root instanceof RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2400);
        }
        // Matches the whole text exactly; a title that only contains the text does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Searches depth first with children in order, and returns the first match.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
