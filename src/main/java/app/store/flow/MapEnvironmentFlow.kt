/*
 * Maps a flow of app states to their environment, one emission per state in upstream order, with
 * no buffering or de-duplication.
 */
package app.store.flow

import com.renvivik.screachtv.store.AppState
import app.model.Environment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapEnvironmentFlow(private val upstream: Flow<AppState>) : Flow<Environment> {
    override suspend fun collect(collector: FlowCollector<Environment>) {
        upstream.collect(MapEnvironmentCollector(collector))
    }

    class MapEnvironmentCollector(private val collector: FlowCollector<Environment>) : FlowCollector<AppState> {
        override suspend fun emit(value: AppState) {
            // Downstream exceptions propagate out through upstream's collect.
            collector.emit(value.environment)
        }
    }
}
