/*
 * Drives the currency converter the way a user reaches it, from the calculator's menu through the
 * tools screen, against a rate server started fresh for every test. Each started activity's
 * controller is kept in start order. That lets idle() draw the newest screen while time advances,
 * and lets leave() destroy them all from the top. touch(), type(), text() and choose() act on the
 * rate screen that open() stored last. assertShown() puts both names and amounts into one string.
 */
package com.android.calculator2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.calculator2.Calculator;
import com.android.calculator2.Workers;
import com.oneplus.calculator.R;

import config.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import app.fenteto.ExchangeRateData;
import app.util.WindowUtils;
import rateserver.RateServer;

/**
 * The currency converter's jobs, reached as a person reaches it: calculator, tools, exchange rate;
 * the stand-in rate server runs on a free loopback port (1 US dollar = 7.2435 yuan = 0.9215 euro).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExchangeRateScreenTest {
    /**
     * Restarted for every test on a new port. tearDown stops it, and one test stops it early to
     * run the screen without it.
     */
    private RateServer server;
    /**
     * Controllers in start order. The last one is the screen idle() draws and the one tests pause
     * and restart.
     */
    private final List<ActivityController<?>> started = new java.util.ArrayList<>();
    /**
     * Set by open(). touch(), text() and choose() all look up views in it, so open() must run
     * before them.
     */
    private ExchangeRateActivity rate;

    @Before
    public void setUp() throws Exception {
        // Gives each activity its own context, so views read their own activity's display.
        System.setProperty("robolectric.createActivityContexts", "true");
        // Port 0 lets the system choose a free port, read back through getPort().
        server = RateServer.start(0, Paths.get("stubs/server/rateserver/rates.txt"));
        // Points the app's server address at this server. tearDown clears it again so it never
        // outlives the server.
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        setNetwork(true);
        // The double-tap guard's last tap is static: no tap yet.
        WindowUtils.lastClickTime = -1;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
    }

    private void setNetwork(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A down network is an empty set of capabilities on the active network, not a missing
        // network.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (up) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Time passes with frames drawn, and the request and database threads finish their work. */
    private void idle() {
        // A 1x1 bitmap is enough, because drawing runs here for what it does to the views, not for
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 20 ms advance the main looper by 1.2 s, with worker tasks finished before
        // every frame.
        for (int frame = 0; frame < 60; frame++) {
            Workers.finish();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Only the newest screen is drawn, so started must not be empty when idle() runs.
            Activity top = (Activity) started.get(started.size() - 1).get();
            top.getWindow().getDecorView().draw(canvas);
        }
        // One more finish picks up worker tasks posted during the last frame.
        Workers.finish();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Added before idle() runs below, so the new screen is the one drawn.
        started.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /** The app from its start: calculator, its menu's tools screen, the exchange-rate tile. */
    private ExchangeRateActivity open() {
        Calculator calculator = start(Calculator.class, null);
        // If the statement dialog is up, its bottom button is tapped and time passes before the
        // menu is used.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.coui_statement_bottom_button).performClick();
            idle();
        }
        ((Toolbar) calculator.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.item_open_conversion, 0);
        idle();
        // Robolectric records started activities without launching them, so each intent the
        // previous screen sent is taken from its shadow and started here.
        FenteToActivity tools = start(FenteToActivity.class, shadowOf(calculator).getNextStartedActivity());
        // The tools screen's function_layout tile leads to the exchange-rate screen.
        tools.findViewById(R.id.function_layout).performClick();
        idle();
        rate = start(ExchangeRateActivity.class, shadowOf(tools).getNextStartedActivity());
        return rate;
    }

    /** Back out of the app: every screen finishes and goes. */
    private void leave() {
        // Newest first, in the order backing out would close them.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        // Cleared so the next open() starts from an empty list and idle() never draws a destroyed
        // screen.
        started.clear();
    }

    /** A finger on the middle of the view. */
    private void touch(int id) {
        View view = rate.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The location in the window plus half the size gives the view's centre, which the root
        // view will hit-test.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Sent to the root so the touch goes through hit testing and the views' own touch
        // handling, unlike performClick.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down at the same point reads as a tap, not a long press or a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void type(int... keys) {
        // Cleared first so the keys build the amount from empty. The keys go into whichever field
        // was tapped last.
        touch(R.id.convert_clear);
        for (int key : keys) {
            touch(key);
        }
    }

    private String text(int id) {
        return ((TextView) rate.findViewById(id)).getText().toString();
    }

    private void assertShown(String srcName, String src, String dstName, String dst) {
        // One string for all four values, so a failure shows the whole line, e.g. "US Dollar 100 =
        // Chinese Yuan 724.35".
        assertEquals(srcName + " " + src + " = " + dstName + " " + dst,
                text(R.id.currency_src_currency_name) + " " + text(R.id.currency_name_src_edit_text) + " = "
                        + text(R.id.currency_dst_currency_name) + " " + text(R.id.currency_name_dst_edit_text));
    }

    /** Taps a side's name and picks the currency from the sheet's list. */
    private void choose(int side, String code) {
        touch(side);
        // The sheet opens in a window of its own, so the list of root views is read from
        // WindowManagerGlobal by reflection.
        @SuppressWarnings("unchecked")
        List<View> windows = (List<View>) ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance"), "mViews");
        // The newest root view is the sheet just opened.
        ListView list = windows.get(windows.size() - 1).findViewById(R.id.currency_choose_list);
        // Items are matched by currency code, not by the name shown on screen.
        for (int i = 0; i < list.getCount(); i++) {
            if (((ExchangeRateData.ExchangeRateItem) list.getItemAtPosition(i)).getCurrencyName().equals(code)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    @Test
    public void firstVisitFetchesRatesAndShows100DollarsInYuan() {
        open();
        // On the first open the fetched rates give 100 × 7.2435 = 724.35.
        assertShown("US Dollar", "100", "Chinese Yuan", "724.35");
        // The update text must hold a run of four digits, and the text itself is the failure
        // message.
        assertTrue(text(R.id.rate_update_text_view), text(R.id.rate_update_text_view).matches(".*\\d{4}.*"));
    }

    @Test
    public void typingInEitherFieldConvertsIntoTheOther() {
        open();
        type(R.id.digit_2, R.id.digit_5);
        // 25 × 7.2435 = 181.0875.
        assertShown("US Dollar", "25", "Chinese Yuan", "181.0875");
        touch(R.id.currency_name_dst_edit_text);
        // Tapping the destination field moves input there: 7243.5 / 7.2435 = 1000, shown as 1,000
        // in the source field.
        type(R.id.digit_7, R.id.digit_2, R.id.digit_4, R.id.digit_3, R.id.dec_point, R.id.digit_5);
        assertShown("US Dollar", "1,000", "Chinese Yuan", "7,243.5");
    }

    @Test
    public void anotherCurrencyChosenInTheSheetReconverts() {
        open();
        choose(R.id.currency_name_dst_linear_layout, "EUR");
        // With EUR as destination, 100 × 0.9215 = 92.15.
        assertShown("US Dollar", "100", "Euro", "92.15");
        choose(R.id.currency_name_src_linear_layout, "CNY");
        // With CNY as source, the amount goes through the dollar: 100 / 7.2435 × 0.9215 ≈ 12.7218,
        // rounded to four decimals.
        assertShown("Chinese Yuan", "100", "Euro", "12.7218");
    }

    @Test
    public void swapExchangesTheCurrenciesAndConvertsTheAmountBack() {
        open();
        touch(R.id.convert_button);
        // Swapping keeps 100 but now in yuan, so the dollar side shows 100 / 7.2435 ≈ 13.8055.
        assertShown("Chinese Yuan", "100", "US Dollar", "13.8055");
    }

    @Test
    public void longPressCopiesTheAmount() {
        open();
        rate.findViewById(R.id.currency_name_dst_edit_text).performLongClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) rate.getSystemService(Context.CLIPBOARD_SERVICE);
        // The long-pressed field's amount is copied as shown, and a toast confirms it.
        assertEquals("724.35", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(rate.getString(R.string.result_had_been_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheServerDownStoredRatesConvertAndTheOfflineTipShows() {
        open();
        // The first open stores the fetched rates. After leaving and stopping the server, the
        // second open must use them.
        leave();
        server.stop();
        open();
        type(R.id.digit_2);
        // The stored rates give 2 × 7.2435 = 14.487.
        assertShown("US Dollar", "2", "Chinese Yuan", "14.487");
        assertEquals(rate.getString(R.string.server_data_off_line), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkStoredRatesConvertTheTipShowsAndTheScreenComesBackWithIt() {
        open();
        setNetwork(false);
        // The screen is told directly of the change, with the extra marking that connectivity is
        // lost.
        rate.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        choose(R.id.currency_name_dst_linear_layout, "EUR");
        assertShown("US Dollar", "100", "Euro", "92.15");
        // The update line shows the no-network message in place of an update time.
        assertEquals(rate.getString(R.string.no_network_connect), text(R.id.rate_update_text_view));
        // Home and back: the screen offers the network settings in the converter's place.
        ActivityController<?> controller = started.get(started.size() - 1);
        // Pause, stop, restart and resume play leaving to the home screen and coming back.
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
        // Coming back without a network shows the network tip layout.
        assertEquals(View.VISIBLE, rate.findViewById(R.id.network_not_connect_tip_layout).getVisibility());
        setNetwork(true);
        rate.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Once the network returns and the broadcast arrives, the tip goes and the converter
        // content shows again.
        assertEquals(View.GONE, rate.findViewById(R.id.network_not_connect_tip_layout).getVisibility());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.content_rl).getVisibility());
    }

    @Test
    public void thePairIsKeptForTheNextVisitAndTheAmountWhileTheScreenLives() {
        open();
        choose(R.id.currency_name_dst_linear_layout, "EUR");
        // type() clears first, so the amount is exactly 40.
        type(R.id.digit_4, R.id.digit_0);
        ActivityController<?> controller = started.get(started.size() - 1);
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
        // Within one activity both the pair and the amount survive stop and restart: 40 × 0.9215 =
        // 36.86.
        assertShown("US Dollar", "40", "Euro", "36.86");
        leave();
        open();
        // In a new activity the pair is still USD to EUR, but the amount is back to 100.
        assertShown("US Dollar", "100", "Euro", "92.15");
    }
}
