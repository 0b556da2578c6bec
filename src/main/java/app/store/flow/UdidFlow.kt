/*
 * Turns a flow of AppState into a non-null String flow of its udid; collection runs through a
 * UdidCollector that forwards one udid per state.
 */
package app.store.flow

import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UdidFlow(
    private val upstream: Flow<AppState>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) =
        upstream.collect(UdidCollector(collector))
}

// Maps each incoming state to its udid and forwards it downstream.
class UdidCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<AppState> {
    override suspend fun emit(value: AppState) {
        // Emitting suspends until the downstream accepts the value, so the upstream waits as well.
        downstream.emit(value.udid)
    }
}
