/*
 * Shows a two-page mortgage screen: a tab strip over a pager that holds a repayment page at
 * position 0 and an interest page at position 1, with swiping off so pages change only through the
 * tabs. onCreate inflates the layout, styles the navigation bar, sets up the toolbar, tab padding
 * and pager, then posts an offline notice 400 ms later. Once the options menu is built, a zoom
 * item swaps the toolbar for a seek bar that stores a zoom setting as it moves, and a shared
 * runnable hides the bar again. onStart and onConfigurationChanged close the screen when the
 * window is too short or has an aspect type the code rejects, and onStart also closes it for
 * unlisted languages.
 */
package com.android.calculator2.activity.unit.mortgage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.loan.settings.MortgageFragment
import app.loan.settings.MortgageInterestFragment
import app.loan.settings.MortgageRepaymentFragment
import app.util.DensityUtils
import app.util.DisplayCutoutHelper
import app.util.FeatureFlags
import app.util.FeatureFlags2
import app.util.LayoutUtils
import app.util.NetworkUtils
import app.util.SettingUtils
import app.util.StatisticsUtils
import app.util.WindowUtils
import com.android.calculator2.activity.BaseActivity
import com.android.calculator2.activity.FenteToActivity
import com.garberex.appcompat.seekbar.COUISeekBar
import com.garberex.appcompat.tablayout.COUITab
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.tablayout.COUITabLayoutMediator
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.garberex.appcompat.viewpager.adapter.COUIFragmentStateAdapter
import com.google.android.material.appbar.AppBarLayout
import com.oneplus.calculator.R
import ui.EdgeToEdgeUtils
import java.util.Locale

/**
 * 抵押贷款checklist
 */
class MortgageChecklistActivity : BaseActivity() {
    /**
     * Loaded from a string array before the pager is set up; its length is the adapter's page
     * count and each entry labels the tab at the same index.
     */
    private var tabTitles: Array<String>? = null

    private var tabLayout: COUITabLayout? = null
    private var tabMediator: COUITabLayoutMediator? = null
    private var viewPager: COUIViewPager2? = null

    private var rootView: View? = null
    private var parentLayout: ConstraintLayout? = null
    private var toolbar: COUIToolbar? = null
    private var appBarLayout: AppBarLayout? = null

    private var zoomMenuItem : MenuItem?= null
    private var seekBarLayout : LinearLayout? = null
    private var seekBar: COUISeekBar? = null

    private var tabView: View? = null
    /**
     * Kept so the adapter hands back these same instances; the MortgageFragment type lets each
     * field hold either subclass.
     */
    private var firstFragment: MortgageFragment? = null
    private var secondFragment: MortgageFragment? = null

    /**
     * One shared instance: onZoomItemClicked posts it on seekBarLayout and onStartTrackingTouch
     * removes it from that same view, so the removal only matches if both use this object.
     */
    val hideSeekBarRunnable = Runnable {
        hideSeekBarLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent and kept in rootView so the delayed tip can be posted on it
        // later.
        val view = layoutInflater.inflate(R.layout.activity_mortgage_checklist, null, false)
        rootView = view
        setContentView(view)

        parentLayout = findViewById(R.id.parentView)
        // Must come after parentLayout is found, since the style code pads or clears insets on
        // that view.
        applyNavigationBarStyle(this, window)

        EdgeToEdgeUtils.setupEdgeToEdge(this)
        initViews()
        rootView?.postDelayed({
            showInterestRateTip()
        }, 400L)

    }

    private fun initViews() {
        tabView = findViewById(R.id.tabView)
        appBarLayout = findViewById(R.id.abl)
        toolbar = findViewById(R.id.toolbar)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.viewpager)
        seekBarLayout = findViewById(R.id.ll_seek_bar_default)
        seekBar = findViewById(R.id.seek_bar_default)

