package app.loan.settings

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.helper.FormatUtils
import app.helper.RangeValidator
import app.input.InputWatcher
import app.input.TextInputCallback
import app.model.InterestRateType
import app.model.LoanAmountType
import app.model.LoanCategory
import app.model.LoanData
import app.model.NumberRangeRule
import app.util.Constants
import app.util.WindowUtils
import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity
import com.android.calculator2.ui.prefrence.mortgage.CalculationMethodMenuPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.android.calculator2.viewmodel.mortgage.ConvertRepository
import com.android.calculator2.viewmodel.mortgage.PFFragMortgageConvertViewModel
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.oneplus.calculator.R
import helper.KeyboardUtils
import touch.TouchHandler
import touch.TouchUtils
import viewmodel.ConvertSession
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The base of the mortgage screen's loan pages. It builds their rate, years and date rows, keeps
 * the chosen rates in step with the rates in use, works out loans from house prices, and joins the
 * pages to the screen: a touch outside a page's fields ends the input, a touch on the disabled
 * calculate button lets the shown page tell what is missing. Each page reports its validity to the
 * screen through [notifyActivity].
 */
abstract class LoanInputController : PreferenceFragmentCompat() {
    protected var mortgageViewModel: PFFragMortgageConvertViewModel? = null
    protected var activityViewModel: ConvertSession? = null
    val watcherRegistry = WatcherRegistry()
    val inputHelper = InputHelper()
    val suppressToastFlag = AtomicBoolean(false)
    val restoringFlag = AtomicBoolean(false)
    protected val repository: ConvertRepository by lazy { ConvertRepository(requireActivity().application) }
    private var loanData: LoanData? = null
    private var rateTypes: List<String> = emptyList()
    private var rateOptions: List<String> = emptyList()
    private val rateMenus = ArrayList<RateMenu>()

    private class RateMenu(
        val preference: MortgageMenuPreference,
        val data: LoanData,
        val category: LoanCategory,
        val withType: Boolean,
        val onSelected: (Int?, Double?) -> Unit
    )

    open fun createViewModel() {
    }

    open fun observeViewModel() {
    }

    abstract fun setupBindings()

    /** Called when rates are taken in but none are in use (offline without a cache, or cleared). */
    open fun onDataReset() {
    }

    abstract fun notifyActivity()

    /** Views besides the page's fields where a touch does not end the input; none unless a page has some. */
    open fun getExtraViews(): Array<View> = emptyArray()

    /** True when an input is missing or wrong; a message then tells the user. */
    abstract fun validateInputs(): Boolean

    abstract fun getInputPreferences(): Array<COUIInputPreference?>

    abstract fun getCalculationPreferences(): Array<COUIPreference?>

    abstract fun getInputViews(): Array<View?>

