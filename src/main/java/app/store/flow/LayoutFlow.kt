/*
 * Turns a flow of AppState into a flow of its layout: collecting LayoutFlow collects the upstream
 * through a LayoutCollector, which emits each state's layout downstream.
 */
package app.store.flow

import app.model.ScreenMode
import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LayoutFlow(
    private val upstream: Flow<AppState>
) : Flow<ScreenMode> {
    /**
     * Each call to collect starts a fresh collection of the upstream.
     */
    override suspend fun collect(collector: FlowCollector<ScreenMode>) =
        upstream.collect(LayoutCollector(collector))
}

// Maps each incoming state to its layout and forwards it downstream.
class LayoutCollector(
    private val downstream: FlowCollector<ScreenMode>
) : FlowCollector<AppState> {
    override suspend fun emit(value: AppState) {
        downstream.emit(value.layout)
    }
}