        tabLayout?.tabMode = 1
        tabTitles = resources.getStringArray(R.array.mortgage_convert_checklist_item)
        toolbar?.title = getString(R.string.mortgage_list)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Padding is set before the pager is built.
        updateTabPadding()
        initViewPager()
    }

    /**
     * Top padding is the status bar height plus tab_padding_top, except for window layout type 7,
     * which subtracts the extra again. Example: an 80 px status bar and a 24 px dimension give 104
     * px, or 80 px for type 7.
     */
    fun updateTabPadding() {
        var statusBarHeight = WindowUtils.getStatusBarHeight(this)
        statusBarHeight += resources.getDimensionPixelOffset(R.dimen.tab_padding_top)


        if (WindowUtils.getWindowLayoutType(this) == 7
            ) {
            statusBarHeight -= resources.getDimensionPixelOffset(R.dimen.tab_padding_top)
        }

        tabView?.setVisibility(View.VISIBLE)
        tabView?.setPadding(0, statusBarHeight, 0, 0)

    }

    fun initViewPager() {
        firstFragment = MortgageRepaymentFragment()
        secondFragment = MortgageInterestFragment()
        // Position 0 gives the repayment page and every other position the interest page; the ?:
        // fallbacks only build fresh fragments if the fields are null. With no titles loaded the
        // count is 0 and no page is created.
        val adapter: COUIFragmentStateAdapter = object  : COUIFragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                if (position == 0) {
                    return firstFragment ?: MortgageRepaymentFragment()
                }
                return secondFragment ?: MortgageInterestFragment()
            }

            override fun getItemCount(): Int {
                return tabTitles?.size ?: 0
            }

        }

        viewPager?.apply {
            // In ViewPager2 the first child is its inner RecyclerView; its nested scrolling is
            // turned off here. With two pages, an offscreen limit of 1 keeps the other page alive
            // as well.
            getChildAt(0).isNestedScrollingEnabled = false
            offscreenPageLimit = 1
            setAdapter(adapter)
            // 关闭滑动切换功能
            setUserInputEnabled(false)
        }

        // The same statistics event is logged for each page selection, whichever page it is.
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                StatisticsUtils.logMortgage(this@MortgageChecklistActivity, "mortgage_repayment_method_clicks")
            }
        })

        // The mediator is built and attached only when both the tab layout and the pager exist;
        // each tab takes the title at its own position.
        tabMediator = tabLayout?.let { layout ->
            viewPager?.let { pager ->
                COUITabLayoutMediator(
                    layout,
                    pager
                ) { tab: COUITab, position: Int ->
                    tabTitles?.let { tab.text = it[position] }
                }.apply { attach() }
            }
        }
    }

    /**
     * The visibility check keeps the toolbar untouched when the bar is already gone.
     */
    private fun hideSeekBarLayout() {
        if (seekBarLayout != null && seekBarLayout?.visibility != View.GONE) {
            seekBarLayout?.visibility = View.GONE
            toolbar?.visibility = View.VISIBLE
        }
    }

    /**
     * The notice is shown only when there is no network connection.
     */
    private fun showInterestRateTip() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            WindowUtils.makeCustomToast(this, getString(R.string.interest_rate_not_refer)).show()
        }
    }

    /**
     * Resets to the plain state: toolbar shown, seek bar hidden. Before the menu is built
     * zoomMenuItem is null, so only the window alpha is updated; a missing seek bar layout skips
     * everything after the toolbar.
     */
    private fun refreshZoomUi() {
        toolbar?.visibility = View.VISIBLE

        if (seekBarLayout == null) {
            return
        }

        zoomMenuItem?.let {
            it.isVisible = SettingUtils.shouldShowZoomTransparencyIcon(this) }

        updateWindowAlpha()
        seekBarLayout?.visibility = View.GONE
    }

    /**
     * Starts at the stored size; each change stores the progress, turns it into a scale with
     * getZoomScale and passes that to setAlphaWithBar. Touching the bar cancels the pending hide,
     * and releasing it hides the bar and restores the toolbar at once.
     */
    private fun initSeekBar() {
        seekBar?.progress = SettingUtils.getZoomTransparencySize(this)
        seekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                couiSeekBar: COUISeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                val seekbarAlpha = SettingUtils.getZoomScale(progress)
                SettingUtils.setZoomTransparencySize(this@MortgageChecklistActivity, progress)
                setAlphaWithBar(seekbarAlpha, seekBar)
            }

            override fun onStartTrackingTouch(couiSeekBar: COUISeekBar) {
                seekBarLayout?.removeCallbacks(hideSeekBarRunnable)
            }

            override fun onStopTrackingTouch(couiSeekBar: COUISeekBar) {
                seekBarLayout?.visibility = View.GONE
                toolbar?.visibility = View.VISIBLE
            }

        })
    }

    private fun initMenu() {
        refreshZoomUi()
        initSeekBar()
        zoomMenuItem?.setOnMenuItemClickListener {
            onZoomItemClicked()
        }
    }

    /**
     * Hides the toolbar, shows the seek bar and schedules its hiding in 2000 ms unless a drag
     * starts first. Returns false, so the click is not marked as consumed here.
     */
    private fun onZoomItemClicked(): Boolean {
        toolbar?.visibility = View.INVISIBLE
        seekBarLayout?.visibility =  View.VISIBLE
        seekBar?.isEnabled = true
        seekBar?.visibility = View.VISIBLE
        seekBarLayout?.postDelayed(hideSeekBarRunnable, 2000L)
        return false
    }

    /**
     * With system alpha adjustment on, no menu is inflated and false is returned, so zoomMenuItem
     * stays null and the seek bar is just hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val systemAlpha = FeatureFlags2.isSystemAlphaAdjust()
        if (systemAlpha) {
            seekBarLayout?.visibility = View.GONE
            return false
        }
        menuInflater.inflate(R.menu.zoom_setting_menu, menu)
        zoomMenuItem = menu?.findItem(R.id.item_zoom_transparency)
        initMenu()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up button closes the screen; the item is still passed on to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyNavigationBarStyle(this, window)
        refreshZoomUi()
        checkFinishOnResize()

    }

    /**
     * The bar is extended unless the taskbar is on and the device is folded. With gesture
     * navigation and extension, the insets listener is cleared, bottom padding zeroed and content
     * drawn under a transparent bar; otherwise the bar gets a solid color and default insets are
     * applied.
     */
    fun applyNavigationBarStyle(context: Context, window: Window) {
        val isNeedExtendNavigationBar =
            (WindowUtils.isTaskbarEnabled(context)  && WindowUtils.isFoldedDevice(context))
                    .not()
        if (WindowUtils.isGestureNavigation(context)  && isNeedExtendNavigationBar) {
            DisplayCutoutHelper.clearInsetsListener(parentLayout)
            parentLayout?.apply {
                setPadding(paddingStart,
                    paddingTop, paddingEnd, 0)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = (
                    ((window.decorView.systemUiVisibility
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )
            window.setNavigationBarContrastEnforced(false)
            window.navigationBarColor = Color.TRANSPARENT
        } else {
            window.navigationBarColor =  getColor(R.color.calculator_bg)
            DisplayCutoutHelper.enableShortEdgeCutout(window)
            DisplayCutoutHelper.applyDefaultInsets(parentLayout)
        }

    }

    /**
     * Closes the page when the window is too short for it or has an unsupported aspect.
     */
    fun checkFinishOnResize() {
        // Example: 550 dp at density 2.75 is about 1512 px; a 1400 px height outside multi-window
        // fails this test, while in multi-window mode any height passes.
        val outMetrics = WindowUtils.cacheScreenHeight(this)
        val minHeight = DensityUtils.dpToPx(this, 550f)
        val heightUsable = outMetrics >= minHeight || isInMultiWindowMode
        if (FeatureFlags.shouldApplyZoomDensity(this)) {
            val aspect = LayoutUtils.getAspectType(this)
            // When FeatureFlags.shouldApplyZoomDensity is true, aspect types 1 and 2 close the page even if
            // the height is usable.
            if (aspect == 1 || aspect == 2) {
                finish()
                return
            }
        }
        if (heightUsable) {
            return
        }
        finish()
    }

    /**
     * The tab padding is recomputed before the superclass handles the change.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        updateTabPadding()
        super.onMultiWindowModeChanged(isInMultiWindowMode)
    }

    override fun onStart() {
        super.onStart()

        // Screens whose default language is not in the list are closed.
        if (!FenteToActivity.mortgageLanguages.contains(Locale.getDefault().language)) {
            finish()
        }
        checkFinishOnResize()
    }

    override fun onDestroy() {
        // The insets listener is cleared before the superclass tears the activity down.
        DisplayCutoutHelper.clearInsetsListener(parentLayout)
        super.onDestroy()
    }
}
