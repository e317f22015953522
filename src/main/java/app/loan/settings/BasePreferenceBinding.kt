package app.loan.settings

import androidx.preference.Preference
import app.helper.FormatUtils
import app.model.LoanAmountType
import app.model.LoanData
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.oneplus.calculator.R

/**
 * Binds a loan ratio field to the loan it gives: a new ratio is stored and, in house-price mode,
 * the loan (price × ratio / 10) is worked out again and shown in [getPreference].
 */
abstract class BasePreferenceBinding : Preference.OnPreferenceChangeListener {
    abstract fun getPreference(): MortgageInputPreference?

    abstract fun getLoanData(): LoanData

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val data = getLoanData()
        data.loanRatio = newValue?.toString()?.toDoubleOrNull()
        if (data.calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) {
            val amount = LoanInputController.loanAmountOf(data.totalAmount, data.loanRatio)
            data.loanAmount = amount
            getPreference()?.setDisplayText(
                FormatUtils.formatAmount(amount) + " " + preference.context.getString(R.string.ten_thousand)
            )
        }
        return true
    }
}
