/*
 * The combined-loan input page keeps one CommercialLoanInfo current while the user edits, and
 * derives the commercial part as the loan less the provident-fund part. onCreatePreferences has to
 * run first: it finds each preference by key, wires the inputs, applies the loan-amount method and
 * today's date, sets 30 years on both parts, and then lets setupBindings pick the default rates.
 * Each change to the total, the fund amount or the ratio runs updateParts, which rewrites
 * info.business.totalAmount. notifyActivity reports info.isValid() to MortgageConvertActivity as
 * ResultType.PORTFOLIO, and getCombinedSubmitData returns the same info object.
 */
package app.loan.settings

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.preference.Preference
import app.helper.FormatUtils
import app.model.CommercialLoanInfo
import app.model.LoanAmountType
import app.model.LoanCategory
import app.util.WindowUtils
import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity
import com.android.calculator2.ui.prefrence.mortgage.CalculationMethodMenuPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.oneplus.calculator.R
import java.time.LocalDate

/**
 * The combined-loan page: the loan (or the house price and the loan ratio) and its provident-fund
 * part (at most 2 million); the rest is the commercial part. Both parts share the first repayment
 * date and have their own years and rate.
 */
class MortgageSettingsFragment : LoanInputController() {
    /**
     * The one state that every callback writes to; its init already sets both parts to
     * TOTAL_LOAN_AMOUNT, so each part is entered as a plain loan amount.
     */
    private val info = CommercialLoanInfo()
    /**
     * All preference fields stay null until onCreatePreferences finds them, and findPreference
     * gives null for a missing key, so each use goes through a null-safe call.
     */
    private var methodPreference: CalculationMethodMenuPreference? = null
    private var totalPreference: COUIInputPreference? = null
    private var ratioPreference: MortgageInputPreference? = null
    private var fundAmountPreference: COUIInputPreference? = null
    private var businessAmountPreference: COUIPreference? = null
    private var datePreference: COUIMenuPreference? = null
    private var businessYearsPreference: COUIMenuPreference? = null
    private var businessRatePreference: MortgageMenuPreference? = null
    private var fundYearsPreference: COUIMenuPreference? = null
    private var fundRatePreference: MortgageMenuPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.fragment_mortgage_settings, rootKey)
        methodPreference = findPreference("menu_portfolio_method")
        totalPreference = findPreference("input_portfolio_total")
        ratioPreference = findPreference("editText_portfolio_loan_ratio")
        fundAmountPreference = findPreference("input_portfolio_fund_amount")
        businessAmountPreference = findPreference("portfolio_business_amount")
        datePreference = findPreference("menu_portfolio_first_repayment_date")
        businessYearsPreference = findPreference("menu_portfolio_business_years")
        businessRatePreference = findPreference("menu_portfolio_business_rate")
        fundYearsPreference = findPreference("menu_portfolio_fund_years")
        fundRatePreference = findPreference("menu_portfolio_fund_rate")
        setupInputs()
        applyMethod(LoanAmountType.TOTAL_LOAN_AMOUNT)
        applyDate(LocalDate.now())
        // The years are written into info before the menus are built with the same default, so the
        // data and the menus both start at 30.
        info.business.loanYears = DEFAULT_YEARS
        info.fund.loanYears = DEFAULT_YEARS
        setupLoanYearsMenu(R.string.loan_years, businessYearsPreference, LoanCategory.BUSINESS_LOAN, DEFAULT_YEARS, info.business) { }
        setupLoanYearsMenu(R.string.loan_years, fundYearsPreference, LoanCategory.PROVIDENT_FUND_LOAN, DEFAULT_YEARS, info.fund) { }
        setupBindings()
    }

    override fun setupBindings() {
        setupInterestRateMenu(businessRatePreference, info.business, LoanCategory.BUSINESS_LOAN, true) { _, _ -> }
        setupInterestRateMenu(fundRatePreference, info.fund, LoanCategory.PROVIDENT_FUND_LOAN, true) { _, _ -> }
        // The LPR and a first home's fund rate are the defaults.
        selectRate(businessRatePreference, 0, null)
        selectRate(fundRatePreference, 0, null)
        // The rate text is built from each part's data after selectRate, so it shows the default
        // rate just chosen.
        setInterestRateText(businessRatePreference, buildInterestRateText(true, info.business).toString())
        setInterestRateText(fundRatePreference, buildInterestRateText(true, info.fund).toString())
    }

    private fun setupInputs() {
        setupMethodMenu(methodPreference, totalPreference, { info.calculationMethod }, ::applyMethod)
        totalPreference?.editText?.let { field ->
            watcherRegistry.register(totalPreference, AmountWatcher(field) {
                info.totalAmount = it
                updateParts()
            })
        }
        // The field is cut to 9 characters, and the watcher below caps the value at MAX_FUND_LOAN.
        fundAmountPreference?.editText?.filters = arrayOf(InputFilter.LengthFilter(9))
        fundAmountPreference?.editText?.let { field ->
            watcherRegistry.register(fundAmountPreference, AmountWatcher(field, MAX_FUND_LOAN) {
                info.fund.totalAmount = it
                updateParts()
            })
        }
        datePreference?.onPreferenceClickListener = object : BaseDatePickerListener() {
            override fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
                // applyDate gives the one picked date to both parts.
                applyDate(LocalDate.of(year, month, dayOfMonth))
            }
        }
        ratioPreference?.let { ratio ->
            setupRatioInput(ratio)
            ratio.onPreferenceChangeListener = object : BasePreferenceChangeListener() {
                override fun onChange(preference: Preference, newValue: Any): Boolean {
                    // Empty or non-numeric text turns into null rather than failing, and
                    // updateParts then passes that null to calculateLoanAmount.
                    info.loanRatio = newValue.toString().toDoubleOrNull()
                    updateParts()
                    return super.onChange(preference, newValue)
                }
            }
        }
    }

    private fun applyMethod(type: LoanAmountType) {
        info.calculationMethod = type
        // The ratio is only shown in house-price mode. Switching the method clears both its text
        // and info.loanRatio, so an old ratio is not applied to the new kind of total.
        val byPrice = type == LoanAmountType.TOTAL_HOUSE_PRICE
        inputHelper.beginUpdate()
        ratioPreference?.isVisible = byPrice
        ratioPreference?.setValueText("")
        inputHelper.endUpdate()
        info.loanRatio = null
        applyCalculationMethod(totalPreference, type)
    }

    private fun applyDate(date: LocalDate) {
        // The commercial date goes through the shared helper with datePreference, and the fund
        // part's date is copied directly, so the two parts never differ.
        applyFirstRepaymentDate(datePreference, info.business, date)
        info.fund.firstRepaymentDate = date
    }

    /** The commercial part is the loan (from the price and the ratio, 7 while none is typed) less the fund part. */
    private fun updateParts() {
        val loan = if (info.calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) {
            calculateLoanAmount(info.totalAmount, info.loanRatio).also {
                ratioPreference?.setDisplayText(
                    String.format(getString(R.string.percents), "") + " " + FormatUtils.formatAmount(it) + getString(R.string.ten_thousand)
                )
            }
        } else {
            info.totalAmount ?: 0.0
        }
        // A fund amount that has not been entered counts as 0. For example, a loan of 100 with a
        // fund part of 40 leaves 60, in ten-thousand yuan. A fund part larger than the loan makes
        // this negative, and validateInputs rejects that.
        val business = loan - (info.fund.totalAmount ?: 0.0)
        info.business.totalAmount = business
        businessAmountPreference?.summary = FormatUtils.formatAmount(business) + " " + getString(R.string.ten_thousand)
    }

    fun getCombinedSubmitData(): CommercialLoanInfo? = info

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the refresh, so one request leads to exactly one refresh.
        if (activityViewModel?.isPortfolioRefreshPending() == true) {
            activityViewModel?.setPortfolioRefreshPending(false)
            refreshRates()
            refreshViews()
        }
    }

    override fun notifyActivity() {
        (getActivity() as? MortgageConvertActivity)?.updateConfirmButton(info.isValid(), ResultType.PORTFOLIO)
    }

    override fun validateInputs(): Boolean {
        // The checks run in order: a zero or missing total comes first, with the message chosen by
        // mode, then the fund part, then the commercial part. A true result means a toast was
        // shown and the input is rejected. For example, a total of 100 with a fund part of 120
        // gives a commercial part of −20, which shows business_loan_cannot_0.
        val message = when {
            (info.totalAmount ?: 0.0) == 0.0 -> if (info.calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) {
                R.string.house_total_price_cannot_0
            } else {
                R.string.total_loan_cannot_0
            }
            (info.fund.totalAmount ?: 0.0) == 0.0 -> R.string.fund_loan_cannot_0
            (info.business.totalAmount ?: 0.0) <= 0.0 -> R.string.business_loan_cannot_0
            else -> return false
        }
        WindowUtils.makeCustomToast(requireContext(), getString(message)).show()
        return true
    }

    /**
     * Only the ratio is listed as an input preference; the total and fund fields are handed over
     * as raw EditTexts in getInputViews.
     */
    override fun getInputPreferences(): Array<COUIInputPreference?> = arrayOf(ratioPreference)

    override fun getCalculationPreferences(): Array<COUIPreference?> = arrayOf(methodPreference)

    override fun getInputViews(): Array<View?> = arrayOf(totalPreference?.editText, fundAmountPreference?.editText)

    companion object {
        private const val DEFAULT_YEARS = 30
        // This is in ten-thousand yuan, like every amount on the page, so 200 is 2 million yuan.
        private const val MAX_FUND_LOAN = 200.0
    }
}
