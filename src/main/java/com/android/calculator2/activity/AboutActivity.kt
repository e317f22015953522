/*
 * Hosts AboutFragment in fragment_container and, unless FeatureFlags2.isSystemAlphaAdjust() holds,
 * wires a zoom-transparency icon that swaps the fragment's toolbar for a seek bar. Tapping the
 * icon shows the bar and posts hideRunnable to restore icon and toolbar after 2000 ms, unless
 * touching the bar cancels it. Moving the bar stores its progress through SettingUtils and applies
 * the derived scale with setAlphaWithBar. Layout-bound changes, configuration changes and restarts
 * all go through updateZoomTransparencyView.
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
import app.settings.AboutFragment
import app.util.FeatureFlags2
import app.util.LayoutListenerDetacher
import app.util.LogUtils
import app.util.SettingUtils
import app.util.WindowUtils

class AboutActivity : BaseActivity() {

    /**
     * Stays null when FeatureFlags2.isSystemAlphaAdjust() is true, because initViews then skips
     * every lookup; all uses go through safe calls.
     */
    var seekBarLayout: LinearLayout? = null

    var seekBar: COUISeekBar? = null

    var zoomTransparencyLayout: LinearLayout? = null

    /**
     * Set to this in onCreate so the seek-bar listener, where this means the listener object, can
     * pass the activity as a Context.
     */
    var activity: Context? = null

    val fragment = AboutFragment()

    /**
     * One shared instance, so removeCallbacks in onStartTrackingTouch and onDestroy cancels
     * exactly what OnZoomTransparencyClick posted.
     */
    val hideRunnable = Runnable { onHideTimeout() }

    /**
     * Shows the icon only if the layout exists, SettingUtils allows it and
     * WindowUtils.isFlexibleSuitable is false; in every case the seek bar is hidden, window alpha
     * is reapplied and the toolbar comes back.
     */
    private fun updateZoomTransparencyView() {
        if (zoomTransparencyLayout != null && SettingUtils.shouldShowZoomTransparencyIcon(this) && !WindowUtils.isFlexibleSuitable(resources.configuration)) {
            LogUtils.debug(TAG, "changeZoomTransparencyView()")
            zoomTransparencyLayout?.visibility = View.VISIBLE
        } else {
            LogUtils.debug(TAG, "changeZoomTransparencyView() false")
            zoomTransparencyLayout?.visibility = View.GONE
        }
        seekBarLayout?.visibility = View.GONE
        updateWindowAlpha()
        fragment.setToolbarVisible(true)
    }

    fun changeToolbar() {
        LogUtils.debug(TAG, "changeToolbar()")
        seekBarLayout?.visibility = View.VISIBLE
        seekBar?.progress = SettingUtils.getZoomTransparencySize(this)
        seekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(couiSeekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                // Once the bar layout is GONE, further progress events disable and hide the bar
                // rather than store a value.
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
                // Cancels the pending auto-hide so the bar stays up while being dragged.
                zoomTransparencyLayout?.removeCallbacks(hideRunnable)
            }

            override fun onStopTrackingTouch(couiSeekBar: COUISeekBar) {
                LogUtils.debug(TAG, "onStopTrackingTouch")
                // Same visibility test as updateZoomTransparencyView, but window alpha is not
                // reapplied here.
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateZoomTransparencyView()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_about)
        activity = this
        initViews()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()

        val container = findViewById<View>(R.id.fragment_container)!!
        val lastBounds = Rect()
        val curBounds = Rect()
        // Rect's indexed-set form calls set(left, top, right, bottom); refreshes run only when the
        // container's new bounds differ from the old ones, so passes that keep the same bounds do
        // nothing.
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
        zoomTransparencyLayout?.removeCallbacks(hideRunnable)
    }

    override fun onRestart() {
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
            zoomTransparencyLayout?.setOnClickListener(View.OnClickListener { OnZoomTransparencyClick() })
        }
    }

    private fun OnZoomTransparencyClick() {
        // Hands the toolbar's place to the seek bar, then schedules hideRunnable to revert after
        // 2000 ms unless a touch start cancels it.
        fragment.setToolbarVisible(false)
        changeToolbar()
        zoomTransparencyLayout?.visibility = View.GONE
        seekBar?.isEnabled = true
        seekBar?.visibility = View.VISIBLE
        zoomTransparencyLayout?.postDelayed(hideRunnable, 2000L)
    }

    private fun onHideTimeout() {
        // Acts only while the bar is still visible or absent; if onStopTrackingTouch already hid
        // it, nothing happens. The icon is shown here without the setting or window checks.
        if (seekBarLayout == null || seekBarLayout!!.visibility != View.GONE) {
            seekBarLayout?.visibility = View.GONE
            zoomTransparencyLayout?.visibility = View.VISIBLE
            fragment.setToolbarVisible(true)
        }
    }

    companion object {
        private const val TAG = "AboutActivity"
    }
}
