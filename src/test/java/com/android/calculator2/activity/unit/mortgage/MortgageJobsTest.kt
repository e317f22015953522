/*
 * Robolectric tests drive the mortgage calculator the way a user reaches it: the calculator's
 * toolbar opens the tools grid, its second tile opens the mortgage activity, and a local HTTP rate
 * server on a free port supplies the rates. Each test starts with stored loan data cleared and the
 * device online. tearDown stops the server and drops the system property that points the
 * repository at it. The helpers build each started activity from the intent its predecessor
 * recorded, type into or pick from the preference pages, and read back rate labels, toasts and
 * payment texts. The main looper runs after every action.
 */
package com.android.calculator2.activity.unit.mortgage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import app.helper.RangeValidator
import app.loan.settings.LoanInputController
import app.loan.settings.MortgageConvertProvidentFundFragment
import app.loan.settings.MortgageFragment
import app.loan.settings.MortgageInterestFragment
import app.loan.settings.MortgageRepaymentFragment
import app.loan.settings.MortgageSettingsFragment
import com.android.calculator2.Calculator
import com.android.calculator2.activity.FenteToActivity
import com.android.calculator2.receiver.mortgage.ClearDataReceiver
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.tablayout.COUITabLayout
import com.oneplus.calculator.R
import com.sun.net.httpserver.HttpServer
import loan.MortgageConvertBusinessFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import mortgageserver.MortgageRateServer
import viewmodel.MortgageRepository
import java.time.Duration

