package app.store.flow

import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShadowSyncFlow(
    private val upstream: Flow<AppState>
) : Flow<Boolean?> {
    /**
     * Each collector gets its own ShadowSyncCollector and its own upstream collection; no state is
     * shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<Boolean?>) =
        upstream.collect(ShadowSyncCollector(collector))
}

// Maps each incoming state to its shadow synchronisation flag and forwards it downstream.
class ShadowSyncCollector(
    private val downstream: FlowCollector<Boolean?>
) : FlowCollector<AppState> {
    override suspend fun emit(value: AppState) {
        downstream.emit(value.shadowSyncronised)
    }
}
