/*
 * Projects each app state onto its client id by wrapping the downstream collector. Every collect
 * subscribes upstream anew, and equal ids repeat rather than being filtered.
 */
package app.store.flow

import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapClientIdFlow(private val upstream: Flow<AppState>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(MapClientIdCollector(collector))
    }

    class MapClientIdCollector(private val collector: FlowCollector<String?>) : FlowCollector<AppState> {
        override suspend fun emit(value: AppState) {
            // Suspends until downstream finishes, so upstream waits.
            collector.emit(value.clientId)
        }
    }
}

/** The client id of each state, null until enrolment has issued one. */
fun Flow<AppState>.mapClientIdFlow(): Flow<String?> = MapClientIdFlow(this)
