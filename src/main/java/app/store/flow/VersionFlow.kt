/*
 * Turns a flow of AppState into a String flow of its version by collecting the upstream through a
 * VersionCollector.
 */
package app.store.flow

import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VersionFlow(
    private val upstream: Flow<AppState>
) : Flow<String> {
    /**
     * Upstream exceptions and cancellation pass straight through to the caller of collect.
     */
    override suspend fun collect(collector: FlowCollector<String>) =
        upstream.collect(VersionCollector(collector))
}

// Maps each incoming state to its version and forwards it downstream.
class VersionCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<AppState> {
    override suspend fun emit(value: AppState) {
        // Emits one version per state, in upstream order.
        downstream.emit(value.version)
    }
}
