package app.model

import java.io.Serializable

/**
 * A combined loan: a commercial part and a provident-fund part, each with its own years and rate.
 * In house-price mode the commercial part is the lent share of the price less the fund part.
 */
class CommercialLoanInfo : Serializable {
    val business = BusinessLoanInfo()
    val fund = ProvidentFundLoanState()
    var calculationMethod: LoanAmountType? = null
    var housePrice: Double? = null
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
