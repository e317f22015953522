package app.loan.settings

import com.oneplus.calculator.R
import java.time.LocalDate
import kotlin.math.pow

/**
 * Equal installments: the same payment every month, M = P·i·(1+i)^n / ((1+i)^n − 1) with the
 * monthly rate i; each month's interest is on what is still owed, the rest repays the loan.
 */
class MortgageRepaymentFragment : MortgageFragment() {
    override val paymentLabel: Int = R.string.mortgage_monthly_payment

    override fun schedule(principal: Double, ratePercent: Double, months: Int, firstDate: LocalDate): List<Repayment> {
        val monthlyRate = ratePercent / 100 / 12
        val growth = (1 + monthlyRate).pow(months)
        val payment = principal * monthlyRate * growth / (growth - 1)
        var balance = principal
        return (0 until months).map { month ->
            val interest = balance * monthlyRate
            balance -= payment - interest
            // Months count from the first date, so a 31st falls on each month's last day when it is shorter.
            Repayment(firstDate.plusMonths(month.toLong()), payment, payment - interest, interest, balance)
        }
    }
}
