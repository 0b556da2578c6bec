/*
 * Turns a flow of AppState into a flow of its Int progress by collecting the upstream through a
 * ProgressCollector, which emits one value per state.
 */
package app.store.flow

import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProgressFlow(
    private val upstream: Flow<AppState>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) =
        upstream.collect(ProgressCollector(collector))
}

// Maps each incoming state to its progress and forwards it downstream.
class ProgressCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<AppState> {
    override suspend fun emit(value: AppState) {
        // Equal values repeat, because nothing here drops duplicates.
        downstream.emit(value.progress)
    }
}
