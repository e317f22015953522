/*
 * Hosts a mortgage calculator with three loan-input pages (business, provident fund, combined) in
 * a tabbed pager. It fetches loan rate data when online or restores a cached copy, then pushes it
 * to the pages. When the user taps calculate, it collects the current page's submission, logs
 * statistics events and opens MortgageChecklistActivity if the data is valid. setupContent must
 * run first: it inflates the layout, creates the ConvertSession view model and builds the pager
 * before any observer fires. Touches flow through dispatchTouchEvent into a shared TouchHandler
 * instance, and the activity forwards listener registration to it as TouchHandler.Host.
 */
package com.android.calculator2.activity.unit.mortgage

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.calculator2.activity.BaseActivity
import com.android.calculator2.activity.FenteToActivity
import com.android.calculator2.data.mortgage.model.network.HouseLoanData
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.seekbar.COUISeekBar
import com.garberex.appcompat.snackbar.COUISnackBar
import com.garberex.appcompat.tablayout.COUITab
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.tablayout.COUITabLayoutMediator
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.garberex.appcompat.viewpager.adapter.COUIFragmentStateAdapter
import com.google.android.material.appbar.AppBarLayout
import com.oneplus.calculator.R
import ui.EdgeToEdgeUtils
import app.helper.FormatUtils
import helper.KeyboardUtils
import app.helper.RangeValidator
import app.loan.settings.LoanInputController
import loan.MortgageConvertBusinessFragment
import app.loan.settings.MortgageConvertProvidentFundFragment
import app.loan.settings.MortgageSettingsFragment
import app.loan.settings.ResultType
import app.model.BusinessLoanInfo
import app.model.CommercialLoanInfo
import app.model.InterestRateType
import app.model.LoanAmountType
import app.model.ProvidentFundLoanState
import touch.TouchHandler
import touch.TouchUtils
import app.util.LogUtils as AppLog
import app.util.DensityUtils
import app.util.DisplayCutoutHelper
import app.util.FeatureFlags
import app.util.FeatureFlags2
import app.util.LayoutUtils
import app.util.NetworkUtils
import app.util.SettingUtils
import app.util.StatisticsUtils
import app.util.WindowUtils
import viewmodel.ConvertSession
import viewmodel.ConvertSessionFactory
import viewmodel.MortgageRepository
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID

class MortgageConvertActivity : BaseActivity(), TouchHandler.Host {
    /**
     * Filled from the mortgage_convert_type_item array in initViews; configureTab reads it by
     * position, so it must be set before the tab mediator attaches.
     */
    private var tabTitles: Array<String>? = null
    /**
     * Changed only by onPageSelected. onCalculateClicked uses it to pick the page to read and
     * sends it as the "loanType" extra.
     */
    private var currentPosition = 0
    private var tabLayout: COUITabLayout? = null
    private var tabLayoutMediator: COUITabLayoutMediator? = null
    private var viewPager: COUIViewPager2? = null
    private var rootView: View? = null
    private var parentView: ConstraintLayout? = null
    private var toolbar: COUIToolbar? = null
    private var appBarLayout: AppBarLayout? = null
    private var calculateButton: COUIButton? = null
    private var logoLayout: ConstraintLayout? = null
    private var zoomMenuItem: MenuItem? = null
    private var seekBarLayout: LinearLayout? = null
    private var rateContent: LinearLayout? = null
    private var rateUpdateTextView: TextView? = null
    private var snackBar: COUISnackBar? = null
    private var seekBar: COUISeekBar? = null
    private var tabView: View? = null
    /**
     * The three page fields are built in setupViewPager, handed out by createFragment, replaced by
     * refreshFragmentReferences with the adapter's current instances, and set to null in
     * onDestroy.
     */
    private var businessFragment: MortgageConvertBusinessFragment? = null
    private var portfolioFragment: MortgageSettingsFragment? = null
    private var providentFragment: MortgageConvertProvidentFundFragment? = null
    private var pagerAdapter: COUIFragmentStateAdapter? = null
    /**
     * Last insets that led to a padding change, kept so that identical insets do not re-pad the
     * view.
     */
    private var lastInsets: WindowInsetsCompat? = null
    private var viewModel: ConvertSession? = null
    private var touchHandler: TouchHandler? = null
    /**
     * Set on every insets pass from IME visibility and read through isImeVisible.
     */
    private var imeVisible: Boolean = false

    /**
     * Each onBindViewHolder call appends its holder here; onDestroy passes every entry to
     * onViewRecycled and then clears the list.
     */
    private val fragmentHolders = ArrayList<COUIFragmentStateAdapter.FragmentViewHolder>()
    /**
     * Posted 2000 ms after the zoom menu opens the seek bar, and removed again when the user
     * starts dragging it.
     */
    val hideSeekBarRunnable = Runnable { hideZoomBar() }

