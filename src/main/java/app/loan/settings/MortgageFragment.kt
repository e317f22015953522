package app.loan.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.CommercialLoanInfo
import app.model.LoanData
import com.oneplus.calculator.R
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * A repayment method's result for the loan the checklist was opened with (extras "loanType": 0
 * commercial, 1 provident fund, 2 combined; "submitData": its inputs): the monthly payment, the
 * loan, the total interest, the total repayment and the plan month by month. Money is computed
 * unrounded and shown rounded half up to the cent.
 */
abstract class MortgageFragment : Fragment() {
    /** One month of a plan, in yuan; [balance] is what is still owed after it. */
    class Repayment(
        val date: LocalDate,
        val payment: Double,
        val principal: Double,
        val interest: Double,
        val balance: Double
    )

    /** The label of the first month's payment. */
    protected abstract val paymentLabel: Int

    /** The plan of a loan of [principal] yuan at [ratePercent] a year, paid in [months] months from [firstDate]. */
    abstract fun schedule(principal: Double, ratePercent: Double, months: Int, firstDate: LocalDate): List<Repayment>

    /** The plan of a loan page's data; a combined loan adds its two parts month by month. */
    fun buildSchedule(loanType: Int, submitData: Serializable?): List<Repayment> = when {
        loanType == 2 && submitData is CommercialLoanInfo ->
            combine(loanSchedule(submitData.business), loanSchedule(submitData.fund))
        submitData is LoanData -> loanSchedule(submitData)
        else -> emptyList()
    }

    private fun loanSchedule(data: LoanData): List<Repayment> {
        val principal = data.principal() ?: return emptyList()
        val rate = data.rate() ?: return emptyList()
        val years = data.loanYears ?: return emptyList()
        val firstDate = data.firstRepaymentDate ?: return emptyList()
        return schedule(principal * TEN_THOUSAND, rate, years * 12, firstDate)
    }

    private fun combine(first: List<Repayment>, second: List<Repayment>): List<Repayment> =
        (0 until maxOf(first.size, second.size)).map { month ->
            val parts = listOfNotNull(first.getOrNull(month), second.getOrNull(month))
            Repayment(
                parts[0].date,
                parts.sumOf { it.payment },
                parts.sumOf { it.principal },
                parts.sumOf { it.interest },
                // A part that is paid off owes nothing.
                (first.getOrNull(month)?.balance ?: 0.0) + (second.getOrNull(month)?.balance ?: 0.0)
            )
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mortgage_result, container, false)
        val intent = requireActivity().intent
        @Suppress("DEPRECATION")
        val plan = buildSchedule(intent.getIntExtra("loanType", 0), intent.getSerializableExtra("submitData"))
        view.requireViewById<TextView>(R.id.mortgage_payment_label).setText(paymentLabel)
        view.requireViewById<TextView>(R.id.mortgage_payment).text = formatMoney(plan.firstOrNull()?.payment ?: 0.0)
        view.requireViewById<TextView>(R.id.mortgage_loan_total).text = formatMoney(plan.sumOf { it.principal })
        view.requireViewById<TextView>(R.id.mortgage_total_interest).text = formatMoney(plan.sumOf { it.interest })
        view.requireViewById<TextView>(R.id.mortgage_total_repayment).text = formatMoney(plan.sumOf { it.payment })
        view.requireViewById<TextView>(R.id.mortgage_months).text = plan.size.toString()
        val list = view.requireViewById<RecyclerView>(R.id.mortgage_schedule)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = ScheduleAdapter(plan)
        return view
    }

    private class ScheduleAdapter(private val plan: List<Repayment>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_mortgage_schedule, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val month = plan[position]
            val context = holder.itemView.context
            holder.itemView.requireViewById<TextView>(R.id.schedule_month).text = context.getString(
                R.string.mortgage_schedule_month, position + 1,
                month.date.format(DateTimeFormatter.ofPattern(context.getString(R.string.mortgage_month_pattern)))
            )
            holder.itemView.requireViewById<TextView>(R.id.schedule_payment).text = formatMoney(month.payment)
            holder.itemView.requireViewById<TextView>(R.id.schedule_principal).text = formatMoney(month.principal)
            holder.itemView.requireViewById<TextView>(R.id.schedule_interest).text = formatMoney(month.interest)
            holder.itemView.requireViewById<TextView>(R.id.schedule_balance).text = formatMoney(month.balance)
        }

        override fun getItemCount(): Int = plan.size
    }

    companion object {
        private const val TEN_THOUSAND = 10000.0

        /** Yuan rounded half up to the cent, with grouping: 5307.2708 gives "5,307.27". */
        fun formatMoney(amount: Double): String =
            DecimalFormat("#,##0.00").format(BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP))
    }
}
