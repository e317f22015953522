package com.android.calculator2.viewmodel.mortgage

import android.app.Application
import app.helper.FormatUtils
import app.helper.RangeValidator
import app.model.LoanCategory
import app.model.LoanRate
import com.android.calculator2.data.mortgage.model.network.HouseLoanData
import com.oneplus.calculator.R
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The loan pages' rates: the types of each loan, their base rates for a number of years (from the
 * rates in use, see [RangeValidator]), the options that adjust a base rate, and their labels.
 * Commercial type 0 is the LPR, adjusted by basis points; every other type is a base rate times a
 * discount.
 */
class ConvertRepository(private val application: Application) {
    fun houseLoanData(): HouseLoanData? = RangeValidator.currentLoanData()

    fun rateTypes(category: LoanCategory): List<String> = application.resources.getStringArray(
        if (category == LoanCategory.BUSINESS_LOAN) R.array.business_rate_types else R.array.fund_rate_types
    ).toList()

    fun isLpr(category: LoanCategory, type: Int): Boolean = category == LoanCategory.BUSINESS_LOAN && type == 0

    /** The base rate in percent of [type] for a loan of [years]; null while no rates are in use. */
    fun baseRate(category: LoanCategory, type: Int, years: Int): Double? {
        val data = houseLoanData() ?: return null
        val text = if (category == LoanCategory.PROVIDENT_FUND_LOAN) {
            // Type 0 is a first home, 1 a second one.
            when {
                type == 0 && years <= 5 -> data.getMAccFU5yLoanRate()
                type == 0 -> data.getMAccFO5yLoanRate()
                years <= 5 -> data.getMAccSU5yLoanRate()
                else -> data.getMAccSO5yLoanRate()
            }
        } else if (type == 0) {
            if (years <= 5) data.getMBus1yLoanLpr() else data.getMBus5yLoanLpr()
        } else {
            when {
                years <= 1 -> data.getMBus1yLoanRate()
                years <= 3 -> data.getMBus3yLoanRate()
                years <= 5 -> data.getMBus5yLoanRate()
                else -> data.getMBusO5yLoanRate()
            }
        }
        return text.toDoubleOrNull()
    }

    fun rateOptions(category: LoanCategory, type: Int): List<Double> =
        if (isLpr(category, type)) LPR_POINTS else DISCOUNTS

    fun defaultOption(category: LoanCategory, type: Int): Double = if (isLpr(category, type)) 0.0 else 1.0

    /** The rate of [option] on [type]'s base rate for [years], rounded to four decimals. */
    fun loanRate(category: LoanCategory, type: Int, option: Double, years: Int?): LoanRate {
        val base = years?.let { baseRate(category, type, it) }
        val percent = base?.let {
            val rate = if (isLpr(category, type)) it + option / 100 else it * option
            BigDecimal.valueOf(rate).setScale(4, RoundingMode.HALF_UP).toDouble()
        }
        return LoanRate(option, type, percent)
    }

    fun optionLabel(category: LoanCategory, type: Int, option: Double): String = when {
        isLpr(category, type) && option == 0.0 -> application.getString(R.string.rate_option_lpr)
        isLpr(category, type) -> application.getString(
            R.string.rate_option_lpr_points, (if (option > 0) "+" else "") + FormatUtils.formatNumberText(option.toString())
        )
        option == 1.0 -> application.getString(R.string.rate_option_base)
        else -> application.getString(R.string.rate_option_discount, FormatUtils.formatNumberText(option.toString()))
    }

    fun percentText(percent: Double): String =
        application.getString(R.string.rate_percent, FormatUtils.formatNumberText(percent.toString()))

    /** The label of [option] followed by the rate it gives, when rates are in use. */
    fun rateText(category: LoanCategory, type: Int, option: Double, years: Int?): String {
        val percent = loanRate(category, type, option, years).percent
        val label = optionLabel(category, type, option)
        return if (percent == null) label else label + " " + percentText(percent)
    }

    companion object {
        private val LPR_POINTS = listOf(-30.0, -20.0, -10.0, 0.0, 10.0, 20.0, 30.0)
        private val DISCOUNTS = listOf(0.7, 0.8, 0.85, 0.9, 1.0, 1.1, 1.2, 1.3)
    }
}
