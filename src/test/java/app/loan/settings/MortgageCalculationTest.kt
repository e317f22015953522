/*
 * Checks the two repayment methods and the fragment that shows their totals.
 * MortgageRepaymentFragment.schedule gives equal monthly payments, and
 * MortgageInterestFragment.schedule repays equal principal shares. Both return a list with one
 * entry a month, holding the payment, interest, principal, remaining balance and date.
 * buildSchedule merges a business loan and a fund loan month by month, and the last test reads the
 * figures a fragment shows for a loan passed in its host activity's intent.
 */
package app.loan.settings

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.model.BusinessLoanInfo
import app.model.CommercialLoanInfo
import app.model.LoanAmountType
import app.model.LoanRate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import com.oneplus.calculator.R

/** The repayment rules of the checklist's two methods. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MortgageCalculationTest {
    /**
     * A month-end first date, so the later dates show how shorter months are handled.
     */
    private val first = LocalDate.of(2024, 1, 31)

    @Test
    fun equalInstallmentsPayTheSameEveryMonthAndRepayTheLoan() {
        // 1,000,000 at 4.9% a year over 360 months. The first interest is 1,000,000 × 0.049/12 =
        // 4,083.33, and the annuity payment is 5,307.27 every month.
        val plan = MortgageRepaymentFragment().schedule(1_000_000.0, 4.9, 360, first)
        assertEquals(360, plan.size)
        assertEquals(5307.27, plan.first().payment, 0.005)
        assertEquals(plan.first().payment, plan.last().payment, 1e-9)
        assertEquals(4083.33, plan.first().interest, 0.005)
        assertEquals(0.0, plan.last().balance, 1e-6)
        // The principal parts add back to the loan exactly, and the last balance is zero.
        assertEquals(1_000_000.0, plan.sumOf { it.principal }, 1e-6)
        // Months count from the first repayment date, a short month taking its last day.
        assertEquals(LocalDate.of(2024, 2, 29), plan[1].date)
        assertEquals(LocalDate.of(2024, 3, 31), plan[2].date)
        // Thirteen months after 31 January 2024 falls in February 2025, which ends on the 28th.
        assertEquals(LocalDate.of(2025, 2, 28), plan[13].date)
    }

    @Test
    fun equalPrincipalRepaysTheSameShareAndPaysLessEachMonth() {
        val plan = MortgageInterestFragment().schedule(1_000_000.0, 4.9, 360, first)
        // Each month repays 1,000,000/360 = 2,777.78 plus interest on the balance, so the first
        // payment is 2,777.78 + 4,083.33 = 6,861.11.
        assertEquals(6861.11, plan.first().payment, 0.005)
        // The last month has one share left: 2,777.78 + 2,777.78 × 0.049/12 = 2,789.12.
        assertEquals(2789.12, plan.last().payment, 0.005)
        // Each payment is smaller by the monthly interest on one repaid share: 2,777.78 × 0.049/12
        // = 11.34.
        assertEquals(11.34, plan[0].payment - plan[1].payment, 0.005)
        // The interest adds up to 11.34 × (360 + 359 + … + 1) = 11.34 × 64,980 ≈ 737,041.67.
        assertEquals(737_041.67, plan.sumOf { it.interest }, 0.005)
        assertEquals(0.0, plan.last().balance, 1e-6)
    }

    @Test
    fun aCombinedLoanAddsItsPartsMonthByMonth() {
        val info = CommercialLoanInfo()
        info.calculationMethod = LoanAmountType.TOTAL_LOAN_AMOUNT
        // Amounts are given in ten-thousands here: 50.0 is scheduled as 500,000, as the comparison
        // schedules below show.
        info.business.totalAmount = 50.0
        info.business.loanYears = 30
        info.business.interestRate = LoanRate(1.0, 1, 4.9)
        info.fund.totalAmount = 50.0
        info.fund.loanYears = 20
        info.fund.interestRate = LoanRate(1.0, 0, 3.1)
        info.business.firstRepaymentDate = first
        info.fund.firstRepaymentDate = first
        val method = MortgageRepaymentFragment()
        val business = method.schedule(500_000.0, 4.9, 360, first)
        val fund = method.schedule(500_000.0, 3.1, 240, first)
        // The combined plan runs as long as the longer part, 360 months, and each month adds both
        // parts.
        val plan = method.buildSchedule(2, info)
        assertEquals(360, plan.size)
        assertEquals(business[0].payment + fund[0].payment, plan[0].payment, 1e-9)
        // The 20-year fund loan ends at index 239. From there the combined balance is the business
        // balance alone, and from index 240 so is the payment.
        assertEquals(business[239].balance, plan[239].balance, 1e-6)
        assertEquals(business[240].payment, plan[240].payment, 1e-9)
        assertEquals(1_000_000.0, plan.sumOf { it.principal }, 1e-6)
    }

    @Test
    fun resultsAreSummedUnroundedAndShownHalfUpToTheCent() {
        val loan = BusinessLoanInfo()
        loan.calculationMethod = LoanAmountType.TOTAL_LOAN_AMOUNT
        loan.totalAmount = 100.0
        loan.loanYears = 30
        loan.interestRate = LoanRate(1.0, 1, 4.9)
        loan.firstRepaymentDate = first
        // The fragment reads its loan from the host's intent: loanType 0 and the BusinessLoanInfo
        // under submitData.
        val intent = Intent().putExtra("loanType", 0).putExtra("submitData", loan)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java, intent).setup().get()
        // commitNow() attaches the fragment at once, so its views are filled before they are read.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MortgageRepaymentFragment()).commitNow()
        fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()
        assertEquals("5,307.27", text(R.id.mortgage_payment))
        // 360 × 5,307.2672... less the loan, not 360 × 5,307.27.
        assertEquals("910,616.19", text(R.id.mortgage_total_interest))
        // Total repayment is the loan plus the unrounded interest.
        assertEquals("1,910,616.19", text(R.id.mortgage_total_repayment))
        // Amounts are shown with grouping commas and two decimals.
        assertEquals("1,000,000.00", text(R.id.mortgage_loan_total))
    }
}
