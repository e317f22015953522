package app.model

/**
 * A commercial loan. Rate type 0 is the LPR, 1 the benchmark rate.
 */
class BusinessLoanInfo : LoanData(LoanCategory.BUSINESS_LOAN) {
    fun rateType(): InterestRateType? = when {
        rateMode == InterestRateType.CUSTOM -> InterestRateType.CUSTOM
        else -> interestRate?.rateType?.let { InterestRateType.entries.getOrNull(it) }
    }
}
