package app.model

/**
 * The kind of loan a set of inputs belongs to; it picks the rate types and base rates.
 */
enum class LoanCategory {
    BUSINESS_LOAN,
    PROVIDENT_FUND_LOAN
}
