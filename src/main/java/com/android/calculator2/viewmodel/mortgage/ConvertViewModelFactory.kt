/*
 * Builds every requested ViewModel as a PFFragMortgageConvertViewModel on the given repository,
 * whatever class is asked for.
 */
package com.android.calculator2.viewmodel.mortgage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ConvertViewModelFactory(private val repository: ConvertRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PFFragMortgageConvertViewModel(repository) as T
}
