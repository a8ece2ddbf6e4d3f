/*
 * Lets the lifecycle library construct a MainViewModel that needs the Application passed in.
 */
package de.bellarix.pflanzenmanager.ui.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MainViewModelFactory(private val app: Application) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so any requested type receives a MainViewModel and a mismatch
     * surfaces only where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MainViewModel(app) as T
}
