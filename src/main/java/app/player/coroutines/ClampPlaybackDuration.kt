/*
 * Ends playback once the player's durationMs has passed by emitting STOPPED with no error; the
 * wrapper class ignores its scope argument.
 */
package app.player.coroutines

import com.renvivik.screachtv.components.views.VideoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun VideoPlayer.clampPlaybackDuration() {
    delay(this.durationMs)
    emitState(PlaybackEvent.STOPPED, null)
}

/**
 * The duration clamp as the coroutine body VideoPlayer launches.
 */
class ClampPlaybackDuration(private val view: VideoPlayer) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = view.clampPlaybackDuration()
}
