/*
 * Exposes the injected store and its state flow to the home screen. For as long as the view model
 * lives, it watches a string derived from state and dispatches an update that sets it back to
 * empty.
 */
package app.components.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.store.flow.Store
import app.store.flow.UpdateStateAction
import app.store.flow.VersionFlow
import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomeViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {
    val store: Store by inject()
    private val logger: app.logging.Logger by inject()
    /**
     * Read once at construction, so each collector shares this single flow object from the store.
     */
    val appStateFlow: Flow<AppState> = store.stateFlow()

    init {
        // Resets the state whenever the derived string becomes non-empty
        VersionFlow(store.stateFlow())
            .distinctUntilChanged()
            .filter {
                // distinctUntilChanged runs before the filter, so the same non-empty value
                // arriving twice in a row causes only one reset.
                it != ""
            }.onEach {
                // launchIn ties the collection to viewModelScope, so the watch stops when the view
                // model is cleared.
                store.dispatch(UpdateStateAction(""))
            }.launchIn(viewModelScope)
    }
}