/** The mortgage calculator's jobs in a Chinese locale, from the app's start, with the rate server's stand-in up. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w411dp-h891dp-xxhdpi")
class MortgageJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp and stopped in tearDown; offlineTheCachedRatesAreUsed also stops it
     * mid-test to cut off the rates.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        // Activities get contexts of their own display, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true")
        // Clears stored loan data first, so a test such as
        // offlineWithoutCachedRatesTheNoNetworkMessageShows sees no rates cached by an earlier
        // one.
        RangeValidator.clearData(context)
        // Port 0 lets the system choose a free port, which the next line reads back from the
        // server's address.
        server = MortgageRateServer.start(0, MortgageRateServer.DEFAULT_RATES)
        // Must be set before open() creates the mortgage activity that fetches the rates, or the
        // repository has no local address to call.
        System.setProperty(MortgageRepository.SERVER_PROPERTY, "http://127.0.0.1:" + server!!.address.port)
        setOnline(true)
    }

    @After
    fun tearDown() {
        // The ?. covers a setUp that failed before the server was assigned; a zero delay stops it
        // at once.
        server?.stop(0)
        System.clearProperty(MortgageRepository.SERVER_PROPERTY)
    }

    /**
     * Offline means no active network info at all; online means the active network carries
     * validated Wi-Fi capabilities.
     */
    private fun setOnline(online: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        if (!online) {
            shadowOf(manager).setActiveNetworkInfo(null)
            return
        }
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** Lets the screen run its posted work and draw a few frames. */
    private fun settle() {
        // Advances the main looper's clock by 100 ms and runs every task posted or delayed within
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Opens the mortgage calculator from the app's start through the tools screen, and waits for
     *  the rates, which come on a thread of their own. */
    private fun open(): MortgageConvertActivity {
        // Starts at the calculator's main activity, as a user opening the app would, and not at
        // the mortgage screen.
        val calculator = Robolectric.buildActivity(Calculator::class.java).setup().get()
        settle()
        // Robolectric only records the activity this starts, so the next line builds the tools
        // screen from that recorded intent.
        calculator.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.item_open_conversion, 0)
        val tools = Robolectric.buildActivity(FenteToActivity::class.java, shadowOf(calculator).nextStartedActivity).setup().get()
        settle()
        // In Chinese the mortgage tile follows the exchange-rate one.
        tools.findViewById<GridView>(R.id.choose_function_common_grid_view)!!.getChildAt(1).performClick()
        val intent = shadowOf(tools).nextStartedActivity
        // Fails early, with both class names, if the tile at index 1 opened some other screen.
        assertEquals(MortgageConvertActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(MortgageConvertActivity::class.java, intent).setup().get()
        // Polls up to 50 times, each time 100 ms of looper time plus 20 ms of real sleep for the
        // fetching thread. Once currentLoanData is non-null, one more settle lets the pages show
        // the rates.
        repeat(50) {
            settle()
            if (RangeValidator.currentLoanData() != null) return activity.also { settle() }
            Thread.sleep(20)
        }
        // After about a second of real waiting it returns without rates; the offline tests depend
        // on still getting the activity back.
        return activity
    }

    private fun showTab(activity: Activity, index: Int) {
        activity.findViewById<COUITabLayout>(R.id.tab_layout)!!.getTabAt(index)!!.select()
        settle()
    }

    /**
     * Takes the first attached fragment of type T; first() throws NoSuchElementException if that
     * page has none yet.
     */
    private inline fun <reified T : LoanInputController> page(activity: MortgageConvertActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().first()

    private fun type(page: LoanInputController, key: String, text: String) {
        // Setting the text fires the field's own watchers, which is how the limit checks and
        // toasts are reached.
        page.findPreference<COUIInputPreference>(key)!!.editText.setText(text)
        settle()
    }

    /** Clicks a menu row and picks the item [itemId] of the menu it shows. */
    private fun pick(preference: Preference, itemId: Int) {
        // The click shows a popup menu. Robolectric keeps the latest one, and its listener is then
        // called with the chosen item in place of a real tap.
        preference.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(itemId))
        settle()
    }

    private fun rateText(page: LoanInputController, key: String) =
        page.findPreference<MortgageMenuPreference>(key)!!.assignmentText

    /** Clicks calculate and opens the results it starts. */
    private fun calculate(activity: MortgageConvertActivity): MortgageChecklistActivity {
        // coui_btn is the calculate button; its click only records the results intent, which is
        // checked and then built into a running activity.
        activity.findViewById<View>(R.id.coui_btn)!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MortgageChecklistActivity::class.java.name, intent.component!!.className)
        val results = Robolectric.buildActivity(MortgageChecklistActivity::class.java, intent).setup().get()
        settle()
        return results
    }

    private inline fun <reified T : MortgageFragment> payment(results: MortgageChecklistActivity): String =
        results.supportFragmentManager.fragments.filterIsInstance<T>().first()
            .requireView().findViewById<TextView>(R.id.mortgage_payment)!!.text.toString()

    /**
     * Walks the view tree depth first and collects each TextView's text, so a message can be found
     * anywhere on screen without its id.
     */
    private fun shownTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun ratesLoadIntoThePages() {
        val activity = open()
        assertEquals("LPR 3.6%", rateText(page<MortgageConvertBusinessFragment>(activity), "menu_business_interest_rate"))
        assertEquals("基准利率 3.1%", rateText(page<MortgageConvertProvidentFundFragment>(activity), "menu_loan_interest_rate"))
    }

    @Test
    fun aCommercialLoanShowsBothRepaymentMethods() {
        val activity = open()
        val business = page<MortgageConvertBusinessFragment>(activity)
        // The amount is in units of ten thousand, so 100 is a 1,000,000 loan.
        type(business, "input_business_total", "100")
        // The benchmark rate, at its base: 4.9 % for 30 years.
        pick(business.findPreference("menu_business_interest_rate")!!, MortgageMenuPreference.TYPE_ID + 1)
        assertEquals("基准利率 4.9%", rateText(business, "menu_business_interest_rate"))
        val results = calculate(activity)
        // Equal installments: with r = 0.049 / 12 over 360 months, 1,000,000 × r(1+r)^360 /
        // ((1+r)^360 − 1) = 5,307.27.
        assertEquals("5,307.27", payment<MortgageRepaymentFragment>(results))
        // Tab 1 holds equal principal. Its first month is 1,000,000 / 360 = 2,777.78 of principal
        // plus 1,000,000 × 0.049 / 12 = 4,083.33 of interest, 6,861.11 in all.
        showTab(results, 1)
        assertEquals("6,861.11", payment<MortgageInterestFragment>(results))
    }

    @Test
    fun theProvidentFundPageEnforcesItsLimits() {
        val activity = open()
        showTab(activity, 1)
        val fund = page<MortgageConvertProvidentFundFragment>(activity)
        // 300 is over this page's cap of 200, so a toast explains the limit and the field is cut
        // back to 200.
        type(fund, "input_total_loans", "300")
        assertEquals(context.getString(R.string.loans_shall_not_exceed_2_million), ShadowToast.getTextOfLatestToast())
        assertEquals("200", fund.findPreference<COUIInputPreference>("input_total_loans")!!.editText.text.toString())
        // By house price, the loan ratio is at most 10 tenths; beyond it the ratio falls back to 7.
        pick(fund.findPreference("menu_calculation_provident_method")!!, 1)
        // Unlike the loan total, an over-limit ratio is not cut to its maximum of 10; it is
        // replaced by 7.
        type(fund, "editText_loan_ratio", "11")
        assertEquals(context.getString(R.string.number_greater_than_0_and_than_equal_10), ShadowToast.getTextOfLatestToast())
        assertEquals("7", fund.findPreference<COUIInputPreference>("editText_loan_ratio")!!.editText.text.toString())
    }

    @Test
    fun theCombinedPageAddsBothLoans() {
        val activity = open()
        showTab(activity, 2)
        val combined = page<MortgageSettingsFragment>(activity)
        // A total of 100 with 50 from the fund leaves 50 for the commercial part, which the page
        // fills in as a summary.
        type(combined, "input_portfolio_total", "100")
        type(combined, "input_portfolio_fund_amount", "50")
        assertEquals("50 万", combined.findPreference<Preference>("portfolio_business_amount")!!.summary)
        pick(combined.findPreference("menu_portfolio_business_rate")!!, MortgageMenuPreference.TYPE_ID + 1)
        // 500,000 at 4.9 % and 500,000 at the fund's 3.1 %, both over 30 years.
        assertEquals("4,788.72", payment<MortgageRepaymentFragment>(calculate(activity)))
    }

    @Test
    fun offlineTheCachedRatesAreUsed() {
        // The first open is online, so it fetches and caches the rates; finishing it leaves only
        // the cache behind.
        open().finish()
        // With the server stopped and the network off, the second open can take the 3.1 % fund
        // rate only from the cache.
        server!!.stop(0)
        setOnline(false)
        val activity = open()
        assertEquals("基准利率 3.1%", rateText(page<MortgageConvertProvidentFundFragment>(activity), "menu_loan_interest_rate"))
    }

    @Test
    fun offlineWithoutCachedRatesTheNoNetworkMessageShows() {
        // Going offline before the first open leaves no rates at all. open() gives up after its
        // polling, and the screen shows the no-network text.
        setOnline(false)
        val activity = open()
        assertTrue(shownTexts(activity.window.decorView).contains(context.getString(R.string.no_network_connect)))
    }

    @Test
    fun theClearDataBroadcastEmptiesTheCache() {
        open().finish()
        // Sent after an open has cached rates; settle lets the broadcast reach ClearDataReceiver.
        context.sendBroadcast(Intent(context, ClearDataReceiver::class.java))
        settle()
        assertNull(RangeValidator.getCachedLoanData(context))
    }
}
