/*
 * This fragment drives the provident-fund inputs of a mortgage conversion screen. It binds the
 * preference rows for calculation method, total amount, first repayment date, loan years, loan
 * ratio, loan amount and interest rate to one ProvidentFundLoanState held in loanModel. A view
 * model feeds rate types, rate options, years and custom rate back through LiveData observers,
 * which write into loanModel. Listeners and text watchers also write into loanModel, and
 * notifyActivity then decides whether the host's confirm button is enabled. State outlives
 * recreation because saveInputs puts loanModel into the activity view model's loanDataMap, and
 * onCreatePreferences reads it back as savedLoanData for restoreState and refreshFromState to
 * replay.
 */
package app.loan.settings

import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference

import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity
import com.android.calculator2.ui.prefrence.mortgage.CalculationMethodMenuPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.android.calculator2.viewmodel.mortgage.ConvertRepository
import com.android.calculator2.viewmodel.mortgage.ConvertViewModelFactory
import com.android.calculator2.viewmodel.mortgage.PFFragMortgageConvertViewModel
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.oneplus.calculator.R

import app.util.Constants
import app.util.WindowUtils

import app.helper.FormatUtils
import app.helper.RangeValidator
import app.input.InputWatcher
import app.input.TextInputCallback
import app.model.LoanAmountType
import app.model.LoanCategory
import app.model.LoanData
import app.model.NumberRangeRule
import app.model.ProvidentFundLoanState

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate

@Suppress("DEPRECATION")
class MortgageConvertProvidentFundFragment : LoanInputController() {
    companion object {

    }

    /**
     * Typed view of mortgageViewModel. It stays null until createViewModel runs, which is why
     * every use goes through a safe call.
     */
    private var viewModel: PFFragMortgageConvertViewModel? = null
    /**
     * Builds the view model through a factory over a ConvertRepository on the application. Because
     * the ViewModelProvider is scoped to this fragment, it returns the same instance after a
     * configuration change. attachLoanData then passes the view model the loanModel reference that
     * the rest of this class edits.
     */
    override fun createViewModel() {
        val application: Application = requireActivity().application
        val repository = ConvertRepository(application)
        val factory = ConvertViewModelFactory(repository)
        mortgageViewModel = ViewModelProvider(this, factory).get(PFFragMortgageConvertViewModel::class.java)
        viewModel = mortgageViewModel as PFFragMortgageConvertViewModel
        viewModel?.attachLoanData(loanModel)
    }

    /**
     * The observers form a chain. A new rate-type list triggers refreshRateOptions, whose result
     * arrives in rateOptionEntries and rebuilds the interest-rate text. The current interest rate
     * is passed with 1.0 as the FormatUtils.orDefault fallback.
     */
    override fun observeViewModel() {
        viewModel?.let { model ->
            model.rateTypeEntries.observe(this) { result ->
                storeRateTypes(result)
                showRateTypes(result!!)
                val totalType = model.selectedRateType.value
                model.refreshRateOptions(totalType, FormatUtils.orDefault(loanModel.interestRate?.rate, 1.0))
            }

            model.rateOptionEntries.observe(this) { result ->
                storeRateOptions(result)
                showRateOptions(result!!)
                setInterestRateText(interestRatePreference, buildInterestRateText(false, loanModel).toString())
            }

            // Years and custom-rate updates from the view model land in loanModel, and the confirm
            // button is re-evaluated each time.
            model.loanYearsData.observe(this) { months ->
                loanModel.loanYears = months
                notifyActivity()
            }

            model.customRateData.observe(this) { rate ->
                loanModel.customRate = rate
                notifyActivity()
            }

            // A rate-type change redraws the rate text at once, before the option list for that
            // type is emitted.
            model.selectedRateType.observe(this) { _ ->
                setInterestRateText(interestRatePreference, buildInterestRateText(false, loanModel).toString())
            }
        }
    }

