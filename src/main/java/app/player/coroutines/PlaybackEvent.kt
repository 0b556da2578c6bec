/*
 * Declaration order of the four states a player passes to onPlaybackEvent.
 */
package app.player.coroutines

/**
 * What a player reports to its listener while it plays an asset.
 */
enum class PlaybackEvent {
    BUFFERING,
    PLAYING,
    ERROR,
    STOPPED,
}
