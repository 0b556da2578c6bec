/*
 * Runs the store, the enrolment API and MQTT against the local Backend started from stubs/data.
 * The tests cover enrolment, registration through the device shadow, channel inflation into
 * database rows, and the reset that status 1 triggers. The awaited changes arrive on network
 * threads, so poll re-reads in real time. Koin supplies the store, the API and the MQTT service,
 * and is stopped after each test.
 */
package app.store.flow

import android.os.Looper
import app.api.EnrollApi
import app.components.viewmodels.EnrollViewModel
import app.messaging.MqttService
import app.model.AdZone
import app.model.RegistrationState
import app.model.Validity
import app.network.HttpStatusException
import backend.Backend
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.renvivik.screachtv.database.AppRoomDatabase
import com.renvivik.screachtv.injectables.api.requests.EnrollRequestBody
import com.renvivik.screachtv.injectables.api.responses.EnrollResponse
import com.renvivik.screachtv.store.EnrollSuccessAction
import com.renvivik.screachtv.store.InflateChannelAction
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The store and MQTT against the back-end stand-in (loopback only). */
@RunWith(RobolectricTestRunner::class)
class StoreCloudTest : KoinComponent {
    companion object {
        private lateinit var backend: Backend

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = Backend.start(File("stubs/data"))
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val store: Store by inject()
    private val api: EnrollApi by inject()
    private val database = AppRoomDatabase.getInstance(RuntimeEnvironment.getApplication())

    // stopping Koin disconnects its MQTT client
    @After
    fun tearDown() = stopKoin()

    /** Reads until done, for up to about 30 s of real time (Robolectric's clock stands still). */
    private fun <T> poll(read: suspend () -> T, done: (T) -> Boolean): T {
        // Makes 600 tries 50 ms apart, returning the first value done accepts.
        repeat(600) { runBlocking { read() }.let { if (done(it)) return it }; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    private fun enrolAndConnect(): EnrollResponse {
        // Enrols with the store's own udid, dispatches the success and waits until MQTT reports
        // Connected.
        val response = runBlocking { api.enroll(EnrollRequestBody(store.stateStore.value.udid)) }
        store.dispatch(EnrollSuccessAction(response))
        poll({ store.stateStore.value }) { it.connectionStatus == AWSIotMqttClientStatus.Connected }
        return response
    }

    @Test
    fun enrolmentConnectsMqttAndTheSameUdidIsThenRefused() {
        // the broker requires a client certificate: connecting proves the KeyStore
        val response = enrolAndConnect()

        val state = store.stateStore.value
        // Enrolment should store the response id as both id and clientId, ENROLLED as the status,
        // and the MQTT service url as the first credential.
        assertEquals(listOf(response._id, response._id, RegistrationState.ENROLLED, response.mqttServiceUrl),
            listOf(state.id, state.clientId, state.playerStatus, state.credentials!!.first))
        val refused = assertThrows(HttpStatusException::class.java) {
            runBlocking { api.enroll(EnrollRequestBody(state.udid)) }
        }
        // Enrolling the same udid again is refused with 400.
        assertEquals(400, refused.code)
    }

    @Test
    fun shadowRegistersItsChannelBecomesRowsAndStatusOneResets() {
        val response = enrolAndConnect()
        val mqtt = get<MqttService>()
        // Kept so the client made after registration can be told apart from this one.
        val enrolled = mqtt.mqttManager
        // the enrolment screen's model reconnects once registered
        EnrollViewModel(RuntimeEnvironment.getApplication())
        assertTrue(backend.claim(response.code))
        // Claiming the code registers the device; the poll waits until the shadow has
        // synchronised.
        val registered = poll({ store.stateStore.value }) { it.shadowSyncronised }
        assertEquals(RegistrationState.REGISTERED, registered.playerStatus)
        // on a new client: the old one refuses a connect while it is still disconnecting
        poll({ shadowOf(Looper.getMainLooper()).idle(); mqtt.mqttManager to store.stateStore.value.connectionStatus }) {
            it.first !== enrolled && it.second == AWSIotMqttClientStatus.Connected
        }

        // Inflates MAIN from the registered state's channel. A non-null MAIN view then shows rows
        // were written.
        store.dispatch(InflateChannelAction(AdZone.MAIN, registered.main!!))
        poll({ store.selectView(AdZone.MAIN).first() }) { it != null }
        assertFalse(runBlocking { database.cursorDao.query(AdZone.MAIN, Validity.VALID) }.isEmpty())
        assertFalse(runBlocking { database.assetDao.getAll() }.isEmpty())

        // Desired status 1 on the shadow should unregister the device, clear clientId, and empty
        // MAIN's view and cursors.
        backend.updateDesired(response._id, """{"status":1}""")
        poll({ store.stateStore.value }) { it.playerStatus == RegistrationState.UNREGISTERED && it.clientId == null }
        poll({ store.selectView(AdZone.MAIN).first() }) { it == null }
        assertTrue(runBlocking { database.cursorDao.query(AdZone.MAIN, Validity.VALID) }.isEmpty())
    }
}
