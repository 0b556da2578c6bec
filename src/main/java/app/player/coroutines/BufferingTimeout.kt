package app.player.coroutines

import com.renvivik.screachtv.components.views.VideoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Cancel once buffering ends; otherwise ERROR is emitted after 10000 ms.
 */
suspend fun VideoPlayer.bufferingTimeout() {
    delay(10000L) // max buffering
    emitState(
        PlaybackEvent.ERROR,
        Exception("Buffering took longer than 10000ms")
    )
}

/**
 * The buffering timeout as the coroutine body VideoPlayer launches.
 */
class BufferingTimeout(private val view: VideoPlayer) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = view.bufferingTimeout()
}
