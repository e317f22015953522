package app.helper

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import app.model.NumberRangeRule
import app.util.WindowUtils
import com.android.calculator2.data.mortgage.model.network.HouseLoanData
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * The mortgage rates in use, their cache for offline use, and the limits of the loan pages' number
 * fields.
 */
object RangeValidator {
    private const val PREFS_NAME = "mortgage_loan_data"
    private const val KEY_LOAN_DATA = "house_loan_data"

    @Volatile
    private var currentLoanData: HouseLoanData? = null

    /** Caches fetched rates (as JSON) and puts them in use. */
    @JvmStatic
    fun saveLoanData(context: Context, json: String) {
        prefs(context).edit().putString(KEY_LOAN_DATA, json).apply()
        currentLoanData = parse(json)
    }

    /** Online the rates in use are the ones this visit fetches, not those of an earlier one. */
    @JvmStatic
    fun onNetworkConnected(context: Context) {
        currentLoanData = null
    }

    /** The cached rates as JSON, or null when nothing is cached. */
    @JvmStatic
    fun getCachedLoanData(context: Context): String? = prefs(context).getString(KEY_LOAN_DATA, null)

    /** Offline the cached rates are put in use. */
    @JvmStatic
    fun restoreCachedLoanData(context: Context) {
        currentLoanData = getCachedLoanData(context)?.let { parse(it) }
    }

    @JvmStatic
    fun currentLoanData(): HouseLoanData? = currentLoanData

    @JvmStatic
    fun clearData(context: Context) {
        prefs(context).edit().clear().apply()
        currentLoanData = null
    }

    /** The ratio field: its digits, its unit and the ratio that stands while it is empty. */
    @JvmStatic
    fun bindRatioInput(context: Context?, preference: MortgageInputPreference?, rule: NumberRangeRule) {
        bind(preference, rule, digitsFilter(rule))
    }

    /** An amount field: its digits and its unit; a value above the limit is refused with the rule's message. */
    @JvmStatic
    fun bindAmountInput(context: Context?, preference: MortgageInputPreference?, rule: NumberRangeRule) {
        val limitFilter = InputFilter { source, start, end, dest, dstart, dend ->
            val text = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
            val value = text.toDoubleOrNull()
            if (value != null && value > rule.limit) {
                context?.let { WindowUtils.makeCustomToast(it, it.getString(rule.errorMessageResId)).show() }
                ""
            } else {
                null
            }
        }
        bind(preference, rule, digitsFilter(rule), limitFilter)
    }

    private fun bind(preference: MortgageInputPreference?, rule: NumberRangeRule, vararg filters: InputFilter) {
        preference ?: return
        preference.rangeRule = rule
        preference.inputEditText?.filters = arrayOf(*filters)
        preference.inputEditText?.hint = rule.decimalPlacesMessage.ifEmpty { rule.hintOrigin }
        preference.setAssignment(rule.decimalPlacesMessage)
        preference.setDisplayText(rule.hintText)
    }

    /** Refuses a change that leaves more integer or decimal digits than the rule allows. */
    private fun digitsFilter(rule: NumberRangeRule) = InputFilter { source, start, end, dest: Spanned, dstart, dend ->
        val text = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        val point = text.indexOf('.')
        val integers = if (point < 0) text.length else point
        val decimals = if (point < 0) 0 else text.length - point - 1
        if (integers > rule.minIntegerDigits || decimals > rule.decimalDigits || (point >= 0 && rule.decimalDigits == 0)) "" else null
    }

    private fun parse(json: String): HouseLoanData? = try {
        Gson().fromJson(json, HouseLoanData::class.java)?.takeIf { it.isEmpty() == false }
    } catch (e: JsonParseException) {
        null
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
