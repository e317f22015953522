package app.model

/**
 * What the first amount of a loan page means: the loan itself, or the house price from which the
 * loan follows by the loan ratio.
 */
enum class LoanAmountType {
    TOTAL_LOAN_AMOUNT,
    TOTAL_HOUSE_PRICE
}
