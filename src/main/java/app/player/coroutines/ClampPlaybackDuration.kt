package app.player.coroutines

import com.renvivik.screachtv.components.views.VideoPlayer
import kotlinx.coroutines.delay

/**
 * Suspends for durationMs and then emits STOPPED; cancelling the caller first means STOPPED is
 * never emitted.
 */
suspend fun VideoPlayer.clampPlaybackDuration() {
    delay(this.durationMs)
    emitState(PlaybackEvent.STOPPED)
}
