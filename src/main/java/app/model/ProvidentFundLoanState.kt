package app.model

/**
 * A provident-fund loan, with the texts of its fields kept for restoring the page.
 */
class ProvidentFundLoanState : LoanData(LoanCategory.PROVIDENT_FUND_LOAN) {
    var totalText: String? = null
    var loanRatioText: String? = null
    var loanAmountText: String? = null
    var interestRateText: String? = null
}
