package app.loan.settings

import com.oneplus.calculator.R
import java.time.LocalDate

/**
 * Equal principal: the same share of the loan every month plus the interest on what is still
 * owed, so the payment falls month by month.
 */
class MortgageInterestFragment : MortgageFragment() {
    override val paymentLabel: Int = R.string.mortgage_first_month_payment

    override fun schedule(principal: Double, ratePercent: Double, months: Int, firstDate: LocalDate): List<Repayment> {
        val monthlyRate = ratePercent / 100 / 12
        val share = principal / months
        return (0 until months).map { month ->
            val owed = principal - share * month
            val interest = owed * monthlyRate
            Repayment(firstDate.plusMonths(month.toLong()), share + interest, share, interest, owed - share)
        }
    }
}
