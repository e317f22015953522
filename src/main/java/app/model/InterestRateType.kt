package app.model

/**
 * How a commercial loan's rate is set: the loan prime rate plus basis points, the benchmark rate
 * times a discount, or a rate the user typed (any loan).
 */
enum class InterestRateType {
    LPR,
    BENCHMARK,
    CUSTOM
}