    /**
     * When the interest-rate menu reports a non-null rate type or rate, the choice is forwarded to
     * the view model. The observers above then carry the result back into loanModel and the UI.
     */
    override fun setupBindings() {
        viewModel?.let { model ->
            setupInterestRateMenu(interestRatePreference, loanModel, LoanCategory.PROVIDENT_FUND_LOAN) { rateType, rate ->
                if (rateType != null) {
                    model.selectRateType(rateType)
                }
                if (rate != null) {
                    model.applyCustomRate(rate)
                }
            }
            // Starts at rate-type index 0. refreshFromState may later reselect a saved index.
            model.selectRateType(0)
        }
    }

    /**
     * Inflates the preference XML and looks up each row by key. It then reads any earlier snapshot
     * before writing defaults. The as? cast leaves savedLoanData null when the map has no entry
     * under the tag or holds another type.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.fragment_mortgage_convert_provident_fund, rootKey)
        calculationMethodPreference = findPreference(KEY_PF_CALCULATION)
        totalLoansPreference = findPreference(KEY_PF_LOANS)
        firstRepaymentPreference = findPreference(KEY_PF_FIRST_REPAY)
        loanYearsPreference = findPreference(KEY_PF_LOAN_YEARS)
        loanRatioPreference = findPreference(KEY_PF_LOAN_RATIO)
        loanAmountPreference = findPreference(KEY_PF_LOAN_AMOUNT)
        interestRatePreference = findPreference(KEY_PF_RATE)
        savedLoanData =
            activityViewModel?.loanDataMap?.get(TAG_MORTGAGE_PF) as? ProvidentFundLoanState
        // Defaults are written before setupPreferences attaches this fragment's listeners and
        // watchers.
        setDefaultValues()
        setupPreferences()
    }

    override fun onDataReset() {
    }
    /**
     * The field is set only when the host is a MortgageConvertActivity. Otherwise it stays null,
     * and notifyActivity has nothing to update.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getActivity() is MortgageConvertActivity) {
            activity = getActivity() as MortgageConvertActivity
        }
        setLoanData(loanModel)
    }
    /**
     * Snapshot taken from loanDataMap in onCreatePreferences. When isStateEmpty says it holds
     * nothing, restoreState and refreshFromState return at once.
     */
    private var savedLoanData: ProvidentFundLoanState? = null
    /**
     * Live state edited by every listener, watcher and observer. saveInputs stores this same
     * instance in loanDataMap.
     */
    private var loanModel: ProvidentFundLoanState = ProvidentFundLoanState()
    private var calculationMethodPreference: CalculationMethodMenuPreference? = null
    private var totalLoansPreference: COUIInputPreference? = null
    private var firstRepaymentPreference: COUIMenuPreference? = null

    private var loanYearsPreference: COUIMenuPreference? = null
    private var loanRatioPreference: MortgageInputPreference? = null
    private var loanAmountPreference: MortgageInputPreference? = null
    private var interestRatePreference: MortgageMenuPreference? = null
    /**
     * Holds the last value returned by applyFirstRepaymentDate, either from the defaults, a
     * restore or the date picker.
     */
    private var firstRepaymentDate: LocalDate? = null
    /**
     * These keys must match the preference XML. findPreference returns null for a missing key, and
     * the safe calls on that row then do nothing.
     */
    private val KEY_PF_CALCULATION = "menu_calculation_provident_method"
    private val KEY_PF_LOANS = "input_total_loans"
    private val KEY_PF_FIRST_REPAY = "menu_first_repayment_date"
    private val KEY_PF_LOAN_YEARS = "menu_loan_years"
    private val KEY_PF_LOAN_RATIO = "editText_loan_ratio"
    private val KEY_PF_LOAN_AMOUNT = "editText_loan_amount"
    private val KEY_PF_RATE = "menu_loan_interest_rate"
    /**
     * Key into loanDataMap, shared by saveInputs and onCreatePreferences.
     */
    private val TAG_MORTGAGE_PF = "MortgageConvertProvidentFundFragment"
    /**
     * Inside this class the name activity refers to this field, so onCreate reaches the host
     * through getActivity() explicitly.
     */
    private var activity: MortgageConvertActivity? = null

