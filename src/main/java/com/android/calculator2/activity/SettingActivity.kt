/*
 * Hosts the settings screen: a SettingFragment in a container, plus an optional zoom-transparency
 * entry that swaps with a seek bar when tapped. A tap on the entry shows the bar and schedules
 * hideSeekBarRunnable for 2000 ms later. Dragging the bar cancels that timer, and each progress
 * change is saved through SettingUtils. Config changes, restarts and container bounds changes all
 * go through updateZoomTransparencyView, which hides the bar and shows or hides the entry. The
 * fragment's auto refresh is switched off while the bar is open and switched back on by every path
 * that closes it.
 */
package com.android.calculator2.activity

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import app.settings.SettingFragment
import app.tts.plugin.FeedbackLauncher
import app.util.FeatureFlags2
import app.util.LayoutListenerDetacher
import app.util.LogUtils
import app.util.SettingUtils
import app.util.WindowUtils
import com.android.calculator2.CalculatorApplication
import com.garberex.appcompat.seekbar.COUISeekBar
import com.oneplus.calculator.R

class SettingActivity : BaseActivity() {

    /**
     * Stays null when FeatureFlags2.isSystemAlphaAdjust() is true, because initViews then skips
     * the lookups; every use goes through ?. and so does nothing.
     */
    var defaultSeekBarLayout: LinearLayout? = null
    var defaultSeekBar: COUISeekBar? = null

    var zoomTransparencyLayout: LinearLayout? = null
    var context: Context? = null
    val settingFragment = SettingFragment()

