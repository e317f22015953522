/*
 * Gives the lifecycle provider a ConvertSession built on one shared repository, whatever ViewModel
 * class it is asked for.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ConvertSessionFactory(private val repository: MortgageRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ConvertSession(repository) as T
}
