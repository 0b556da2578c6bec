/*
 * Reads each JSON string from an upstream flow as a LicencePayload with Gson and passes it on, one
 * payload per string, in arrival order.
 */
package app.components.viewmodels

import com.google.gson.Gson
import com.renvivik.screachtv.injectables.messaging.payloads.LicencePayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaybackLicenceFlow(private val flow: Flow<String>) : Flow<LicencePayload> {
    override suspend fun collect(collector: FlowCollector<LicencePayload>) =
        flow.collect(PlaybackLicenceMapter(collector))
}

/** The licence answers of a topic, read as [LicencePayload]s. */
fun Flow<String>.playbackLicenseFlow(): Flow<LicencePayload> = PlaybackLicenceFlow(this)

class PlaybackLicenceMapter(private val flow: FlowCollector<LicencePayload>) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        // A new Gson is built per message. Malformed JSON makes fromJson throw, and the exception
        // propagates out of collect to the collector.
        val response: LicencePayload = Gson().fromJson(value, LicencePayload::class.java)
        flow.emit(response)
    }
}
