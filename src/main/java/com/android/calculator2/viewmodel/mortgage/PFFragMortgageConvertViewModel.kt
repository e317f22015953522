package com.android.calculator2.viewmodel.mortgage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.InterestRateType
import app.model.LoanCategory
import app.model.LoanData

/**
 * The rate choices of a loan page: the rate types, the chosen one, the options of that type with
 * their rates, the years and a typed rate. It writes the chosen rate into the attached loan.
 */
class PFFragMortgageConvertViewModel(private val repository: ConvertRepository) : ViewModel() {
    private var loanData: LoanData? = null
    private val category: LoanCategory
        get() = loanData?.category ?: LoanCategory.PROVIDENT_FUND_LOAN

    val rateTypeEntries = MutableLiveData<List<String>>()
    val selectedRateType = MutableLiveData<Int?>()
    val rateOptionEntries = MutableLiveData<List<String>>()
    val loanYearsData = MutableLiveData<Int?>()
    val customRateData = MutableLiveData<Double?>()

    fun attachLoanData(data: LoanData) {
        loanData = data
        rateTypeEntries.value = repository.rateTypes(data.category)
    }

    /** Lists [type]'s options and applies [option] to the loan, or the type's default if it has no such option. */
    fun refreshRateOptions(type: Int?, option: Double) {
        val rateType = type ?: 0
        val options = repository.rateOptions(category, rateType)
        val years = loanData?.loanYears
        rateOptionEntries.value = options.map { repository.rateText(category, rateType, it, years) }
        applyRate(rateType, if (option in options) option else repository.defaultOption(category, rateType))
    }

    /** Leaves a typed rate for [type], keeping the option already chosen on it. */
    fun selectRateType(type: Int) {
        loanData?.rateMode = null
        customRateData.value = null
        val option = loanData?.interestRate?.takeIf { it.rateType == type }?.rate
        applyRate(type, option ?: repository.defaultOption(category, type))
        selectedRateType.value = type
    }

    fun applyCustomRate(rate: Double) {
        loanData?.rateMode = InterestRateType.CUSTOM
        customRateData.value = rate
    }

    fun onLoanYearsChanged(years: Int, option: Double) {
        loanYearsData.value = years
        selectedRateType.value?.let { applyRate(it, option) }
    }

    /** Takes in new rates: the types are listed again, which refreshes the options and the loan's rate. */
    fun refreshRates() {
        rateTypeEntries.value = repository.rateTypes(category)
    }

    fun buildRateText(option: Double?, type: Int?, years: Int?): String? {
        if (option == null || type == null) return null
        return repository.rateText(category, type, option, years)
    }

    private fun applyRate(type: Int, option: Double) {
        val data = loanData ?: return
        data.rateTypeIndex = type
        data.interestRate = repository.loanRate(category, type, option, data.loanYears)
    }
}