    /**
     * Order matters for the ratio and amount rows. bindRatioInput and bindAmountInput apply their
     * range rules first, and the custom handling and listeners are attached after that.
     */
    private fun setupPreferences() {
        setupMethodListener()
        setupTotalLoansInput()
        setupRepaymentDateListener()
        loanRatioPreference?.let { pref ->
            val hint = pref.ratioInputStyle
            // Ratio rule: limit 10.0 with one decimal digit. The hint is the percents format with
            // an empty value, and hintOrigin carries the preference's own input style.
            RangeValidator.bindRatioInput(context, loanRatioPreference,
                NumberRangeRule(
                    minIntegerDigits = 8,
                    limit = 10.0,
                    decimalDigits = 1,
                    errorMessageResId = R.string.number_greater_than_0_and_than_equal_10,
                    hintText = String.format(getString(R.string.percents), ""),
                    hintOrigin = hint,
                    decimalPlacesMessage = Constants.defaultValue.toInt().toString()
                )
            )
        }
        setupLoanRatioInput()
        loanAmountPreference?.let { pref ->
            val initialHint = pref.amountInputStyle
            // Amount rule: limit 99999.999 with no decimals. The hint is "0" followed by the
            // ten-thousand unit string.
            RangeValidator.bindAmountInput(
                context,
                loanAmountPreference,
                NumberRangeRule(8, 99999.999, 0, R.string.app_name, "0" + getString(R.string.ten_thousand), initialHint)
            )
        }
        setupLoanAmountListener()
    }

    /**
     * A safe-call assignment evaluates its right-hand side only when the receiver is non-null, so
     * the !! cannot throw here. The same holds in setupLoanAmountListener.
     */
    fun setupMethodListener() {
        calculationMethodPreference?.onPreferenceChangeListener =
            CalculationMethodChangeListener(this, calculationMethodPreference!!)
    }

    /**
     * Maps the selected menu label to a LoanAmountType. Any label other than
     * by_the_total_amount_of_loans counts as house price.
     */
    private inner class CalculationMethodChangeListener(
        private val fragment: MortgageConvertProvidentFundFragment,
        private val calculationPreference: CalculationMethodMenuPreference
    ) : BasePreferenceChangeListener() {
        override fun onChange(preference: Preference, newValue: Any): Boolean {
            calculationPreference.setAssignment(newValue.toString())
            val newAmountType = if (newValue.toString() == fragment.getString(R.string.by_the_total_amount_of_loans)) {
                LoanAmountType.TOTAL_LOAN_AMOUNT
            } else {
                LoanAmountType.TOTAL_HOUSE_PRICE
            }
            // Acts only on a real change, for example going from TOTAL_LOAN_AMOUNT to
            // TOTAL_HOUSE_PRICE. It reshapes the rows and clears the total field before storing
            // the new method. Any watcher reaction to the clearing therefore still sees the old
            // method in loanModel.
            if (newAmountType != fragment.loanModel.calculationMethod) {
                fragment.refreshInputs(newAmountType)
                fragment.totalLoansPreference?.editText?.setText("")
                fragment.loanModel.calculationMethod = newAmountType
            }
            // Whether the new value is accepted is left to BasePreferenceChangeListener.
            return super.onChange(preference, newValue)
        }
    }

