/*
 * Hosts PrivacyFragment in fragment_container and manages a zoom-transparency icon plus a seek bar
 * that temporarily replaces the fragment's toolbar. initViews finds those views only when
 * FeatureFlags2.isSystemAlphaAdjust() is false; otherwise every view field stays null and the safe
 * calls turn the zoom handling into no-ops. A tap on the icon opens the bar, and hideRunnable
 * closes it after 2000 ms unless a drag has started. Configuration changes, restarts and container
 * bound changes re-run updateZoomTransparencyView.
 */
package com.android.calculator2.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.garberex.appcompat.seekbar.COUISeekBar
import com.oneplus.calculator.R
import app.settings.PrivacyFragment
import app.util.FeatureFlags2
import app.util.LayoutListenerDetacher
import app.util.LogUtils
import app.util.SettingUtils
import app.util.WindowUtils

class PrivacyActivity : BaseActivity() {

    /**
     * Null unless initViews found it, which it does only when the system alpha flag is off.
     */
    var seekBarLayout: LinearLayout? = null

    var seekBar: COUISeekBar? = null

    var zoomTransparencyLayout: LinearLayout? = null

    /**
     * Assigned this in onCreate; the seek-bar callbacks use it as their Context because this
     * inside them is the listener.
     */
    var activity: Context? = null

    val fragment = PrivacyFragment()

    /**
     * Kept as a field so the same object can be both posted and removed.
     */
    val hideRunnable = Runnable { onHideTimeout() }

    /**
     * Both branches hide the bar and reapply window alpha; they differ only in icon visibility,
     * which needs the layout, the SettingUtils permission and a window where
     * WindowUtils.isFlexibleSuitable is false.
     */
    private fun updateZoomTransparencyView() {
        if (zoomTransparencyLayout != null && SettingUtils.shouldShowZoomTransparencyIcon(this) && !WindowUtils.isFlexibleSuitable(resources.configuration)) {
            LogUtils.debug(TAG, "changeZoomTransparencyView()")
            zoomTransparencyLayout?.visibility = View.VISIBLE
            seekBarLayout?.visibility = View.GONE
            updateWindowAlpha()
        } else {
            LogUtils.debug(TAG, "changeZoomTransparencyView() false")
            zoomTransparencyLayout?.visibility = View.GONE
            seekBarLayout?.visibility = View.GONE
            updateWindowAlpha()
        }
        fragment.setToolbarVisible(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateZoomTransparencyView()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_privacy)
        activity = this
        initViews()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()

        // The !! throws if the inflated layout has no fragment_container.
        val container = findViewById<View>(R.id.fragment_container)!!
        val lastBounds = Rect()
        val curBounds = Rect()
        // Operator form of Rect.set; the three refresh calls run only when the container's
        // position or size really changed between layout passes.
        val changeListener =
            View.OnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                curBounds[left, top, right] = bottom
                lastBounds[oldLeft, oldTop, oldRight] = oldBottom
                if (lastBounds != curBounds) {
                    setBackgroundColorById(R.id.ll_activity)
                    updateTouchOutside(this)
                    updateZoomTransparencyView()
                }
            }
        container.addOnLayoutChangeListener(changeListener)
        container.addOnAttachStateChangeListener(LayoutListenerDetacher(container, changeListener))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Prevents a still-scheduled hide from firing after the activity is destroyed.
        zoomTransparencyLayout?.removeCallbacks(hideRunnable)
    }

    override fun onRestart() {
        // Re-syncs the bar with the stored size before the icon state is recomputed.
        seekBar?.progress = SettingUtils.getZoomTransparencySize(this)
        updateZoomTransparencyView()
        LogUtils.debug(TAG, "onRestart")
        super.onRestart()
    }

    fun initViews() {
        if (!FeatureFlags2.isSystemAlphaAdjust()) {
            seekBarLayout = findViewById(R.id.ll_seek_bar_default)
            seekBar = findViewById(R.id.seek_bar_default)
            zoomTransparencyLayout = findViewById(R.id.ll_zoom_transparency)
            zoomTransparencyLayout?.setOnClickListener(View.OnClickListener { onZoomTransparencyClick() })
        }
    }

    private fun onZoomTransparencyClick() {
        // Order matters: the toolbar is hidden and the bar shown before the 2000 ms auto-hide is
        // scheduled on the icon layout.
        fragment.setToolbarVisible(false)
        changeToolbar()
        zoomTransparencyLayout?.visibility = View.GONE
        seekBar?.isEnabled = true
        seekBar?.visibility = View.VISIBLE
        zoomTransparencyLayout?.postDelayed(hideRunnable, 2000L)
    }

    private fun changeToolbar() {
        LogUtils.debug(TAG, "changeToolbar()")
        seekBarLayout?.visibility = View.VISIBLE
        // Progress is set from the stored size before the new listener replaces any previous one.
        seekBar?.progress = SettingUtils.getZoomTransparencySize(this)
        seekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(couiSeekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                // A hidden bar layout means the panel was closed; the bar is then disabled and
                // hidden instead of saving the progress.
                if (seekBarLayout?.visibility == View.GONE) {
                    seekBar?.isEnabled = false
                    seekBar?.visibility = View.GONE
                    return
                }
                val zoomScale = SettingUtils.getZoomScale(progress)
                SettingUtils.setZoomTransparencySize(activity, progress)
                setAlphaWithBar(zoomScale, seekBar)
            }

            override fun onStartTrackingTouch(couiSeekBar: COUISeekBar) {
                LogUtils.debug(TAG, "onStartTrackingTouch")
                // Touching the bar cancels the scheduled auto-hide; closing is left to
                // onStopTrackingTouch.
                zoomTransparencyLayout?.removeCallbacks(hideRunnable)
            }

            override fun onStopTrackingTouch(couiSeekBar: COUISeekBar) {
                LogUtils.debug(TAG, "onStopTrackingTouch")
                // Repeats the icon rule of updateZoomTransparencyView without the window alpha
                // update.
                if (zoomTransparencyLayout != null && SettingUtils.shouldShowZoomTransparencyIcon(activity)
                    && !WindowUtils.isFlexibleSuitable(resources.configuration)
                ) {
                    zoomTransparencyLayout?.visibility = View.VISIBLE
                } else {
                    zoomTransparencyLayout?.visibility = View.GONE
                }
                seekBarLayout?.visibility = View.GONE
                fragment.setToolbarVisible(true)
            }

        })
    }

    private fun onHideTimeout() {
        // Does nothing if the bar layout exists and is already GONE; otherwise closes the bar and
        // shows the icon without rechecking the setting.
        if (seekBarLayout == null || seekBarLayout!!.visibility != View.GONE) {
            seekBarLayout?.visibility = View.GONE
            zoomTransparencyLayout?.visibility = View.VISIBLE
            fragment.setToolbarVisible(true)
        }
    }

    companion object {
        private const val TAG = "PrivacyActivity"
    }
}
