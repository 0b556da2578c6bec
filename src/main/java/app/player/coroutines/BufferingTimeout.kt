package app.player.coroutines

import com.renvivik.screachtv.components.views.VideoPlayer
import kotlinx.coroutines.delay

/**
 * Cancel once buffering ends; otherwise ERROR is emitted after 10000 ms.
 */
suspend fun VideoPlayer.bufferingTimeout() {
    delay(10000L) // max buffering
    emitState(
        PlaybackEvent.ERROR,
        exception = Exception("Buffering took longer than 10000ms")
    )
}
