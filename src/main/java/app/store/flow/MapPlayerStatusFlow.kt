/*
 * Exposes the registration state carried by each app state as its own flow, reading playerStatus
 * on every emission.
 */
package app.store.flow

import com.renvivik.screachtv.store.AppState
import app.model.RegistrationState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapPlayerStatusFlow(private val upstream: Flow<AppState>) : Flow<RegistrationState> {
    override suspend fun collect(collector: FlowCollector<RegistrationState>) {
        // Cold: nothing runs until collected, and each collector drives its own upstream
        // collection.
        upstream.collect(MapPlayerStatusCollector(collector))
    }

    class MapPlayerStatusCollector(private val collector: FlowCollector<RegistrationState>) : FlowCollector<AppState> {
        override suspend fun emit(value: AppState) {
            collector.emit(value.playerStatus)
        }
    }
}
