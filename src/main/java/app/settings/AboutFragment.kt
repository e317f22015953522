/*
 * Shows the about-calculator settings screen. The base fragment adds
 * R.xml.calculator_settings_about and the toolbar, and then onCreateView wires up the preferences.
 * Clicks on the open-source entry go through onPreferenceClick, which starts
 * OpenSourceNoticeActivity. The zoom switch starts from the value in SettingUtils and writes its
 * state back on each click. Setup has to run after super.onCreateView, because the preferences
 * exist only once the base class has added them.
 */
package app.settings

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import app.util.LogUtils
import app.util.SettingUtils
import app.util.WindowUtils
import com.android.calculator2.activity.AboutActivity
import com.android.calculator2.activity.OpenSourceNoticeActivity
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oneplus.calculator.R

/**
 * The fragment itself is the click listener for the bound entry. onPreferenceClick acts on one key
 * only, but it reports every non-null click as handled.
 */
class AboutFragment : ToolbarPreferenceFragment() , Preference.OnPreferenceClickListener  {

    private fun setupPreferences() {
        bindClickListener(PREF_ABOUT_KEY)
        updateTitle()
        setupZoomSetting()
    }

    override fun getPreferenceResId(): Int {
        return R.xml.calculator_settings_about
    }

    fun bindClickListener(pref: String?) {
        // The !! throws on a null key. If the preference is missing, the nullable cast gives null
        // and the listener is simply not set.
        val preference = findPreference<Preference>(pref!!) as COUIPreference?
        preference?.onPreferenceClickListener = this
    }

    /**
     * VISIBLE or GONE is chosen from the flag, so a hidden toolbar also gives up its layout space.
     * Nothing happens until initToolbar has found the toolbar.
     */
    fun setToolbarVisible(visibility: Boolean) {
        if (visibility) {
            setToolbarVisibility(View.VISIBLE)
        } else {
            setToolbarVisibility(View.GONE)
        }
        LogUtils.debug(TAG, "changeToolbar")
    }

    fun setupZoomSetting() {
        val zoomSettingPreference =
            findPreference<Preference>(PREF_ZOOM_SETTING_KEY) as COUISwitchPreference?
        zoomSettingPreference?.isChecked = SettingUtils.isZoomTransparencyOpen(appActivity)
        // The listener is set only when the layout declares the zoom switch, and the switch
        // already shows the stored setting by then.
        if (zoomSettingPreference != null) {
            zoomSettingPreference.onPreferenceClickListener =
                onZoomSwitchChanged(zoomSettingPreference, this)
        }
    }

    fun updateTitle() {
        // appActivity is set in onAttach, which runs before onCreateView, so the !! holds during
        // setup. An empty string leaves the current title in place.
        val title = appActivity!!.resources.getString(R.string.about_calculator)
        if (!TextUtils.isEmpty(title)) {
            appActivity!!.title = title
        }
    }

    fun openOpenSourceNotice() {
        val intent = Intent(appActivity, OpenSourceNoticeActivity::class.java)
        // On full-screen phones the host is cast to AboutActivity so its mode can be passed as an
        // extra. In that case the fragment must be hosted by AboutActivity, or the cast throws.
        if (WindowUtils.isFullScreenPhone(appActivity)) {
            val parent = activity as AboutActivity
            intent.putExtra("oslo_force_orientation", parent.mode)
        }
        startActivity(intent)
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (preference == null) {
            LogUtils.error(TAG, "onPreferenceClick param error ! ")
            return false
        }
        when (preference.key) {
            PREF_ABOUT_OPEN_SOURCE_KEY -> openOpenSourceNotice()
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setupPreferences()
        return view
    }

    companion object {
        private const val TAG = "AboutFragment"
        /**
         * Both key constants hold the same string, so the preference bound in setupPreferences is
         * the one matched in onPreferenceClick.
         */
        private const val PREF_ABOUT_KEY = "pref_open_source"
        private const val PREF_ABOUT_OPEN_SOURCE_KEY = "pref_open_source"
        private const val PREF_ZOOM_SETTING_KEY = "pref_zoom_setting"

         fun onZoomSwitchChanged(
            switchPreference: COUISwitchPreference,
            context: AboutFragment
        ): Preference.OnPreferenceClickListener {
            // At click time the listener copies the switch's isChecked into SettingUtils through
            // the fragment's activity, and it returns true to consume the click.
            return Preference.OnPreferenceClickListener {
                LogUtils.debug(TAG, "switchPreference isChecked = " + switchPreference.isChecked)
                SettingUtils.setZoomTransparencyOpen(context.appActivity, switchPreference.isChecked)
                true
            }
        }
    }

}
