/*
 * The single callback a player invokes for each state change it reports.
 */
package app.player.coroutines

/**
 * Receives the events of a player; error is set with ERROR only.
 */
interface PlaybackListener {
    fun onPlaybackEvent(event: PlaybackEvent, error: Throwable?)
}
