package app.loan.settings

import androidx.preference.Preference

/** A change listener whose [onChange] lets the change stand unless it answers false. */
open class BasePreferenceChangeListener : Preference.OnPreferenceChangeListener {
    open fun onChange(preference: Preference, newValue: Any): Boolean = true

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean =
        onChange(preference, newValue ?: "")
}
