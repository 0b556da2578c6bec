/*
 * Caps an asset's duration at the seconds remaining until its publishedAt time, then signals the
 * downstream collector with Unit.
 */
package app.components.viewmodels

import app.content.Asset
import kotlinx.coroutines.flow.FlowCollector
import java.util.Date

class NextItemMapter(private val flow: FlowCollector<Unit>, private val dependencies: MediaPlayerViewModel) :
    FlowCollector<Asset> {
    override suspend fun emit(value: Asset) {
        value.publishedAt?.let {
            // A publishedAt 90 s ahead with duration 120 gives duration 90; a past time gives a
            // negative value. A null publishedAt leaves duration unchanged.
            val secondsLeft = (it.time - Date().time).div(1000).toInt() // seconds until expiry
            if (value.duration > secondsLeft) {
                value.duration = secondsLeft
            }
        }
        flow.emit(Unit)
    }
}
