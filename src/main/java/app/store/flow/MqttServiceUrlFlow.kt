package app.store.flow

import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MqttServiceUrlFlow(
    private val upstream: Flow<AppState>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(MqttServiceUrlCollector(collector))
}

// Maps each incoming state to its MQTT service URL and forwards it downstream.
class MqttServiceUrlCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<AppState> {
    override suspend fun emit(value: AppState) {
        // The URL is forwarded exactly as held in state; no parsing or validation happens before
        // collectors receive it.
        downstream.emit(value.mqttServiceUrl)
    }
}
