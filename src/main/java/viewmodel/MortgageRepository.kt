package viewmodel

import com.android.calculator2.data.mortgage.model.network.HouseLoanData
import com.android.calculator2.data.mortgage.model.network.HouseLoanResp
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the house-loan rates from the rate server. Its address is the system property
 * [SERVER_PROPERTY], by default this machine's loopback.
 */
class MortgageRepository {
    /** Blocks; null when the server can't be reached or answers without a full set of rates. */
    fun fetchLoanData(): HouseLoanData? {
        return try {
            val connection = URL(serverUrl() + "/houseLoan").openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
                val response = connection.inputStream.reader(Charsets.UTF_8).use {
                    Gson().fromJson(it, HouseLoanResp::class.java)
                }
                response?.getMData()?.getMHouseLoan()
                    ?.takeIf { response.getMCode() == 0 && it.isEmpty() == false }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            null
        } catch (e: JsonParseException) {
            null
        }
    }

    companion object {
        const val SERVER_PROPERTY = "calculator.mortgage.server"
        private const val DEFAULT_SERVER = "http://127.0.0.1:8642"
        private const val TIMEOUT_MS = 5000

        fun serverUrl(): String = System.getProperty(SERVER_PROPERTY) ?: DEFAULT_SERVER
    }
}
