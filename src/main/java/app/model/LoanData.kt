package app.model

import java.io.Serializable
import java.time.LocalDate

/**
 * The inputs of one loan. Amounts are in units of ten thousand, the ratio is in tenths of the house
 * price, rates are yearly percentages.
 */
open class LoanData(val category: LoanCategory) : Serializable {
    var calculationMethod: LoanAmountType? = null
    var totalAmount: Double? = null
    var loanRatio: Double? = null
    var loanAmount: Double? = null
    var loanYears: Int? = null
    var firstRepaymentDate: LocalDate? = null
    var interestRate: LoanRate? = null
    var customRate: Double? = null
    var rateMode: InterestRateType? = null
    var rateTypeIndex: Int? = null

    fun amountType(): LoanAmountType? = calculationMethod

    fun loanYears(): Int? = loanYears

    /** The yearly rate in percent: the typed one in custom mode, else the chosen type's. */
    fun rate(): Double? = if (rateMode == InterestRateType.CUSTOM) customRate else interestRate?.percent

    /** The discount (or basis points for LPR) applied to the base rate; null for a typed rate. */
    fun discount(): Number? = if (rateMode == InterestRateType.CUSTOM) null else interestRate?.rate

    /** The loan in ten thousands: the total itself, or the part of the house price that is lent. */
    fun principal(): Double? =
        if (calculationMethod == LoanAmountType.TOTAL_HOUSE_PRICE) loanAmount else totalAmount

    fun isValid(): Boolean = (principal() ?: 0.0) > 0.0 && (loanYears ?: 0) > 0 &&
            (rate() ?: 0.0) > 0.0 && firstRepaymentDate != null
}

/**
 * A chosen rate: [rate] is the discount (or LPR basis points) of the option, [rateType] the index
 * of the rate type, [percent] the yearly rate they give with the base rate of the loan's years.
 */
data class LoanRate(val rate: Double?, val rateType: Int?, val percent: Double?) : Serializable
