package app.store.flow

import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IdFlow(
    private val upstream: Flow<AppState>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(IdCollector(collector))
}

// Maps each incoming state to its id and forwards it downstream.
class IdCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<AppState> {
    /**
     * Suspends until downstream has handled the id; the upstream collection does not continue
     * before then.
     */
    override suspend fun emit(value: AppState) {
        downstream.emit(value.id)
    }
}