    /** Puts back what the page parked in the screen's state, once new rates are shown; most park nothing. */
    open fun onRestoreState() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityViewModel = (context as? MortgageConvertActivity)?.getViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages' bindings use their view model, so it exists before the preferences are made.
        createViewModel()
        observeViewModel()
        super.onCreate(savedInstanceState)
    }

    /** Each page adds its own preferences. */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host = getActivity() as? TouchHandler.Host ?: return
        host.addTouchListener { event ->
            val fields = getInputViews() + getInputPreferences().map { it?.editText } + getExtraViews()
            if (isResumed && !TouchUtils.isTouchInViews(fields, event)) endInput()
        }
        host.addActionListener { isResumed && validateInputs() }
        host.addDismissListener { endInput() }
        host.addFocusListener { visible -> if (!visible && isResumed) endInput() }
    }

    /** The focused field of this page loses its focus and the keyboard, its text tidied. */
    private fun endInput() {
        val focused = view?.findFocus() as? EditText ?: return
        focused.clearFocus()
        val text = focused.text.toString()
        val tidy = FormatUtils.formatInput(text)
        if (tidy != text) focused.setText(tidy)
        getActivity()?.let { KeyboardUtils.hide(it) }
    }

    /** Takes in the rates now in use: every rate row gets its rate again. */
    fun refreshRates() {
        if (repository.houseLoanData() == null) onDataReset()
        mortgageViewModel?.refreshRates()
        rateMenus.forEach { updateRate(it) }
    }

    fun refreshViews() {
        rateMenus.forEach { setInterestRateText(it.preference, buildInterestRateText(it.withType, it.data).toString()) }
        suppressToastFlag.set(true)
        onRestoreState()
        suppressToastFlag.set(false)
        notifyActivity()
    }

    fun setLoanData(data: LoanData) {
        loanData = data
    }

    /** The provident-fund base rate of a first (or second) home for a loan of [years]. */
    fun getBaseRate(firstHome: Boolean, years: Int?): Double? =
        years?.let { repository.baseRate(LoanCategory.PROVIDENT_FUND_LOAN, if (firstHome) 0 else 1, it) }

    fun storeRateTypes(types: List<String>?) {
        rateTypes = types.orEmpty()
    }

    fun showRateTypes(types: List<String>) {
        rateMenus.firstOrNull()?.preference?.rateTypes = types
    }

    fun storeRateOptions(options: List<String>?) {
        rateOptions = options.orEmpty()
    }

    fun showRateOptions(options: List<String>) {
        rateMenus.firstOrNull()?.preference?.rateOptions = options
    }

    fun setInterestRateText(preference: MortgageMenuPreference?, text: String?) {
        preference?.assignmentText = text
    }

    /** The chosen rate's text: a typed rate, or the option (after its type, [withType]) and the rate it gives. */
    fun buildInterestRateText(withType: Boolean, data: LoanData): StringBuilder {
        val text = StringBuilder()
        if (data.rateMode == InterestRateType.CUSTOM) {
            data.customRate?.let { text.append(getString(R.string.rate_custom)).append(' ').append(repository.percentText(it)) }
            return text
        }
        val rate = data.interestRate ?: return text
        val type = rate.rateType ?: 0
        val label = repository.optionLabel(data.category, type, rate.rate ?: repository.defaultOption(data.category, type))
        if (withType) {
            val types = rateTypes.takeIf { data === loanData }.orEmpty().ifEmpty { repository.rateTypes(data.category) }
            // The benchmark type is named as its base option is.
            types.getOrNull(type)?.takeIf { it != label }?.let { text.append(it).append(' ') }
        }
        text.append(label)
        rate.percent?.let { text.append(' ').append(repository.percentText(it)) }
        return text
    }

    /**
     * Makes [preference] the rate row of [data]: its menu offers the options of the chosen type,
     * the other types and a typed rate. The pick is written into [data] and then passed on.
     */
    fun setupInterestRateMenu(
        preference: MortgageMenuPreference?,
        data: LoanData,
        category: LoanCategory,
        withType: Boolean = false,
        onSelected: (Int?, Double?) -> Unit
    ) {
        preference ?: return
        val menu = RateMenu(preference, data, category, withType, onSelected)
        rateMenus.add(menu)
        updateMenuLists(menu)
        preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            preference.showMenu(getString(R.string.rate_custom)) { id -> onRatePicked(menu, id) }
            true
        }
    }

    /** Chooses [type] with its [option] (the type's default when null) for a rate row's loan. */
    fun selectRate(preference: MortgageMenuPreference?, type: Int, option: Double?) {
        val menu = rateMenus.firstOrNull { it.preference === preference } ?: return
        val data = menu.data
        data.rateMode = null
        data.rateTypeIndex = type
        data.interestRate = repository.loanRate(
            menu.category, type, option ?: repository.defaultOption(menu.category, type), data.loanYears
        )
        updateMenuLists(menu)
    }

    private fun onRatePicked(menu: RateMenu, id: Int) {
        val data = menu.data
        when {
            id == MortgageMenuPreference.CUSTOM_ID -> {
                showCustomRateDialog { rate ->
                    data.rateMode = InterestRateType.CUSTOM
                    data.customRate = rate
                    menu.onSelected(null, rate)
                    afterRateChange(menu)
                }
                return
            }
            id >= MortgageMenuPreference.TYPE_ID -> {
                val type = id - MortgageMenuPreference.TYPE_ID
                selectRate(menu.preference, type, data.interestRate?.takeIf { it.rateType == type }?.rate)
                menu.onSelected(type, null)
            }
            else -> {
                val type = data.rateTypeIndex ?: 0
                selectRate(menu.preference, type, repository.rateOptions(menu.category, type).getOrNull(id))
                menu.onSelected(type, null)
            }
        }
        afterRateChange(menu)
    }

    private fun afterRateChange(menu: RateMenu) {
        updateMenuLists(menu)
        setInterestRateText(menu.preference, buildInterestRateText(menu.withType, menu.data).toString())
        notifyActivity()
    }

    private fun showCustomRateDialog(onRate: (Double) -> Unit) {
        val field = EditText(requireContext())
        field.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        field.hint = getString(R.string.rate_custom_hint)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.rate_custom)
            .setView(field)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                field.text.toString().toDoubleOrNull()?.takeIf { it > 0 }?.let(onRate)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** The row's loan gets its rate again from the rates in use and its years; the menu lists follow. */
    private fun updateRate(menu: RateMenu) {
        val rate = menu.data.interestRate ?: return
        val type = rate.rateType ?: 0
        menu.data.interestRate = repository.loanRate(
            menu.category, type, rate.rate ?: repository.defaultOption(menu.category, type), menu.data.loanYears
        )
        updateMenuLists(menu)
    }

    private fun updateMenuLists(menu: RateMenu) {
        val type = menu.data.rateTypeIndex ?: 0
        menu.preference.rateTypes = repository.rateTypes(menu.category)
        menu.preference.rateOptions = repository.rateOptions(menu.category, type).map {
            repository.rateText(menu.category, type, it, menu.data.loanYears)
        }
    }

    /** Makes [preference] the years row of [data], 1 to 30 years, each shown with [format]. */
    fun setupLoanYearsMenu(
        @StringRes format: Int,
        preference: COUIMenuPreference?,
        category: LoanCategory,
        years: Int,
        data: LoanData,
        onSelected: (Int?) -> Unit
    ) {
        preference ?: return
        val values = (1..MAX_LOAN_YEARS).map { it.toString() }
        preference.entries = values.map { getString(format, it.toInt()) }.toTypedArray()
        preference.entryValues = values.toTypedArray()
        preference.value = years.toString()
        preference.summary = getString(format, years)
        preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, value ->
            val selected = value.toString().toIntOrNull()
            preference.summary = selected?.let { getString(format, it) }
            data.loanYears = selected
            onSelected(selected)
            // The base rate depends on the years.
            rateMenus.filter { it.data === data && it.category == category }.forEach {
                updateRate(it)
                setInterestRateText(it.preference, buildInterestRateText(it.withType, it.data).toString())
            }
            notifyActivity()
            true
        }
    }

    fun applyFirstRepaymentDate(preference: COUIMenuPreference?, data: LoanData, date: LocalDate): LocalDate? {
        data.firstRepaymentDate = date
        preference?.summary = date.format(DateTimeFormatter.ofPattern(getString(R.string.mortgage_date_pattern)))
        return date
    }

    /**
     * Makes [menu] a page's calculation-method row, on the first method (by the loan). A method
     * other than [current] goes to [onMethod] and empties the [total] field, which takes at most 9
     * characters.
     */
    fun setupMethodMenu(
        menu: CalculationMethodMenuPreference?,
        total: COUIInputPreference?,
        current: () -> LoanAmountType?,
        onMethod: (LoanAmountType) -> Unit
    ) {
        menu?.setAssignment(resources.getStringArray(R.array.menu_calculation_method_item)[0])
        menu?.onPreferenceChangeListener = object : BasePreferenceChangeListener() {
            override fun onChange(preference: Preference, newValue: Any): Boolean {
                menu?.setAssignment(newValue.toString())
                val type = if (newValue.toString() == getString(R.string.by_the_total_amount_of_loans)) {
                    LoanAmountType.TOTAL_LOAN_AMOUNT
                } else {
                    LoanAmountType.TOTAL_HOUSE_PRICE
                }
                if (type != current()) {
                    onMethod(type)
                    total?.editText?.setText("")
                }
                return super.onChange(preference, newValue)
            }
        }
        total?.editText?.filters = arrayOf(InputFilter.LengthFilter(9))
    }

    /**
     * Binds a loan-ratio field, in tenths from above 0 to 10 with one decimal: a larger ratio is
     * told (unless toasts are held back) and the default ratio put in its place.
     */
    fun setupRatioInput(ratio: MortgageInputPreference) {
        RangeValidator.bindRatioInput(
            context, ratio, NumberRangeRule(
                8, 10.0, 1, R.string.number_greater_than_0_and_than_equal_10,
                String.format(getString(R.string.percents), ""), ratio.ratioInputStyle,
                Constants.defaultValue.toInt().toString()
            )
        )
        inputHelper.bind(ratio, object : TextInputCallback {
            override fun onFormatted(input: String) {
                ratio.inputEditText?.setText(input)
            }

            override fun onOutOfRange(input: String) {
                if (!suppressToastFlag.get()) {
                    WindowUtils.makeCustomToast(
                        ratio.context, getString(R.string.number_greater_than_0_and_than_equal_10)
                    ).show()
                }
                ratio.inputEditText?.setText(FormatUtils.formatNumberText(Constants.defaultValue.toString()))
            }

            override fun onCursorReset() {
                ratio.inputEditText?.let { it.setSelection(it.length()) }
            }
        })
    }

    /**
     * A total field's watcher: its value goes to [store] and the page reports its validity; a
     * value above [max] is refused with a message and [max] put in its place.
     */
    inner class AmountWatcher(
        private val field: EditText,
        private val max: Double? = null,
        private val store: (Double?) -> Unit
    ) : InputWatcher(field) {
        override fun onValueChanged(value: String?) {
            val number = value?.toDoubleOrNull()
            if (max != null && number != null && number > max) return
            store(number)
            notifyActivity()
        }

        override fun getMaxValue(maxAmount: Double): BigDecimal =
            if (max == null) BigDecimal.valueOf(maxAmount) else BigDecimal.valueOf(max)

        override fun onValueExceeded(maxAmount: Double, bigDecimal: BigDecimal) {
            field.setText(FormatUtils.formatNumberText(bigDecimal.toPlainString()))
            WindowUtils.makeCustomToast(field.context, getString(R.string.loans_shall_not_exceed_2_million)).show()
        }
    }

    /** The total field's title: the house price or the loan, in ten thousands. */
    fun applyCalculationMethod(preference: COUIInputPreference?, type: LoanAmountType) {
        preference?.inputView?.setTitle(
            getString(
                if (type == LoanAmountType.TOTAL_HOUSE_PRICE) R.string.total_price_of_the_house else R.string.total_loans,
                getString(R.string.ten_thousand)
            )
        )
    }

    fun calculateLoanAmount(total: Double?, ratio: Double?): Double = loanAmountOf(total, ratio)

    /** The highest house price whose loan at [ratio] stays within [maxLoan], to the cent below. */
    fun calculateMaxTotal(maxLoan: Double, ratio: Double?): Number =
        BigDecimal.valueOf(maxLoan * 10).divide(BigDecimal.valueOf(ratio ?: Constants.defaultValue), 2, RoundingMode.DOWN)

    fun isStateEmpty(data: LoanData?): Boolean = data == null || (data.calculationMethod == null &&
            data.totalAmount == null && data.loanYears == null && data.firstRepaymentDate == null)

    /** Makes input preferences' fields numeric and adds their watchers. */
    class WatcherRegistry {
        fun register(preference: Preference?, watcher: InputWatcher?) {
            val field = (preference as? COUIInputPreference)?.editText ?: return
            field.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            watcher?.let { field.addTextChangedListener(it) }
        }
    }

    /**
     * Checks what is typed into a bound field: a value above the field's limit is reported, leading
     * zeros are dropped. Changes made between [beginUpdate] and [endUpdate], or while restoring,
     * are not checked. The page then reports its validity.
     */
    inner class InputHelper {
        private var updating = 0

        fun beginUpdate() {
            updating++
        }

        fun endUpdate() {
            updating--
        }

        fun bind(preference: MortgageInputPreference, callback: TextInputCallback) {
            preference.inputEditText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (updating > 0 || restoringFlag.get()) return
                    val text = s?.toString().orEmpty()
                    val value = text.toDoubleOrNull()
                    val limit = preference.rangeRule?.limit
                    beginUpdate()
                    if (value != null && limit != null && value > limit) {
                        callback.onOutOfRange(text)
                    } else {
                        val formatted = text.replace(LEADING_ZEROS, "")
                        if (formatted != text) {
                            callback.onFormatted(formatted)
                            callback.onCursorReset()
                        }
                    }
                    endUpdate()
                    notifyActivity()
                }
            })
        }
    }

    companion object {
        const val MAX_LOAN_YEARS = 30
        private val LEADING_ZEROS = Regex("^0+(?=\\d)")

        /** The loan of a house price at a ratio in tenths (7 when none is given). */
        fun loanAmountOf(total: Double?, ratio: Double?): Double = (total ?: 0.0) * (ratio ?: Constants.defaultValue) / 10
    }
}
