package viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.LoanData
import com.android.calculator2.data.mortgage.model.network.HouseLoanData

/**
 * The mortgage screen's state: the fetched rates, the pages' parked inputs, and whether the
 * commercial and combined pages still have to take in new rates once they are shown.
 */
class ConvertSession(private val repository: MortgageRepository) : ViewModel() {
    val loanDataMap: MutableMap<String, LoanData> = HashMap()
    private val loanData = MutableLiveData<HouseLoanData?>()
    private var businessRefreshPending = false
    private var portfolioRefreshPending = false

    fun setBusinessRefreshPending(pending: Boolean) {
        businessRefreshPending = pending
    }

    fun isBusinessRefreshPending(): Boolean = businessRefreshPending

    fun setPortfolioRefreshPending(pending: Boolean) {
        portfolioRefreshPending = pending
    }

    fun isPortfolioRefreshPending(): Boolean = portfolioRefreshPending

    fun getLoanData(): LiveData<HouseLoanData?>? = loanData

    /** Fetches off the main thread; the result (null on failure) is posted to [getLoanData]. */
    fun fetchLoanData(context: Context) {
        Thread({ loanData.postValue(repository.fetchLoanData()) }, "mortgage-rates").start()
    }
}
