package app.loan.settings

import android.app.DatePickerDialog
import androidx.preference.Preference
import java.time.LocalDate

/** A click that offers a date picker, starting at today; [onDateSet] gets the month from 1 to 12. */
abstract class BaseDatePickerListener : Preference.OnPreferenceClickListener {
    abstract fun onDateSet(year: Int, month: Int, dayOfMonth: Int)

    override fun onPreferenceClick(preference: Preference): Boolean {
        val today = LocalDate.now()
        DatePickerDialog(preference.context, { _, year, month, dayOfMonth ->
            // The picker counts months from 0.
            onDateSet(year, month + 1, dayOfMonth)
        }, today.year, today.monthValue - 1, today.dayOfMonth).show()
        return true
    }
}