    /**
     * LengthFilter(9) caps the raw text at nine characters. Done or Enter drops focus, and
     * returning false leaves the event unconsumed so the default editor action still runs.
     */
    private fun setupTotalLoansInput() {
        totalLoansPreference?.let {
            it.editText?.filters = arrayOf(InputFilter.LengthFilter(9))
            addTextWatcher(it.editText)
            it.editText?.imeOptions = EditorInfo.IME_ACTION_DONE
            it.editText?.setOnEditorActionListener { _, actionId, event ->
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    view?.findFocus()?.clearFocus()
                }
                false
            }
        }
    }

    fun setupRepaymentDateListener() {
        firstRepaymentPreference?.onPreferenceClickListener = RepaymentDateListener(this)
    }
    fun setupLoanAmountListener() {
        loanAmountPreference?.onPreferenceChangeListener = LoanAmountChangeListener(this, loanAmountPreference!!)
    }
    /**
     * Registers the ratio row without a watcher and lets inputHelper report formatted text,
     * out-of-range values and cursor resets through the callback below.
     */
    fun setupLoanRatioInput() {
        loanRatioPreference?.apply {
            val preference = this
            val fragment = this@MortgageConvertProvidentFundFragment
            fragment.watcherRegistry.register(preference, null)
            fragment.inputHelper.bind(preference, object : TextInputCallback {
                override fun onFormatted(input: String) {
                    preference.inputEditText?.setText(input)
                }

                override fun onOutOfRange(input: String) {
                    // The toast can be suppressed through suppressToastFlag, but the ratio is
                    // always reset to Constants.defaultValue.
                    if(!fragment.suppressToastFlag.get()){
                        WindowUtils.makeCustomToast(
                            preference.context, fragment.getString(R.string.number_greater_than_0_and_than_equal_10)
                        ).show()
                    }
                    // The model and the field are both reset to the same default, so they cannot
                    // disagree after a rejected value.
                    val defaultRatio = Constants.defaultValue
                    fragment.loanModel.loanRatio = defaultRatio
                    preference.inputEditText?.setText(FormatUtils.formatNumberText(defaultRatio.toString()))
                }

                // Puts the cursor at the end after the text has been rewritten programmatically.
                override fun onCursorReset() {
                    val editText = preference.inputEditText
                    editText?.setSelection(editText.text.length, editText.text.length)
                }
            })
            // Ratio changes are handled by LoanAmountBinding, which exposes the loan-amount row
            // and loanModel to BasePreferenceBinding.
            onPreferenceChangeListener = LoanAmountBinding(fragment)
            setImeOptions(EditorInfo.IME_ACTION_DONE)
            // Focus is cleared on Done, and on Enter unless the action is NEXT, so a NEXT action
            // can still move focus on.
            setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event?.keyCode == KeyEvent.KEYCODE_ENTER && actionId != EditorInfo.IME_ACTION_NEXT)) {
                    fragment.view?.findFocus()?.clearFocus()
                }
                false
            }
        }
    }

    /**
     * The watcher is registered under totalLoansPreference, not under the edit text passed in.
     */
    fun addTextWatcher(editText: COUIEditText) {
        val watcher = TotalLoansTextWatcher(editText, this)
        watcherRegistry.register(totalLoansPreference, watcher)
    }

    /**
     * Nested without inner, so it reaches the fragment's private members through the explicit
     * fragment reference. getMaxValue supplies the ceiling, and onValueExceeded writes the clamped
     * value back.
     */
    private class TotalLoansTextWatcher(
        private val editText: COUIEditText,
        private val fragment: MortgageConvertProvidentFundFragment
    ) : InputWatcher(editText) {
        override fun onValueChanged(value: String?) {
            if (value != null) {
                val numberValue = value.toDoubleOrNull()
                // In loan-amount mode, a value above 200 returns early and leaves loanModel
                // untouched. For example, "250" keeps the previous totalAmount.
                if (numberValue != null && fragment.loanModel.calculationMethod == LoanAmountType.TOTAL_LOAN_AMOUNT &&
                    numberValue > 200.0) {
                    return
                }
            }

            // A null value becomes the string "null", which does not parse, so null and
            // non-numeric input both clear totalAmount.
            fragment.loanModel.totalAmount = value.toString().toDoubleOrNull()
            if (fragment.loanModel.calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) {
                val housePrice = fragment.loanModel.totalAmount ?: 0.0
                // When a house price is entered but no ratio is set, the ratio is taken from the
                // ratio row's assignment text and echoed back into that row. If the text is not
                // numeric, the ratio stays null.
                if (housePrice != 0.0 && (fragment.loanModel.loanRatio == null || fragment.loanModel.loanRatio == 0.0)) {
                    fragment.loanModel.loanRatio = fragment.loanRatioPreference?.getAssignment().toString().toDoubleOrNull()
                    fragment.loanRatioPreference?.setInputText(
                        FormatUtils.formatNumberText(fragment.loanModel.loanRatio?.toString() ?: "")
                    )
                }
                val loanAmount = fragment.calculateLoanAmount(
                    fragment.loanModel.totalAmount, fragment.loanModel.loanRatio
                )
                // A negative result leaves loanModel.loanAmount unchanged, but the display row
                // below is still updated with it.
                if (loanAmount >= 0.0){
                    fragment.loanModel.loanAmount = loanAmount
                }
                fragment.loanAmountPreference
                    ?.setDisplayText(FormatUtils.formatAmount(loanAmount) + " " + fragment.getString(R.string.ten_thousand))
            }
            fragment.notifyActivity()
        }

        /**
         * House-price mode derives the ceiling from calculateMaxTotal with 200 and the ratio,
         * using 7.0 when the ratio is null or 0. Loan-amount mode uses a flat 200 at scale 0.
         */
        override fun getMaxValue(maxAmount: Double): BigDecimal {
            val limitBigDecimal = if (fragment.loanModel.calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) {
                if (fragment.loanModel.loanRatio == null || fragment.loanModel.loanRatio == 0.0) {
                    FormatUtils.toBigDecimal(fragment.calculateMaxTotal(200.0, 7.0))
                } else {
                    FormatUtils.toBigDecimal(fragment.calculateMaxTotal(200.0, fragment.loanModel.loanRatio))
                }
            } else {
                BigDecimal(200).setScale(0, RoundingMode.HALF_UP)
            }
            return limitBigDecimal
        }

        /**
         * toPlainString keeps the written-back limit free of exponent notation before it is
         * formatted.
         */
        override fun onValueExceeded(maxAmount: Double, bigDecimal: BigDecimal) {
            val fixedValue = FormatUtils.formatNumberText(bigDecimal.toPlainString())
            editText.setText(fixedValue)
            WindowUtils.makeCustomToast(
                editText.context, fragment.getString(R.string.loans_shall_not_exceed_2_million)
            ).show()
        }
    }

    private inner class LoanAmountChangeListener(
        private val fragment: MortgageConvertProvidentFundFragment,
        private val inputPreference: MortgageInputPreference
    ) : BasePreferenceChangeListener() {
        /**
         * Shows the value with the ten-thousand unit appended and stores it parsed. Non-numeric
         * text sets loanAmount to null.
         */
        override fun onChange(preference: Preference, newValue: Any): Boolean {
            inputPreference.setAssignment(newValue.toString() + fragment.getString(R.string.ten_thousand))
            fragment.loanModel.loanAmount = newValue.toString().toDoubleOrNull()

            return super.onChange(preference, newValue)
        }
    }

    private inner class RepaymentDateListener(private val fragment: MortgageConvertProvidentFundFragment) : BaseDatePickerListener() {
        /**
         * LocalDate.of takes a 1-based month and throws DateTimeException for out-of-range parts,
         * so onDateSet must receive months 1 to 12.
         */
        override fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
            fragment.firstRepaymentDate =
                fragment.applyFirstRepaymentDate(fragment.firstRepaymentPreference, fragment.loanModel, LocalDate.of(year, month, dayOfMonth))
        }
    }

    private inner class LoanAmountBinding(private val fragment: MortgageConvertProvidentFundFragment) : BasePreferenceBinding() {
        override fun getPreference(): MortgageInputPreference? = fragment.loanAmountPreference
        override fun getLoanData(): LoanData = fragment.loanModel
    }

    /**
     * Puts the screen in loan-amount mode with today as first repayment date and 30 years. It then
     * selects rate type 0 and evaluates the confirm button.
     */
    private fun setDefaultValues() {
        val defaultAmountType = LoanAmountType.TOTAL_LOAN_AMOUNT
        // The label comes from menu_calculation_method_item, index 1 for house price and 0
        // otherwise. Since the default here is TOTAL_LOAN_AMOUNT, index 0 is used, and the menu
        // value index is kept in step.
        calculationMethodPreference?.setAssignment(
            if (defaultAmountType == LoanAmountType.TOTAL_HOUSE_PRICE)
                resources.getStringArray(R.array.menu_calculation_method_item)[1] else
                resources.getStringArray(R.array.menu_calculation_method_item)[0]
        )
        val methodIndex = if (defaultAmountType == LoanAmountType.TOTAL_HOUSE_PRICE) 1 else 0
        calculationMethodPreference?.setValueIndex(methodIndex)

        loanModel.calculationMethod = defaultAmountType
        refreshInputs(defaultAmountType)

        applyCalculationMethod(totalLoansPreference, defaultAmountType)

        firstRepaymentDate = applyFirstRepaymentDate(firstRepaymentPreference, loanModel, LocalDate.now())

        val defaultYears = 30
        setLoanYears(defaultYears)
        loanModel.loanYears = defaultYears

        // setupBindings runs after the years menu is built, so the initial selectRateType(0)
        // happens with years already at 30.
        setupBindings()
        notifyActivity()
    }

    /**
     * The menu callback stores the chosen years in loanModel. For a non-null choice, it also
     * passes the years to the view model with the current rate, falling back to 1.0.
     */
    private fun setLoanYears(years: Int) {
        setupLoanYearsMenu(
            R.string.loan_years, loanYearsPreference,
            LoanCategory.PROVIDENT_FUND_LOAN, years, loanModel
        ) { selectedYears ->
            loanModel.loanYears = selectedYears
            if (selectedYears != null) {
                viewModel?.onLoanYearsChanged(selectedYears, FormatUtils.orDefault(loanModel.interestRate?.rate, 1.0))
            }
        }
    }

    /**
     * Copies each row's visible text into loanModel, stripping the ten-thousand unit from the
     * amount display. It then stores the instance in loanDataMap for onCreatePreferences to pick
     * up.
     */
    private fun saveInputs() {
        loanModel.totalText = totalLoansPreference?.editText?.text.toString()
        loanModel.loanRatioText = loanRatioPreference?.inputEditText?.text.toString()
        loanModel.loanAmountText = loanAmountPreference?.displayText.toString().replace(getString(R.string.ten_thousand), "")
        loanModel.interestRateText = interestRatePreference?.assignmentText
        loanModel.rateTypeIndex = viewModel?.selectedRateType?.value

        activityViewModel?.loanDataMap?.put(TAG_MORTGAGE_PF, loanModel)
    }

    /**
     * Replays savedLoanData with restoringFlag held for the whole pass. The method comes first so
     * that refreshInputs shows or hides the ratio and amount rows before their values are set.
     * Ratio and amount are restored only in house-price mode.
     */
    private fun restoreState(view: View, savedInstanceState: Bundle?) {
        if (isStateEmpty(savedLoanData)) return
        restoringFlag.set(true)
        savedLoanData?.calculationMethod?.let { amountType ->
            calculationMethodPreference?.setAssignment(
                if (amountType == LoanAmountType.TOTAL_HOUSE_PRICE)
                    resources.getStringArray(R.array.menu_calculation_method_item)[1] else
                    resources.getStringArray(R.array.menu_calculation_method_item)[0]
            )
            val methodIndex = if (amountType == LoanAmountType.TOTAL_HOUSE_PRICE) 1 else 0
            calculationMethodPreference?.setValueIndex(methodIndex)
            loanModel.calculationMethod = amountType
            refreshInputs(amountType)
        }

        if (loanModel.calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) {
            savedLoanData?.loanRatioText?.let { ratio ->
                loanModel.loanRatio = savedLoanData?.loanRatio
                loanRatioPreference?.setValueText(ratio)
            }
            savedLoanData?.loanAmountText?.let {
                loanModel.loanAmount = savedLoanData?.loanAmount
                loanAmountPreference?.setDisplayText(it + getString(R.string.ten_thousand)) }
        }

        // The total is set after the ratio, so any watcher reaction to this setText computes
        // against the restored ratio.
        savedLoanData?.totalText?.let {
            loanModel.totalAmount = savedLoanData?.totalAmount
            totalLoansPreference?.editText?.setText(it)
        }

        savedLoanData?.firstRepaymentDate?.let { date ->
            firstRepaymentDate = applyFirstRepaymentDate(firstRepaymentPreference, loanModel, date)
            loanModel.firstRepaymentDate = date
        }
        savedLoanData?.loanYears?.let { years ->
            setLoanYears(years)
            loanModel.loanYears = years
        }

        // Rate mode, custom rate and interest-rate text are restored by refreshFromState.
        refreshFromState()
        notifyActivity()
        restoringFlag.set(false)
    }
    /**
     * State goes to the activity view model through saveInputs, not into the Bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveInputs()
    }
    /**
     * Restoring waits until the view exists, because it writes into the rows' edit texts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreState(view, savedInstanceState)
    }
    /**
     * Saves before super runs, so the snapshot reflects the rows as they were before the
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        saveInputs()
        super.onConfigurationChanged(newConfig)
    }
    /**
     * inputHelper.beginUpdate and endUpdate bracket the programmatic changes. House-price mode
     * makes the ratio and amount rows visible and focusable, and switches the total field's IME
     * action to NEXT so the keyboard can move on.
     */
    private fun refreshInputs(amountType: LoanAmountType) {
        inputHelper.beginUpdate()

        loanRatioPreference?.isVisible = (amountType == LoanAmountType.TOTAL_HOUSE_PRICE)
        loanAmountPreference?.isVisible = (amountType == LoanAmountType.TOTAL_HOUSE_PRICE)

        if (amountType == LoanAmountType.TOTAL_HOUSE_PRICE) {
            loanRatioPreference?.setDisplayText(String.format(getString(R.string.percents), ""))
        } else {
            loanRatioPreference?.setValueText("")
        }
        loanRatioPreference?.inputEditText?.isFocusable = (amountType == LoanAmountType.TOTAL_HOUSE_PRICE)
        loanRatioPreference?.inputEditText?.isFocusableInTouchMode = (amountType == LoanAmountType.TOTAL_HOUSE_PRICE)
        loanAmountPreference?.inputEditText?.isFocusable = (amountType == LoanAmountType.TOTAL_HOUSE_PRICE)
        loanAmountPreference?.inputEditText?.isFocusableInTouchMode = (amountType == LoanAmountType.TOTAL_HOUSE_PRICE)
        totalLoansPreference?.editText?.setBoxBackgroundMode(
            if (amountType == LoanAmountType.TOTAL_HOUSE_PRICE) 1 else 3
        )
        totalLoansPreference?.editText?.imeOptions = if (amountType == LoanAmountType.TOTAL_HOUSE_PRICE)
            EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE

        inputHelper.endUpdate()
        totalLoansPreference?.inputView?.setTitle(
            if (amountType == LoanAmountType.TOTAL_HOUSE_PRICE)
                String.format(getString(R.string.total_price_of_the_house), getString(R.string.ten_thousand))
            else
                String.format(getString(R.string.total_loans), getString(R.string.ten_thousand))
        )
    }

    override fun getExtraViews(): Array<View> = emptyArray()
    /**
     * Returns true when a problem was found and toasted, and false when inputs pass. Example: in
     * house-price mode with total 300 and loan amount 210, the 2-million toast is shown and the
     * result is true. Loan-amount mode checks only totalAmount.
     */
    override fun validateInputs(): Boolean {
        return if (loanModel.calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) {
            if (loanModel.totalAmount == null || loanModel.totalAmount == 0.0) {
                WindowUtils.makeCustomToast(getContext(), getString(R.string.house_total_price_cannot_0)).show()
                true
            } else if (loanModel.loanAmount == null || loanModel.loanAmount == 0.0) {
                WindowUtils.makeCustomToast(getContext(), getString(R.string.total_loan_cannot_0)).show()
                true
            } else {
                if ((loanModel.loanAmount ?: 0.0) > 200.0) {
                    WindowUtils.makeCustomToast(
                        getContext(), getString(R.string.loans_shall_not_exceed_2_million)).show()
                    true
                } else false
            }
        } else {
            if (loanModel.totalAmount == null || loanModel.totalAmount == 0.0) {
                WindowUtils.makeCustomToast(getContext(), getString(R.string.total_loan_cannot_0)).show()
                true
            } else false
        }
    }

    /**
     * Returns the live instance, not a copy, so callers see and make edits shared with this
     * fragment.
     */
    fun getLoanModel() = loanModel


    override fun getInputPreferences(): Array<COUIInputPreference?> {
        return arrayOf(loanRatioPreference)
    }

    override fun getCalculationPreferences(): Array<COUIPreference?> {
        return arrayOf(calculationMethodPreference)
    }

    override fun getInputViews(): Array<View?> = arrayOf(
        totalLoansPreference?.editText
    )
    /**
     * Runs refreshFromState with restoringFlag set, then clears the flag.
     */
    override fun onRestoreState() {
        restoringFlag.set(true)
        refreshFromState()
        restoringFlag.set(false)
    }

    /**
     * Rate mode and custom rate are replayed only when saved rate text exists. The saved rate-type
     * index is reselected only if rateMode is null, and defaults to 0. An empty snapshot returns
     * before notifyActivity is reached.
     */
    private fun refreshFromState() {
        if (isStateEmpty(savedLoanData)) return
        savedLoanData?.let {
            it.loanYears?.let { yearsValue ->
                setLoanYears(yearsValue)
                loanModel.loanYears = yearsValue
            }

            if (it.interestRateText != null) {
                loanModel.rateMode = it.rateMode

                if (loanModel.rateMode == null){
                    viewModel?.selectRateType(it.rateTypeIndex ?: 0)
                }

                loanModel.customRate = it.customRate
            }

            it.interestRate?.let { rateData ->
                loanModel.interestRate = rateData
                // The rate text is rebuilt from the saved rate, type and years rather than from
                // the saved text itself.
                setInterestRateText(
                    interestRatePreference, viewModel?.buildRateText(
                        rateData.rate,
                        rateData.rateType,
                        it.loanYears
                    )
                )
            }
        }
        notifyActivity()
    }
    /**
     * In house-price mode, a loan amount above 200 disables the button whatever isValid says.
     * Example: a loan amount of 250 gives false. Otherwise loanModel.isValid() decides, and a null
     * activity means nothing happens.
     */
    override fun notifyActivity() {
        if (loanModel.calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) {
            if ((loanModel.loanAmount ?: 0.0) > 200.0) {
                activity?.updateConfirmButton(false, ResultType.FUND)
                return
            }
        }
        activity?.updateConfirmButton(loanModel.isValid(), ResultType.FUND)
    }
}
