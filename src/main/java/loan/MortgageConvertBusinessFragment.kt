/*
 * Builds the commercial-loan form from preferences and ties each input to one BusinessLoanInfo,
 * which the LoanInputController helpers also get through setLoanData. Typed values are written to
 * the model. In house-price mode the loan is recomputed from the price, and a typed loan calls
 * notifyActivity, which sets the activity's confirm button from the model's validity. When the
 * activity flags new rates, onResume takes them in once, and getSubmitData and validateInputs let
 * the activity read and check the model.
 */
package loan

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import app.helper.FormatUtils
import app.helper.RangeValidator
import app.loan.settings.BaseDatePickerListener
import app.loan.settings.BasePreferenceBinding
import app.loan.settings.BasePreferenceChangeListener
import app.loan.settings.LoanInputController
import app.loan.settings.ResultType
import app.model.BusinessLoanInfo
import app.model.LoanAmountType
import app.model.LoanCategory
import app.model.LoanData
import app.model.NumberRangeRule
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
 * The commercial-loan page: the loan (or the house price and the loan ratio), the first repayment
 * date, the years and the rate (LPR with basis points, the benchmark rate with a discount, or a
 * typed rate).
 */
class MortgageConvertBusinessFragment : LoanInputController() {
    /**
     * The one model behind every input; getSubmitData returns this same object.
     */
    private val loanModel = BusinessLoanInfo()
    private var methodPreference: CalculationMethodMenuPreference? = null
    private var totalPreference: COUIInputPreference? = null
    private var datePreference: COUIMenuPreference? = null
    private var yearsPreference: COUIMenuPreference? = null
    private var ratioPreference: MortgageInputPreference? = null
    private var amountPreference: MortgageInputPreference? = null
    private var ratePreference: MortgageMenuPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.fragment_mortgage_convert_business, rootKey)
        methodPreference = findPreference("menu_calculation_business_method")
        totalPreference = findPreference("input_business_total")
        datePreference = findPreference("menu_business_first_repayment_date")
        yearsPreference = findPreference("menu_business_loan_years")
        ratioPreference = findPreference("editText_business_loan_ratio")
        amountPreference = findPreference("editText_business_loan_amount")
        ratePreference = findPreference("menu_business_interest_rate")
        // The model is handed to the base class before any input or menu that writes it is set up.
        setLoanData(loanModel)
        setupInputs()
        // Starts in total-loan mode: the ratio and loan rows are hidden and emptied, and loanRatio
        // and loanAmount are cleared.
        applyMethod(LoanAmountType.TOTAL_LOAN_AMOUNT)
        applyFirstRepaymentDate(datePreference, loanModel, LocalDate.now())
        // The model holds its 30 years before the years menu and the rate menu are set up.
        loanModel.loanYears = DEFAULT_YEARS
        setupLoanYearsMenu(R.string.loan_years, yearsPreference, LoanCategory.BUSINESS_LOAN, DEFAULT_YEARS, loanModel) { }
        setupBindings()
    }

    override fun setupBindings() {
        setupInterestRateMenu(ratePreference, loanModel, LoanCategory.BUSINESS_LOAN) { _, _ -> }
        // The LPR is the default rate type.
        selectRate(ratePreference, 0, null)
        // The text is built from the model after the LPR is selected.
        setInterestRateText(ratePreference, buildInterestRateText(false, loanModel).toString())
    }

    private fun setupInputs() {
        setupMethodMenu(methodPreference, totalPreference, { loanModel.calculationMethod }, ::applyMethod)
        totalPreference?.editText?.let { field ->
            watcherRegistry.register(totalPreference, AmountWatcher(field) {
                // Each change of the total is stored, then the loan is derived again when the page
                // is in house-price mode.
                loanModel.totalAmount = it
                updateLoanAmount()
            })
        }
        datePreference?.onPreferenceClickListener = object : BaseDatePickerListener() {
            override fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
                // LocalDate.of takes months 1 to 12 and throws on a day that does not exist, so
                // the picker's values must arrive in that form.
                applyFirstRepaymentDate(datePreference, loanModel, LocalDate.of(year, month, dayOfMonth))
            }
        }
        ratioPreference?.let { ratio ->
            setupRatioInput(ratio)
            ratio.onPreferenceChangeListener = object : BasePreferenceBinding() {
                override fun getPreference(): MortgageInputPreference? = amountPreference
                override fun getLoanData(): LoanData = loanModel
            }
        }
        amountPreference?.let { amount ->
            RangeValidator.bindAmountInput(
                context, amount, NumberRangeRule(
                    8, MAX_AMOUNT, 0, R.string.loan_amount_out_of_range,
                    "0" + getString(R.string.ten_thousand), amount.amountInputStyle
                )
            )
            // A typed loan stands for the one worked out from the price.
            amount.onPreferenceChangeListener = object : BasePreferenceChangeListener() {
                override fun onChange(preference: Preference, newValue: Any): Boolean {
                    // Text that is not a number leaves the model as it was, and super.onChange
                    // still gives the answer.
                    newValue.toString().toDoubleOrNull()?.let {
                        loanModel.loanAmount = it
                        amount.setDisplayText(getString(R.string.ten_thousand))
                        notifyActivity()
                    }
                    return super.onChange(preference, newValue)
                }
            }
        }
    }

    private fun applyMethod(type: LoanAmountType) {
        loanModel.calculationMethod = type
        val byPrice = type == LoanAmountType.TOTAL_HOUSE_PRICE
        inputHelper.beginUpdate()
        ratioPreference?.isVisible = byPrice
        amountPreference?.isVisible = byPrice
        ratioPreference?.setValueText("")
        amountPreference?.setValueText("")
        inputHelper.endUpdate()
        // Clearing both means a switch of method never keeps a loan or ratio from the other
        // method.
        loanModel.loanRatio = null
        loanModel.loanAmount = null
        applyCalculationMethod(totalPreference, type)
    }

    /** In house-price mode the loan follows from the price and the ratio (7 while none is typed). */
    private fun updateLoanAmount() {
        // Only house-price mode derives the loan; in total-loan mode it is left alone.
        if (loanModel.calculationMethod != LoanAmountType.TOTAL_HOUSE_PRICE) return
        val amount = calculateLoanAmount(loanModel.totalAmount, loanModel.loanRatio)
        loanModel.loanAmount = amount
        amountPreference?.setDisplayText(FormatUtils.formatAmount(amount) + " " + getString(R.string.ten_thousand))
    }

    /** The rates were taken in while the page was away; it takes them in when shown. */
    fun applyLoanData() {
        // Clearing the flag makes onResume take in one set of new rates only once.
        activityViewModel?.setBusinessRefreshPending(false)
    }

    override fun onResume() {
        super.onResume()
        if (activityViewModel?.isBusinessRefreshPending() == true) {
            // The flag is cleared first, then the rates and then the views are refreshed.
            applyLoanData()
            refreshRates()
            refreshViews()
        }
    }

    fun getSubmitData(): BusinessLoanInfo? = loanModel

    override fun notifyActivity() {
        (getActivity() as? MortgageConvertActivity)?.updateConfirmButton(loanModel.isValid(), ResultType.BUSINESS)
    }

    /**
     * True means a toast was shown and the inputs are rejected. A missing total counts as 0 and is
     * checked first, with a message for the house price or the loan by method, then the principal.
     * For example, a total of 0 in house-price mode gives house_total_price_cannot_0.
     */
    override fun validateInputs(): Boolean {
        val message = when {
            (loanModel.totalAmount ?: 0.0) == 0.0 -> if (loanModel.calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) {
                R.string.house_total_price_cannot_0
            } else {
                R.string.total_loan_cannot_0
            }
            (loanModel.principal() ?: 0.0) == 0.0 -> R.string.total_loan_cannot_0
            else -> return false
        }
        WindowUtils.makeCustomToast(requireContext(), getString(message)).show()
        return true
    }

    /**
     * The total is not listed here; its field is given through getInputViews.
     */
    override fun getInputPreferences(): Array<COUIInputPreference?> = arrayOf(ratioPreference, amountPreference)

    override fun getCalculationPreferences(): Array<COUIPreference?> = arrayOf(methodPreference)

    override fun getInputViews(): Array<View?> = arrayOf(totalPreference?.editText)

    companion object {
        private const val DEFAULT_YEARS = 30
        // The largest loan accepted, 99999.999 ten-thousands.
        private const val MAX_AMOUNT = 99999.999
    }
}
