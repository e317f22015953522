package app.loan.settings

/** The loan page that reports its validity: commercial, provident fund, combined. */
enum class ResultType {
    BUSINESS,
    FUND,
    PORTFOLIO
}
