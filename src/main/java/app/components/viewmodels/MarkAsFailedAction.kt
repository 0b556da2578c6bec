/*
 * Counts one playback failure on an asset and stores it through the asset store's database, but
 * only while connected, so offline failures go unrecorded.
 */
package app.components.viewmodels

import app.connectivity.isConnected
import app.content.Asset

class MarkAsFailedAction(private val item: Asset, private val viewModel: MediaPlayerViewModel) {
    suspend operator fun invoke() {
        if (!isConnected()) return
        item.run {
            playBackFailures++
            viewModel.assetStore.db().setFailed(this)
        }
    }
}
