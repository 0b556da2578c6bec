/*
 * Turns a stream of licence payloads into playback signals for one asset. PlaybackItemMapper
 * copies each licence's url, expiry, media kind and duration onto the asset. NextItemMapter then
 * caps that duration at the expiry and emits Unit. The same asset object is mutated for every
 * licence, so readers see only the latest values.
 */
package app.components.viewmodels

import app.content.Asset
import app.model.MediaKind
import com.renvivik.screachtv.injectables.messaging.payloads.LicencePayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

class PlaybackItemFlow(
    private val flow: Flow<LicencePayload>,
    private val dependencies: MediaPlayerViewModel,
    private val item: Asset
) : Flow<Asset> {
    override suspend fun collect(collector: FlowCollector<Asset>) =
        flow.collect(PlaybackItemMapper(collector, dependencies, item))
}

/** Each licence applied to [item], its duration capped at the licence's expiry; emits once per licence. */
fun Flow<LicencePayload>.playbackItemFlow(item: Asset, dependencies: MediaPlayerViewModel): Flow<Unit> =
    flow { PlaybackItemFlow(this@playbackItemFlow, dependencies, item).collect(NextItemMapter(this, dependencies)) }

class PlaybackItemMapper(
    private val flow: FlowCollector<Asset>,
    private val dependencies: MediaPlayerViewModel,
    private val item: Asset
) :
    FlowCollector<LicencePayload> {
    override suspend fun emit(value: LicencePayload) {
        item.url = value.url
        item.publishedAt = value.expires
        // The media kind is chosen from the URL alone, so it changes whenever a licence brings a
        // different URL.
        item.type = MediaKind.Companion.fromUrl(value.url)
        // A payload with no duration keeps the asset's current duration instead of clearing it.
        item.duration = value.duration ?: item.duration
        flow.emit(item)
    }
}
