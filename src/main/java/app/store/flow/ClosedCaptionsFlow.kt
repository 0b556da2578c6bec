package app.store.flow

import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClosedCaptionsFlow(
    private val upstream: Flow<AppState>
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) =
        upstream.collect(ClosedCaptionsCollector(collector))
}

// Maps each incoming state to its closed captions flag and forwards it downstream.
class ClosedCaptionsCollector(
    private val downstream: FlowCollector<Boolean?>
) : FlowCollector<AppState> {
    override suspend fun emit(value: AppState) {
        // A null flag reaches collectors as null, never converted to false, so they must handle
        // three values.
        downstream.emit(value.closedCaptions)
    }
}