    /**
     * Records IME visibility and passes the IME bottom inset and the system-bar insets to
     * touchHandler on every pass. It returns the insets unchanged, so child views still receive
     * them.
     */
    private fun applyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val f = insets.getInsets(WindowInsetsCompat.Type.ime())
        val dics = f.bottom
        val m = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        touchHandler?.onInsetsChanged(imeVisible, m, dics)
        // Only on Android 15 and later, and only when the insets differ from the last applied
        // ones, the view is padded by the system bars on the left, right and bottom; top padding
        // stays 0.
        if (DisplayCutoutHelper.isAndroid15Plus() && lastInsets != insets) {
            lastInsets = insets
            view.setPadding(m.left, 0, m.right, m.bottom)
        }
        return insets
    }

    /**
     * Called by loadFragments on the business page before the general rate/view refresh runs.
     */
    private fun runSafeFragmentAction(fragment: MortgageConvertBusinessFragment) {
        fragment.applyLoanData()
    }

    /**
     * Looks up the page at index through the adapter and runs action only if that page is a
     * LoanInputController that is added and not detached. Otherwise a pending-refresh flag is set
     * in the view model: business for index 0, portfolio for index 2, and nothing for index 1.
     * targetType is not consulted, so the choice is made by index alone.
     */
    private fun runOnFragment(
        index: Int,
        targetType: Class<*>,
        action: (LoanInputController) -> Unit
    ) {
        val fragment = pagerAdapter?.getFragmentWithPosition(index) as? LoanInputController
        if (fragment != null && fragment.isAdded && !fragment.isDetached) {
            action.invoke(fragment)
        } else {
            when (index) {
                0 -> viewModel?.setBusinessRefreshPending(true)
                2 -> viewModel?.setPortfolioRefreshPending(true)
            }
        }
    }

    /**
     * Top padding is the status-bar height plus tab_padding_top. When the window layout type is 7,
     * the dimension is taken back off. Example: an 80 px status bar and a 24 px dimension give 104
     * px, or 80 px for type 7.
     */
    private fun updateTabPadding() {
        var padding = WindowUtils.getStatusBarHeight(this) +
                resources.getDimensionPixelOffset(R.dimen.tab_padding_top)
        if (WindowUtils.getWindowLayoutType(this) == 7) {
            padding -= resources.getDimensionPixelOffset(R.dimen.tab_padding_top)
        }
        tabView?.setVisibility(View.VISIBLE)
        tabView?.setPadding(0, padding, 0, 0)
    }

    private fun onCalculateClicked(view: View?) {
        // Syncs the page fields with the adapter first, so the data below is read from the
        // instances the pager is showing.
        refreshFragmentReferences()
        val intent = Intent(this, MortgageChecklistActivity::class.java)
        intent.putExtra("loanType", currentPosition)
        AppLog.debug("MortgageConvertActivity_mBtn", "mCurrentPosition:$currentPosition")

        // Stays false unless the page's data exists and isValid() returns true; a null submission
        // never starts the checklist.
        var shouldStartActivity = false
        when (currentPosition) {
            0 -> {
                AppLog.debug("MortgageConvertActivity", "点击 fragment1（A1）:${System.identityHashCode(businessFragment)}")
                val fragmentBusiness = businessFragment
                val loggedData = fragmentBusiness?.getSubmitData()
                AppLog.debug("MortgageConvertActivity_mBtn", "fragmentBusiness:$fragmentBusiness  submitData：$loggedData")
                val data = businessFragment?.getSubmitData()
                intent.putExtra("submitData", data)
                shouldStartActivity = data?.isValid() == true
                AppLog.debug("MortgageConvertActivity", "埋点数据 商业贷款")
                StatisticsUtils.logMortgage(this, "mortgage_business_clicks")
                // One UUID is appended to every parameter of this click's statistics event, which
                // ties the values together.
                val executeId = UUID.randomUUID()
                reportBusinessCalculation(data, executeId)
            }
            1 -> {
                val state = providentFragment?.getLoanModel()
                intent.putExtra("submitData", state)
                shouldStartActivity = state?.isValid() == true
                AppLog.debug("MortgageConvertActivity", " 埋点数据 公积金贷款 ")
                StatisticsUtils.logMortgage(this, "mortgage_provident_clicks")
                val executeId = UUID.randomUUID()
                reportProvidentCalculation(state, executeId)
            }
            else -> {
                val fragmentPortfolio = portfolioFragment
                val loggedData = fragmentPortfolio?.getCombinedSubmitData()
                AppLog.debug("MortgageConvertActivity_mBtn", "fragmentPortfolio:$fragmentPortfolio  submitData：$loggedData")
                val submitData = portfolioFragment?.getCombinedSubmitData()
                intent.putExtra("submitData", submitData)
                shouldStartActivity = submitData?.isValid() == true
                AppLog.debug("MortgageConvertActivity", " 埋点数据 组合贷款")
                StatisticsUtils.logMortgage(this, "mortgage_combined_clicks")
                val executeId = UUID.randomUUID()
                // The combined loan is reported as two events with the same UUID: "3" for the
                // business part and "4" for the fund part.
                reportCombinedCalculation(submitData, "3", executeId)
                reportCombinedCalculation(submitData, "4", executeId)
            }
        }

        // Statistics above are logged on every click, valid or not; only the navigation depends on
        // validity.
        if (shouldStartActivity) {
            startActivity(intent)
        }
    }

    /**
     * The initial progress comes from the saved setting. Each change stores the new progress and
     * applies the derived scale through setAlphaWithBar.
     */
    private fun setupSeekBar() {
        seekBar?.progress = SettingUtils.getZoomTransparencySize(this)
        seekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                val scale = SettingUtils.getZoomScale(progress)
                SettingUtils.setZoomTransparencySize(this@MortgageConvertActivity, progress)
                setAlphaWithBar(scale, this@MortgageConvertActivity.seekBar)
            }

            override fun onStartTrackingTouch(seekBar: COUISeekBar) {
                // Cancels the pending auto-hide, so the bar stays open while the user drags it.
                seekBarLayout?.removeCallbacks(hideSeekBarRunnable)
            }

            override fun onStopTrackingTouch(seekBar: COUISeekBar) {
                // Once dragging ends, the bar is closed at once and the toolbar comes back.
                seekBarLayout?.visibility = View.GONE
                toolbar?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * The observation is bound to this activity's lifecycle, and each emitted value goes through
     * onLoanDataLoaded.
     */
    private fun observeLoanData() {
        viewModel?.getLoanData()?.let { data ->
            data.observe(this) { loanData -> this.onLoanDataLoaded(loanData) }
        }
    }

    /**
     * The result is stored first, then pushed into the pages.
     */
    private fun onLoanDataLoaded(loanData: HouseLoanData?) {
        showLoanResult(loanData)
        loadFragments()
    }

    /**
     * Runs from onCreateOptionsMenu, after zoomMenuItem has been found; before that, the click
     * listener has no item to attach to.
     */
    private fun setupMenu() {
        showDefaultToolbar()
        setupSeekBar()
        zoomMenuItem?.setOnMenuItemClickListener { item ->
            onZoomMenuClick(item)
        }
    }

    /**
     * Swaps the toolbar for the transparency seek bar and schedules hideSeekBarRunnable 2000 ms
     * later. Returning false leaves the click unconsumed here.
     */
    private fun onZoomMenuClick(it: MenuItem): Boolean {
        toolbar?.visibility = View.GONE
        seekBarLayout?.visibility = View.VISIBLE
        seekBar?.isEnabled = true
        seekBar?.visibility = View.VISIBLE
        seekBarLayout?.postDelayed(hideSeekBarRunnable, 2000)
        return false
    }

    /**
     * Order matters here. rateContent must exist before setupRateView inflates into it. tabTitles
     * must be set before setupViewPager attaches the mediator. observeLoanData runs last, so the
     * adapter exists when data arrives.
     */
    private fun initViews() {
        tabView = findViewById(R.id.tabView)
        appBarLayout = findViewById(R.id.abl)
        toolbar = findViewById(R.id.toolbar)
        tabLayout = findViewById(R.id.tab_layout)
        seekBarLayout = findViewById(R.id.ll_seek_bar_default)
        seekBar = findViewById(R.id.seek_bar_default)
        viewPager = findViewById(R.id.viewpager)
        calculateButton = findViewById(R.id.coui_btn)
        // Stays disabled until the page of the selected tab enables it through
        // updateConfirmButton.
        calculateButton?.isEnabled = false
        logoLayout = findViewById(R.id.cl_logo)
        rateContent = findViewById(R.id.rate_content)
        setupRateView()
        tabLayout?.setTabMode(1)
        tabTitles = resources.getStringArray(R.array.mortgage_convert_type_item)
        toolbar?.setTitle(getString(R.string.mortgage_calculator))
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateTabPadding()
        setupViewPager()
        setupViewPagerCallbacks()
        observeLoanData()
    }

    /**
     * Builds the three pages up front, so createFragment returns these same instances and the
     * activity can call them directly.
     */
    private fun setupViewPager() {
        businessFragment = MortgageConvertBusinessFragment()
        providentFragment = MortgageConvertProvidentFundFragment()
        portfolioFragment = MortgageSettingsFragment()
        val fragmentBusiness: MortgageConvertBusinessFragment? = this.businessFragment
        val fragmentProvidentFund: MortgageConvertProvidentFundFragment? = this.providentFragment
        AppLog.debug(
            "MortgageConvertActivity_initViewpager",
            "fragmentBusiness:$fragmentBusiness  fragmentProvidentFund:$fragmentProvidentFund"
        )
        pagerAdapter = object : COUIFragmentStateAdapter(this) {
            // One id per title, taken from System.nanoTime() plus the index. For example, three
            // titles and a time T give T, T+1 and T+2. Each adapter instance therefore has its own
            // set, and containsItem does not recognise ids from an earlier instance.
            private val ids: List<Long> = run {
                val n = resources.getStringArray(R.array.mortgage_convert_type_item).size
                (0..<n).map { System.nanoTime() + it }
            }

            override fun containsItem(itemId: Long): Boolean {
                return ids.contains(itemId)
            }

            // Position 0 is business, 1 is provident fund and anything else is combined. A new
            // page is built only when the matching field is null.
            override fun createFragment(index: Int): Fragment {
                AppLog.debug("MortgageConvertActivity", "fragment1 createFragment")
                var fragment: Fragment?
                when (index) {
                    0 -> {
                        fragment = businessFragment
                        if (fragment == null) {
                            fragment = MortgageConvertBusinessFragment()
                        }
                    }

                    1 -> {
                        fragment = providentFragment
                        if (fragment == null) {
                            fragment = MortgageConvertProvidentFundFragment()
                        }
                    }

                    else -> {
                        fragment = portfolioFragment
                        if (fragment == null) {
                            fragment = MortgageSettingsFragment()
                        }
                    }
                }
                return fragment
            }

            // Equals the number of titles; loadFragments and refreshFragmentReferences act only
            // when this is 3.
            override fun getItemCount(): Int {
                return ids.size
            }

            override fun getItemId(position: Int): Long {
                return ids[position]
            }

            override fun onBindViewHolder(
                holder: COUIFragmentStateAdapter.FragmentViewHolder,
                position: Int,
                payloads: MutableList<Any>
            ) {
                // Records the holder for onDestroy before normal binding proceeds.
                fragmentHolders.add(holder)
                super.onBindViewHolder(holder, position, payloads)
            }
        }
        pagerAdapter?.registerAdapterDataObserver(TabPagerAdapterObserver())
        viewPager?.let { viewPager ->
            viewPager.getChildAt(0).isNestedScrollingEnabled = false
            // Keeps one page on each side alive, so from the middle page both other pages stay
            // created.
            viewPager.setOffscreenPageLimit(1)
            viewPager.setAdapter(pagerAdapter)
        }
        tabLayoutMediator = tabLayout?.let { tabLayout ->
            viewPager?.let { viewPager ->
                COUITabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    configureTab(
                        tab,
                        position
                    )
                }
            }
        }
        tabLayoutMediator?.attach()
        // Tells the newly selected page it is active. A position other than 0 or 1, including a
        // null tab, notifies the combined page.
        tabLayout?.addOnTabSelectedListener(object : COUITabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: COUITab?) {
                when (tab?.getPosition()) {
                    0 -> businessFragment?.notifyActivity()
                    1 -> providentFragment?.notifyActivity()
                    else -> portfolioFragment?.notifyActivity()
                }
            }

            override fun onTabUnselected(tab: COUITab?) {
            }

            override fun onTabReselected(tab: COUITab?) {
            }
        })
    }

    private fun configureTab(tab: COUITab, position: Int) {
        // Titles by position; if tabTitles is null, the tab is left without text.
        this.tabTitles?.let { tab.setText(it[position]) }
    }

    /**
     * Acts only while the bar is visible, so a late run after the user already closed it changes
     * nothing.
     */
    private fun hideZoomBar() {
        if (seekBarLayout != null && seekBarLayout?.visibility != View.GONE) {
            seekBarLayout?.visibility = View.GONE
            toolbar?.visibility = View.VISIBLE
        }
    }

    /**
     * Registered on the adapter but overrides nothing, so it reacts to no data change.
     */
    class TabPagerAdapterObserver : RecyclerView.AdapterDataObserver()

    /**
     * Builds the provident-fund statistics map, where every value is "<code>,<uuid>". type is 2.
     * caculator_type is 1 for TOTAL_LOAN_AMOUNT and 2 otherwise, including a null state.
     * mort_years is the loan years, or "null" when the state is null.
     */
    fun reportProvidentCalculation(
        providentFundLoanState: ProvidentFundLoanState?,
        uuid: UUID
    ) {
        val paras = HashMap<String, String>()
        paras["type"] = "2,$uuid"
        if (providentFundLoanState?.amountType() == LoanAmountType.TOTAL_LOAN_AMOUNT) {
            paras["caculator_type"] = "1,$uuid"
        } else {
            paras["caculator_type"] = "2,$uuid"
        }
        paras["mort_years"] = providentFundLoanState?.loanYears().toString() + "," + uuid
        /*
        当 discount() 为 null 时，rate() 等于公积金基准利率则为基准利率；
        当 discount() 不为 null 时，rate() / discount() 等于公积金基准利率也为基准利率；
        其余情况为用户自定义利率
        */
        var baseValue = "4"
        var totalRate: Double? = null
        /**
         * Without a discount, the rate itself is compared to the base rate with == on nullable
         * Doubles; two nulls also count as a match.
         */
        if (providentFundLoanState?.discount() == null) {
            totalRate = providentFundLoanState?.rate()
            val baseRate5 = providentFragment?.getBaseRate(
                true,
                providentFundLoanState?.loanYears()
            )
            if (totalRate == baseRate5) {
                baseValue = "3"
            }
        }
        /**
         * With a discount, the rate is divided by it first. Example: a rate of 6.5 with a discount
         * of 2 gives 3.25, which matches a base rate of 3.25.
         */
        if (providentFundLoanState?.discount() != null) {
            totalRate = providentFundLoanState.rate()
            val baseRate5 = providentFragment?.getBaseRate(
                true,
                providentFundLoanState.loanYears()
            )
            // A null rate leaves the quotient null, and it is then compared as null.
            val discount = if (totalRate != null) {
                totalRate / providentFundLoanState.discount()!!.toDouble()
            } else null
            if (discount == baseRate5) {
                baseValue = "3"
            }
        }
        paras["base_rate"] = baseValue + "," + uuid
        paras["cnt"] = "1,$uuid"
        AppLog.debug("onStartCalculator", "paras: $paras")
        StatisticsUtils.logMortgageMap(this, paras)
    }

    /**
     * A null view is ignored, so no listener is installed.
     */
    fun setupInsetsListener(view: View?) {
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat -> applyWindowInsets(v, insets) }
        }
    }

    /**
     * Serialises the data with Gson and stores it through RangeValidator. Null is ignored, so the
     * copy stored earlier stays in place.
     */
    fun showLoanResult(result: HouseLoanData?) {
        if (result != null) {
            val serialized = com.google.gson.Gson().toJson(result)
            RangeValidator.saveLoanData(this, serialized)
        }
    }

    /**
     * Each page reports with its own ResultType, and only the page of the selected tab may change
     * the button. Example: tab 1 selected and BUSINESS reporting is ignored. A position outside
     * 0..2, including null, falls through and applies the value.
     */
    fun updateConfirmButton(
        enabled: Boolean,
        fragmentType: ResultType
    ) {
        val position = tabLayout?.getSelectedTabPosition()
        when (position) {
            0 -> if (fragmentType != ResultType.BUSINESS) {
                return
            }

            1 -> if (fragmentType != ResultType.FUND) {
                return
            }

            2 -> if (fragmentType != ResultType.PORTFOLIO) {
                return
            }
        }
        calculateButton?.isEnabled = enabled
    }

    /**
     * Uses the platform window insets controller; if that controller is null, nothing happens.
     */
    fun setSystemBarsVisible(visible: Boolean) {
        val controller = window.insetsController
        if (visible) {
            controller?.show(WindowInsets.Type.systemBars())
        } else {
            controller?.hide(WindowInsets.Type.systemBars())
        }
    }

    /**
     * Called from dispatchTouchEvent while an EditText holds focus. The first argument is passed
     * unchanged to handleTouch.
     */
    fun handleOutsideTouch(
        actionDown: Boolean,
        ev: MotionEvent,
        activeView: EditText
    ) {
        // 点击处于 tab 栏的事件
        if (TouchUtils.isTouchInViews(arrayOf<View?>(tabLayout), ev)) {
            // A selected position of -1 is treated as tab 0.
            val position = tabLayout?.selectedTabPosition
            AppLog.debug("当前position", ":$position")
            val validPos = position?.takeIf { it != -1 } ?: 0
            val tab = tabLayout?.getTabAt(validPos)
            tab?.view?.let { tabView ->
                // 点击除了当前选中的 tab 区域的其他位置
                if (!TouchUtils.isTouchInViews(arrayOf<View?>(tabView), ev)) {
                    AppLog.debug("MortgageConvertActivity", "点击tab其他项:${touchHandler == null}")
                    // A touch on another tab closes the touch handler's view, hides the keyboard,
                    // clears focus and rewrites the field with FormatUtils.formatInput. It then
                    // returns without calling handleTouch.
                    touchHandler?.dismiss()
                    KeyboardUtils.hide(this@MortgageConvertActivity)
                    activeView.clearFocus()
                    activeView.setText(FormatUtils.formatInput(activeView.text.toString()))
                    return
                }
            }
        } else {
            // 检查是否点击了 toolbar 中的返回按钮
            toolbar?.let {
                // Any ImageButton child of the toolbar that the touch lands on counts as the back
                // button, and focus is left as it is.
                for (index in 0 until it.childCount) {
                    val child = it.getChildAt(index)
                    if (child is ImageButton && TouchUtils.isTouchInViews(arrayOf(child), ev)) {
                        AppLog.debug("MortgageConvertActivity", "点击返回，不手动失去焦点")
                        return
                    }
                }
            }
        }
        // 默认情况下，提交触摸事件给 touchHandler 处理
        try {
            // Every other touch goes to touchHandler; a TouchException is logged and swallowed.
            touchHandler?.handleTouch(actionDown, ev)
        } catch (e: TouchHandler.TouchException) {
            Log.e("MortgageConvertActivity", "touchHandling err:: " + e.message)
        }
    }

    /**
     * Acts only when the adapter has exactly 3 pages. Each field is replaced only when the
     * adapter's page at that position has the expected type; otherwise the old reference stays.
     */
    fun refreshFragmentReferences() {
        if (pagerAdapter?.itemCount == 3) {
            val fragmentBusiness = pagerAdapter?.getFragmentWithPosition(0)
            val fragmentProvidentFund = pagerAdapter?.getFragmentWithPosition(1)
            val fragmentPortfolio = pagerAdapter?.getFragmentWithPosition(2)
            if (fragmentBusiness is MortgageConvertBusinessFragment) {
                businessFragment = fragmentBusiness
            }
            if (fragmentProvidentFund is MortgageConvertProvidentFundFragment) {
                providentFragment = fragmentProvidentFund
            }
            if (fragmentPortfolio is MortgageSettingsFragment) {
                portfolioFragment = fragmentPortfolio
            }
        }
    }

    fun getViewModel(): ConvertSession? = viewModel

    /**
     * Reflects the most recent insets pass; it stays false until the first pass arrives.
     */
    fun isImeVisible(): Boolean = imeVisible

    fun updateLogoVisibility() {
        // Hides the logo on screens that WindowUtils reports as short, and shows it otherwise.
        logoLayout?.visibility = if (WindowUtils.isScreenHeightSmall(this)) View.GONE else View.VISIBLE
    }

    fun updateSystemBars() {
        // Flexible window states 1 and 2 hide the system bars; every other state shows them.
        if (WindowUtils.getFlexibleWindowState(this) == 1 ||
            WindowUtils.getFlexibleWindowState(this) == 2
        ) {
            setSystemBarsVisible(false)
        } else {
            setSystemBarsVisible(true)
        }
    }

    /**
     * Also rerun from onConfigurationChanged when the locale changes, which rebuilds all views and
     * pages. ViewModelProvider returns the existing ConvertSession for this activity, so session
     * state survives the rebuild.
     */
    fun setupContent() {
        rootView = layoutInflater.inflate(R.layout.activity_mortgage_convert, null, false)
        setContentView(rootView)
        parentView = findViewById(R.id.parentView)
        DisplayCutoutHelper.enableShortEdgeCutout(window)
        setupInsetsListener(parentView)
        EdgeToEdgeUtils.setupEdgeToEdge(this)
        val factory = ConvertSessionFactory(MortgageRepository())
        // Must come before initViews, since observeLoanData reads the view model.
        viewModel = ViewModelProvider(this, factory).get(ConvertSession::class.java)
        initViews()

        // Online, new data is requested. Offline, a stored copy is restored if one exists;
        // otherwise the no-network snack bar appears.
        if (NetworkUtils.isNetworkConnected(this)) {
            RangeValidator.onNetworkConnected(this)
            viewModel?.fetchLoanData(this)
        } else {
            if (RangeValidator.getCachedLoanData(this) == null) {
                showNoNetworkSnackBar()
            } else {
                RangeValidator.restoreCachedLoanData(this)
            }
        }

        updateLogoVisibility()
        // Assigned after initViews, so until this line every forwarding add*Listener call does
        // nothing.
        touchHandler = TouchHandler.getInstance()
        StatisticsUtils.logMortgage(this, "mortgage_open_numbers")
    }

    fun showNoNetworkSnackBar() {
        val msg = getString(R.string.no_network_connect)
        val actionText = getString(R.string.setting)
        // Relies on setupRateView having found rateUpdateTextView; if it is null, only the snack
        // bar appears.
        rateUpdateTextView?.text = resources.getText(R.string.no_network_connect)
        val snackBarDuration = 5000
        // Passes 5000 as the duration and attaches the window's decor view. The action opens the
        // wireless settings.
        snackBar = COUISnackBar.make(window.decorView, msg, snackBarDuration)
        snackBar?.setOnAction(actionText) { button ->
            openNetworkSettings(button)
        }
        snackBar?.show()
    }

    private fun openNetworkSettings(view: View) {
        NetworkUtils.openWirelessSettings(this)
    }

    /**
     * An ACTION_DOWN on the disabled calculate button lets touchHandler decide whether to consume
     * it; with no handler, it is not consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        var consume = false
        try {
            // 如果点击的是 calculateButton 并且按钮不可用，则交给 touchHandler 处理
            if (ev.action == MotionEvent.ACTION_DOWN &&
                TouchUtils.isTouchOn(calculateButton, ev) &&
                calculateButton?.isEnabled == false
            ) {
                consume = touchHandler?.onDisabledButtonTouched() ?: false
            }
            // 如果点击的是 calculateButton 并且按钮可用，则直接交给父类
            else if (ev.action == MotionEvent.ACTION_DOWN &&
                TouchUtils.isTouchOn(calculateButton, ev) &&
                calculateButton?.isEnabled == true
            ) {
                // An ACTION_DOWN on the enabled button goes straight to the normal dispatch and
                // skips the focus handling below.
                return super.dispatchTouchEvent(ev)
            }
        } catch (e: TouchHandler.TouchException) {
            Log.e("MortgageConvertActivity", "dispatchTouchEvent err:: ${e.message}")
        }

        // 如果是 ACTION_DOWN 或 ACTION_UP 事件
        if (ev.action == MotionEvent.ACTION_DOWN || ev.action == MotionEvent.ACTION_UP) {
            // Only a focused EditText that is still attached gets outside-touch handling.
            currentFocus?.let { focusView ->
                // 确保当前焦点不为空，并且它是一个 EditText
                if (focusView.windowToken != null && focusView.parent != null && focusView is EditText) {
                    handleOutsideTouch(consume, ev, focusView)
                }
            }
        }

        // 如果 touchHandler 已消费事件，则返回 true；否则交给父类处理
        return if (consume) true else super.dispatchTouchEvent(ev)
    }

    /**
     * These add*Listener overrides forward to touchHandler. While it is null (before setupContent
     * sets it or after onDestroy), the listener is dropped.
     */
    override fun addTouchListener(listener: TouchHandler.TouchListener) {
        touchHandler?.addTouchListener(listener)
    }

    /**
     * Acts only when the adapter has exactly 3 pages. It applies loan data to the business page,
     * then refreshes rates and views on positions 0, 1 and 2. Pages not yet attached get the
     * pending flags from runOnFragment instead.
     */
    fun loadFragments() {
        if (pagerAdapter?.itemCount != 3) {
            return
        }

        runOnFragment(
            0,
            MortgageConvertBusinessFragment::class.java
        ) { fragment -> runSafeFragmentAction(fragment as MortgageConvertBusinessFragment) }

        listOf(
            0 to MortgageSettingsFragment::class.java,
            1 to MortgageConvertProvidentFundFragment::class.java,
            2 to MortgageSettingsFragment::class.java
        ).forEach { (index, cls) ->
            runOnFragment(index, cls, FragmentRefreshAction)
        }
    }

    override fun addActionListener(listener: TouchHandler.ActionListener) {
        touchHandler?.addActionListener(listener)
    }

    /**
     * Scroll state 0 (idle) restores the touch handler and 1 (dragging) closes it; 2 (settling) is
     * ignored. The selected page is recorded for the calculate button.
     */
    fun setupViewPagerCallbacks() {
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    0 -> touchHandler?.restore()
                    1 -> touchHandler?.dismiss()
                }
                super.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
            }
        })
        calculateButton?.setOnClickListener { view -> onCalculateClicked(view) }
    }

    override fun addDismissListener(listener: TouchHandler.DismissListener) {
        touchHandler?.addDismissListener(listener)
    }

    /**
     * Fills rateContent with one of three layouts. The zoom layout wins when zoom density applies.
     * Otherwise the multi layout is used for restricted multi-window (layout type not 3 or 4) or
     * reduced margins (not portrait full window, type 0, not tablet), unless the window is
     * pocket-studio full screen.
     */
    fun setupRateView() {
        val isZoomDensity = WindowUtils.shouldApplyZoomDensity(this)
        val inflater = getSystemService(
            LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        when {
            isZoomDensity -> inflater.inflate(
                R.layout.currency_convert_zoom, rateContent, true
            )

            else -> {
                val windowLayoutType = WindowUtils.getWindowLayoutType(this)
                val applyReducedMargins = !WindowUtils.isPortraitFullWindow(this) &&
                        windowLayoutType == 0 &&
                        !WindowUtils.isTabletDevice(this)
                val isMultiWindowRestricted = isInMultiWindowMode && windowLayoutType != 3 &&
                        windowLayoutType != 4
                val shouldUseMultiLayout = isMultiWindowRestricted || applyReducedMargins
                val isFullScreen = WindowUtils.isPocketStudioFullScreen(this)

                if (shouldUseMultiLayout && !isFullScreen) {
                    inflater.inflate(
                        R.layout.currency_convert_multi,
                        rateContent,
                        true
                    )
                } else {
                    inflater.inflate(
                        R.layout.currency_convert_default, rateContent, true
                    )
                }
            }
        }
        // Looked up after inflation, since the view comes from the layout chosen above.
        rateUpdateTextView = findViewById(R.id.rate_update_text_view)
        // INVISIBLE hides the refresh icon but keeps its space in the layout.
        findViewById<ImageView>(R.id.refresh_icon)?.apply { visibility = View.INVISIBLE}
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 如果当前语言包发生了改变，则重新加载 View 和 Fragment
        if (newConfig.locales[0] != resources.configuration.locales[0]) {
            setupContent()
        }
        // These steps run on every change, not only on a locale change. checkWindowSize may finish
        // the activity.
        showDefaultToolbar()
        checkWindowSize()
        updateSystemBars()
        updateLogoVisibility()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setupContent()
    }

    /**
     * When the system alpha adjustment flag is on, no menu is built and the seek bar stays hidden;
     * returning false keeps the menu from showing.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (FeatureFlags2.isSystemAlphaAdjust()) {
            seekBarLayout?.visibility = View.GONE
            return false
        }
        menuInflater.inflate(R.menu.zoom_setting_menu, menu)
        zoomMenuItem = menu?.findItem(R.id.item_zoom_transparency)
        setupMenu()
        return true
    }

    /**
     * Recycles every recorded holder and drops the page references. The touch handler is released
     * and cleared before super.onDestroy.
     */
    override fun onDestroy() {
        for (holder in this.fragmentHolders) {
            pagerAdapter?.onViewRecycled(holder)
        }
        viewPager?.let { viewPager ->
            viewPager.isSaveFromParentEnabled
        }
        businessFragment = null
        portfolioFragment = null
        providentFragment = null
        touchHandler?.release()
        touchHandler = null
        fragmentHolders.clear()
        super.onDestroy()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        updateTabPadding()
        updateSystemBars()
        super.onMultiWindowModeChanged(isInMultiWindowMode)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // finish is followed by the normal handling, which still runs.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()
        // Applies the stored window alpha again when the activity comes back from the stopped
        // state.
        updateWindowAlpha()
    }

    override fun onStart() {
        super.onStart()
        // Finishes when the default language is not in FenteToActivity.mortgageLanguages.
        // checkWindowSize still runs afterwards, since finish does not return.
        if (!FenteToActivity.mortgageLanguages.contains(Locale.getDefault().language)) {
            finish()
        }
        checkWindowSize()
    }

    override fun addFocusListener(listener: TouchHandler.FocusListener) {
        touchHandler?.addFocusListener(listener)
    }

    /**
     * type is 1. base_rate is 1 for InterestRateType.LPR and 2 otherwise, including a null info.
     * mort_years reads "null" when the info is null.
     */
    fun reportBusinessCalculation(
        businessLoanInfo: BusinessLoanInfo?,
        uuid: UUID
    ) {
        val paras = HashMap<String, String>()
        paras["type"] = "1,$uuid"
        if (businessLoanInfo?.amountType() == LoanAmountType.TOTAL_LOAN_AMOUNT) {
            paras["caculator_type"] = "1,$uuid"
        } else {
            paras["caculator_type"] = "2,$uuid"
        }
        paras["mort_years"] = "${businessLoanInfo?.loanYears()},$uuid"
        val rateType = businessLoanInfo?.rateType()
        if (rateType == InterestRateType.LPR) {
            paras["base_rate"] = "1,$uuid"
        } else {
            paras["base_rate"] = "2,$uuid"
        }
        paras["cnt"] = "1,$uuid"
        AppLog.debug("onStartCalculator", "paras: $paras")
        StatisticsUtils.logMortgageMap(this, paras)
    }

    fun reportCombinedCalculation(
        fragmentPortfolioState: CommercialLoanInfo?,
        number: String,
        uuid: UUID
    ) {
        // "3" selects the business part; any other string selects the fund part.
        if (number == "3") {
            reportCombinedFirstStep(fragmentPortfolioState, uuid)
        } else {
            reportCombinedSecondStep(fragmentPortfolioState, uuid)
        }
    }

    /**
     * Reports the business part of a combined loan: type 3, businessYears for mort_years, and
     * base_rate from the rate type as in reportBusinessCalculation.
     */
    fun reportCombinedFirstStep(
        fragmentPortfolioState: CommercialLoanInfo?,
        uuid: UUID
    ) {
        val paras = HashMap<String, String>()
        paras["type"] = "3,$uuid"
        if (fragmentPortfolioState?.amountType() == LoanAmountType.TOTAL_LOAN_AMOUNT) {
            paras["caculator_type"] = "1,$uuid"
        } else {
            paras["caculator_type"] = "2,$uuid"
        }
        paras["mort_years"] = "${fragmentPortfolioState?.businessYears()},$uuid"
        val rateType = fragmentPortfolioState?.rateType()
        if (rateType == InterestRateType.LPR) {
            paras["base_rate"] = "1,$uuid"
        } else {
            paras["base_rate"] = "2,$uuid"
        }
        paras["cnt"] = "1,$uuid"
        AppLog.debug("onStartCalculator", "paras: $paras")
        StatisticsUtils.logMortgageMap(this, paras)
    }

    /**
     * Reports the fund part of a combined loan: type 4, fundYears for mort_years. base_rate
     * follows the same "3"/"4" rule as the provident report, but uses fundRate, fundDiscount and
     * the combined page's base rate.
     */
    fun reportCombinedSecondStep(
        fragmentPortfolioState: CommercialLoanInfo?,
        uuid: UUID
    ) {
        val paras = HashMap<String, String>()
        paras["type"] = "4,$uuid"
        if (fragmentPortfolioState?.amountType() == LoanAmountType.TOTAL_LOAN_AMOUNT) {
            paras["caculator_type"] = "1,$uuid"
        } else {
            paras["caculator_type"] = "2,$uuid"
        }
        paras["mort_years"] = "${fragmentPortfolioState?.fundYears()},$uuid"
        /*
        当 fundDiscount() 为 null 时，fundRate() 等于组贷基准利率则为基准利率；
        当 fundDiscount() 不为 null 时，fundRate() / fundDiscount() 等于组贷基准利率也为基准利率；
        fundRate() 是利率，fundDiscount() 是折扣，其余情况为用户自定义利率组合贷款
        */
        var baseValue = "4"
        var totalRate: Double? = null
        if (fragmentPortfolioState?.fundDiscount() == null) {
            totalRate = fragmentPortfolioState?.fundRate()
            val baseRate5: Double? = portfolioFragment?.getBaseRate(true, fragmentPortfolioState?.fundYears())
            if (totalRate == baseRate5) {
                baseValue = "3"
            }
        }
        if (fragmentPortfolioState?.fundDiscount() != null) {
            totalRate = fragmentPortfolioState?.fundRate()
            val baseRate5: Double? = portfolioFragment?.getBaseRate(true, fragmentPortfolioState?.fundYears())
            var percent: Double? = null
            // When fundRate is null, percent stays null and is compared as null.
            fragmentPortfolioState.let {
                if (totalRate != null) {
                    percent = totalRate / fragmentPortfolioState.fundDiscount()!!.toDouble()
                }
            }
            if (percent == baseRate5) {
                baseValue = "3"
            }
        }
        paras["base_rate"] = baseValue + "," + uuid
        paras["cnt"] = "1,$uuid"
        AppLog.debug("onStartCalculator", "paras: $paras")
        StatisticsUtils.logMortgageMap(this, paras)
    }

    /**
     * Restores the toolbar and stops early when there is no seek-bar layout. Otherwise it shows
     * the zoom item per the saved setting, reapplies window alpha and hides the bar.
     */
    private fun showDefaultToolbar() {
        toolbar?.visibility = View.VISIBLE
        if (seekBarLayout == null) {
            return
        }
        zoomMenuItem?.let { item ->
            val checkStatus = SettingUtils.shouldShowZoomTransparencyIcon(this)
            item.setVisible(checkStatus)
        }
        updateWindowAlpha()
        seekBarLayout?.visibility = View.GONE
    }

    private fun checkWindowSize() {
        // Finishes the activity when isWindowSizeAvailable rejects the current window.
        if (!isWindowSizeAvailable(this)) {
            AppLog.debug("MortgageConvertActivity", "finish because of window size is not available.")
            finish()
        }
    }

    /**
     * A stateless action shared by all pages in loadFragments; rates are refreshed before views.
     */
    object FragmentRefreshAction : (LoanInputController) -> Unit {
        override fun invoke(t: LoanInputController) {
            refreshFragment(t)
        }

        private fun refreshFragment(fragment: LoanInputController) {
            fragment.refreshRates()
            fragment.refreshViews()
        }
    }

    companion object {
        /**
         * Uses the cached screen height. When FeatureFlags.shouldApplyZoomDensity is true and the
         * aspect type is 1 or 2, the window is rejected. Otherwise it passes at 550 dp or more, or
         * in multi-window mode. Example: at 3 px per dp the threshold is 1650 px, so 1500 px
         * outside multi-window fails.
         */
        fun isWindowSizeAvailable(activity: Activity): Boolean {
            val h = WindowUtils.cacheScreenHeight(activity)
            val isMultiWindow = FeatureFlags.shouldApplyZoomDensity(activity)
            if (isMultiWindow) {
                val i = LayoutUtils.getAspectType(activity)
                if (i == 1 || i == 2) return false
            }
            return (h >= DensityUtils.dpToPx(
                activity,
                550f
            )) || activity.isInMultiWindowMode()
        }
    }
}
