package app.components.viewmodels

import app.connectivity.isConnected
import app.content.Asset

class MarkAsFailedAction(private val item: Asset, private val dependencies: MediaPlayerViewModel) {
    suspend operator fun invoke() {
        if (!isConnected()) return
        item.run {
            position++
            dependencies.assetStore.db().setFailed(this)
        }
    }
}
