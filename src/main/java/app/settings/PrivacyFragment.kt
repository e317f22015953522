/*
 * Shows the privacy settings screen from R.xml.calculator_settings_privacy and follows the same
 * setup path as the about screen. After the base fragment has added the preferences and toolbar,
 * onCreateView binds the privacy entry to onPreferenceClick, sets the activity title and seeds the
 * zoom switch. A click on the privacy entry goes to WindowUtils.openPrivacyPolicy with the host
 * activity. The zoom switch stores its checked state through SettingUtils on each click.
 */
package app.settings

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import app.util.LogUtils
import app.util.SettingUtils
import app.util.WindowUtils
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oneplus.calculator.R

class PrivacyFragment : ToolbarPreferenceFragment(), Preference.OnPreferenceClickListener {
    override fun getPreferenceResId(): Int {
        return R.xml.calculator_settings_privacy
    }

    fun setToolbarVisible(visibility: Boolean) {
        if (visibility) {
            setToolbarVisibility(View.VISIBLE)
        } else {
            setToolbarVisibility(View.GONE)
        }
        LogUtils.debug(TAG, "changeToolbar")
    }

    private fun bindClickListener(pref: String?) {
        // The !! throws on a null key. A missing preference leaves no listener, because the cast
        // is nullable.
        val preference = findPreference<Preference>(pref!!) as COUIPreference?
        preference?.onPreferenceClickListener = this
    }

    private fun setupZoomSetting() {
        val zoomSettingPreference =
            findPreference<Preference>(PREF_ZOOM_SETTING_KEY) as COUISwitchPreference?
        zoomSettingPreference?.isChecked = SettingUtils.isZoomTransparencyOpen(appActivity)
        // The listener is set only if the zoom switch exists in the XML, after its checked state
        // has been taken from the stored setting.
        if (zoomSettingPreference != null) {
            zoomSettingPreference.onPreferenceClickListener =
                onZoomSwitchChanged(zoomSettingPreference, this)
        }
    }

    private fun setupPreferences() {
        bindClickListener(PREF_PRIVACY_KEY)
        updateTitle()
        setupZoomSetting()
    }

    fun updateTitle() {
        // This depends on onAttach having set appActivity. An empty title string leaves the
        // activity title unchanged.
        val title = appActivity!!.resources.getString(R.string.privacy)
        if (!TextUtils.isEmpty(title)) {
            appActivity!!.title = title
        }
    }

    fun openPrivacyPolicy() {
        WindowUtils.openPrivacyPolicy(appActivity)
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (preference == null) {
            LogUtils.error(TAG, "onPreferenceClick param error ! ")
            return false
        }
        // Only the policy key triggers an action. Any other non-null preference still returns
        // true.
        when (preference.key) {
            PREF_PRIVACY_OPEN_POLICY_KEY -> openPrivacyPolicy()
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
        private const val TAG = "PrivacyFragment"
        /**
         * The bound key and the dispatched key are the same string, so the entry bound in
         * setupPreferences is the one that opens the policy.
         */
        private const val PREF_PRIVACY_KEY = "pref_open_privacy"
        private const val PREF_PRIVACY_OPEN_POLICY_KEY = "pref_open_privacy"
        private const val PREF_ZOOM_SETTING_KEY = "pref_zoom_setting"
        fun onZoomSwitchChanged(
            switchPreference: COUISwitchPreference,
            context: PrivacyFragment
        ): Preference.OnPreferenceClickListener {
            // The switch's isChecked is read when the click arrives and saved for the fragment's
            // activity. Returning true consumes the click.
            return Preference.OnPreferenceClickListener {
                LogUtils.debug(TAG, "switchPreference isChecked = " + switchPreference.isChecked)
                SettingUtils.setZoomTransparencyOpen(context.appActivity, switchPreference.isChecked)
                true
            }
        }
    }
}
