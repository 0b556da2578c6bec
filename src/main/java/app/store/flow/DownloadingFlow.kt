package app.store.flow

import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DownloadingFlow(
    private val upstream: Flow<AppState>
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) =
        upstream.collect(DownloadingCollector(collector))
}

// Maps each incoming state to its downloading flag and forwards it downstream.
class DownloadingCollector(
    private val downstream: FlowCollector<Boolean?>
) : FlowCollector<AppState> {
    override suspend fun emit(value: AppState) {
        // Emits on every upstream state, so the same downloading flag, including null, can reach
        // collectors several times in a row.
        downstream.emit(value.isDownloading)
    }
}
