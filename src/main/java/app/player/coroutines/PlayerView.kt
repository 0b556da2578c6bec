/*
 * Implementations receive each asset through play; the contract has no stop or pause.
 */
package app.player.coroutines

import app.content.Asset

/**
 * A view that plays one asset at a time and reports to its PlaybackListener.
 */
interface PlayerView {
    fun play(asset: Asset)
}
