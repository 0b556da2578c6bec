/*
 * Relays store states as they are, forwarding each value to the downstream collector in order,
 * with no filtering or buffering.
 */
package app.store.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapStateFlow(private val upstream: Flow<StoreState>) : Flow<StoreState> {
    override suspend fun collect(collector: FlowCollector<StoreState>) {
        upstream.collect(MapStateCollector(collector))
    }

    class MapStateCollector(private val collector: FlowCollector<StoreState>) : FlowCollector<StoreState> {
        override suspend fun emit(value: StoreState) {
            // Passes the same instance on, not a copy.
            collector.emit(value)
        }
    }
}