    /**
     * Holds two Rect objects that each callback overwrites, so new and old bounds are compared by
     * value without a new allocation. For example, going from 0,0,1080,2000 to 0,0,1080,1200
     * triggers a refresh. A relayout with the same bounds does nothing.
     */
    class LayoutChangeListener(
        private val rect: Rect,
        private val otherRect: Rect,
        private val settingActivity: SettingActivity
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            rect.set(left, top, right, bottom)
            otherRect.set(oldLeft, oldTop, oldRight, oldBottom)
            if (rect != otherRect) {
                settingActivity.setBackgroundColorById(R.id.ll_activity)
                settingActivity.updateTouchOutside(settingActivity)
                refreshZoomTransparencyView(settingActivity)
            }
        }
    }

    private fun updateToolbar() {
        LogUtils.debug("SettingActivity", "changeToolbar()")
        defaultSeekBarLayout?.let {
            it.visibility = View.VISIBLE
        }
        // The layout is made visible first, so the progress listener below does not hit its
        // hidden-layout early return.
        defaultSeekBar?.setProgress(SettingUtils.getZoomTransparencySize(this))
        defaultSeekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                couiSeekBar: COUISeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // A progress change reported while the layout is gone, such as from setProgress in
                // onRestart, disables and hides the bar and returns before anything is saved.
                defaultSeekBarLayout?.let {
                    if (it.visibility == View.GONE) {
                        defaultSeekBar?.isEnabled = false
                        defaultSeekBar?.visibility = View.GONE
                        return
                    }
                }
                val zoomScale = SettingUtils.getZoomScale(progress)
                SettingUtils.setZoomTransparencySize(context, progress)
                setAlphaWithBar(zoomScale, defaultSeekBar)
            }

            // Cancels the pending auto-hide so the bar stays open for the whole drag.
            override fun onStartTrackingTouch(couiSeekBar: COUISeekBar) {
                zoomTransparencyLayout?.let {
                    it.removeCallbacks(hideSeekBarRunnable)
                }
                LogUtils.debug("SettingActivity", "onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(couiSeekBar: COUISeekBar) {
                LogUtils.debug("SettingActivity", "onStopTrackingTouch")
                // Closes the bar without posting the runnable again. If the runnable still fires
                // later, autoHideSeekBar sees the layout already gone and returns.
                zoomTransparencyLayout?.let {
                    if (SettingUtils.shouldShowZoomTransparencyIcon(context) && !WindowUtils.isFlexibleSuitable(
                            resources.configuration
                        )
                    ) {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
                defaultSeekBarLayout?.let {
                    it.visibility = View.GONE
                }
                settingFragment.setAutoRefresh(true)
            }
        })
    }

    /**
     * Both branches hide the seek bar and call updateWindowAlpha. They differ only in whether the
     * entry is shown, which needs the layout to exist, the icon setting to be on, and the
     * configuration not to be flexible-suitable.
     */
    private fun updateZoomTransparencyView() {
        if (zoomTransparencyLayout != null && SettingUtils.shouldShowZoomTransparencyIcon(this) && !WindowUtils.isFlexibleSuitable(
                resources.configuration
            )) {
            LogUtils.debug("SettingActivity", "changeZoomTransparencyView()")
            zoomTransparencyLayout?.visibility = View.VISIBLE
            defaultSeekBarLayout?.let { layout ->
                layout.visibility = View.GONE
            }
            updateWindowAlpha()
        } else {
            LogUtils.debug("SettingActivity", "changeZoomTransparencyView() false")
            zoomTransparencyLayout?.visibility = View.GONE
            defaultSeekBarLayout?.let { layout ->
                layout.visibility = View.GONE
            }
            updateWindowAlpha()
        }
        settingFragment.setAutoRefresh(true)
    }

    // Hides the seek bar again and brings back the zoom transparency entry
    val hideSeekBarRunnable = Runnable { autoHideSeekBar(this) }

    companion object {

        private fun refreshZoomTransparencyView(activity: SettingActivity) {
            activity.updateZoomTransparencyView()
        }

        /**
         * Returns early if the bar is already closed, so a late or duplicate run cannot make the
         * entry visible against the checks in updateZoomTransparencyView.
         */
        private fun autoHideSeekBar(activity: SettingActivity) {
            if (activity.defaultSeekBarLayout?.visibility == View.GONE) {
                return
            }
            activity.defaultSeekBarLayout?.visibility = View.GONE
            activity.zoomTransparencyLayout?.visibility = View.VISIBLE
            activity.settingFragment.setAutoRefresh(true)
        }
    }
    fun getProcessName(): String? {
        return Application.getProcessName()
    }

    /**
     * Passes the result of isMainProcess straight to FeedbackLauncher.setVoiceEnabled with the
     * application context.
     */
    fun applyTransparency(voiceEnabled: Boolean) {
        FeedbackLauncher.getInstance().setVoiceEnabled(CalculatorApplication.getAppContext(), voiceEnabled)
    }

    fun initViews() {
        if (!FeatureFlags2.isSystemAlphaAdjust()) {
            defaultSeekBarLayout = findViewById<LinearLayout>(R.id.ll_seek_bar_default)
            defaultSeekBar = findViewById<COUISeekBar>(R.id.seek_bar_default)
            zoomTransparencyLayout = findViewById<LinearLayout>(R.id.ll_zoom_transparency)
            zoomTransparencyLayout?.let {
                // Sets the state for bar mode: fragment auto refresh off, bar shown and enabled,
                // entry hidden. It then schedules the automatic close on the entry's own view
                // queue.
                it.setOnClickListener {
                    settingFragment.setAutoRefresh(false)
                    updateToolbar()
                    zoomTransparencyLayout?.let { it.visibility = View.GONE }
                    defaultSeekBar?.let { seekBar -> seekBar.isEnabled = true }
                    defaultSeekBar?.let { seekBar -> seekBar.visibility = View.VISIBLE }
                    zoomTransparencyLayout?.postDelayed(hideSeekBarRunnable, 2000)
                }
            }
        }
    }
    fun isMainProcess(): Boolean {
        val processName = getProcessName()
        LogUtils.debug("SettingActivity", "processName $processName")
        // Matches if the process name equals either the FeatureFlags2 package name or the literal
        // package. A null process name matches neither.
        return TextUtils.equals(FeatureFlags2.getPackageName(), processName) || TextUtils.equals("com.android.calculator2",processName)
    }

    /**
     * Unlike updateZoomTransparencyView alone, this also drops any pending auto-hide.
     */
    fun refreshViews() {
        updateZoomTransparencyView()
        zoomTransparencyLayout?.removeCallbacks(hideSeekBarRunnable)
        settingFragment.setAutoRefresh(true)
    }
    fun handleErrorIntent(intent: Intent?) {
        if (intent == null) return
        // runCatching swallows any exception thrown while reading extras or cancelling
        // notifications.
        runCatching {
            if (intent.getStringExtra("source") != "self") return@runCatching
            val systemService =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Runs before the extras are checked, so an intent from "self" cancels this app's
            // notifications even when its error code or file size is rejected.
            systemService.cancelAll()
            // Int.MAX_VALUE marks a missing error code, and -1 marks a missing file size. A size
            // of 0 is still accepted and passed on.
            val errorCode = intent.getIntExtra("errorCode", Int.MAX_VALUE)
            if (errorCode == Int.MAX_VALUE) {
                LogUtils.error("SettingActivity", "showError with unknown error code")
                return@runCatching
            }
            val fileSize = intent.getLongExtra("fileSize", -1)
            if (fileSize < 0) {
                LogUtils.error("SettingActivity", "showError with unknown file size")
                return@runCatching
            }
            settingFragment.postDelayedVoiceUpdate(
                fileSize = fileSize,
                errorCode = errorCode,
            )
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateZoomTransparencyView()
        LogUtils.debug("SettingActivity", "onConfigurationChanged")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_new)
        // Must be assigned before initViews wires up the listeners, because onProgressChanged
        // saves through this field.
        context = this
        initViews()
        // The commit is asynchronous, so the fragment may not be attached yet when
        // handleErrorIntent posts to it below.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, settingFragment).commit()
        val mainContainer = findViewById<View>(R.id.fragment_container)!!
        val layoutChangeListener = LayoutChangeListener(Rect(), Rect(),  this);
        mainContainer.addOnLayoutChangeListener(layoutChangeListener)
        // The detacher receives the container and the listener along with attach-state events.
        val listenerDetacher = LayoutListenerDetacher(mainContainer, layoutChangeListener)
        mainContainer.addOnAttachStateChangeListener(listenerDetacher)
        handleErrorIntent(intent)
        applyTransparency(isMainProcess())
    }

    override fun onDestroy() {
        super.onDestroy()
        zoomTransparencyLayout?.removeCallbacks(hideSeekBarRunnable)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleErrorIntent(intent)
    }

    override fun onRestart() {
        // Runs before super.onRestart, so the stored size is back on the bar before the view
        // refresh.
        defaultSeekBar?.setProgress(SettingUtils.getZoomTransparencySize(this))
        updateZoomTransparencyView()
        LogUtils.debug("SettingActivity", "onRestart")
        super.onRestart()
    }
}
