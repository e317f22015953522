package app.model

import java.io.Serializable

/**
 * A combined loan: a provident-fund part and a commercial part, each with its own years and rate.
 * The total is the loan, or in house-price mode the price of which the ratio is lent; the
 * commercial part is the loan less the fund part.
 */
class CommercialLoanInfo : Serializable {
    val business = BusinessLoanInfo()
    val fund = ProvidentFundLoanState()
    var calculationMethod: LoanAmountType? = null
    var totalAmount: Double? = null
    var loanRatio: Double? = null

    init {
        // Each part is given as its loan amount.
        business.calculationMethod = LoanAmountType.TOTAL_LOAN_AMOUNT
        fund.calculationMethod = LoanAmountType.TOTAL_LOAN_AMOUNT
    }

    fun amountType(): LoanAmountType? = calculationMethod

    fun businessYears(): Int? = business.loanYears

    fun rateType(): InterestRateType? = business.rateType()

    fun fundYears(): Int? = fund.loanYears

    fun fundRate(): Double? = fund.rate()

    fun fundDiscount(): Number? = fund.discount()

    fun isValid(): Boolean = business.isValid() && fund.isValid()
}
