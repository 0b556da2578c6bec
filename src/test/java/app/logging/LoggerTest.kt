/*
 * Checks that Logger uploads stored entries over MQTT to the local Backend only once the device is
 * both connected and registered. Uploads go in chunks of ten, and entries are deleted after
 * delivery. Backend is started once for the class from stubs/data. The log DAO comes from the
 * app's shared database, so rows can outlive a test. Each checkLogs is followed by a 31 s delay so
 * a cycle has run. Backend's log lines and app logs show what arrived.
 */
package app.logging

import app.api.EnrollApi
import app.model.RegistrationState
import app.store.flow.Store
import backend.Backend
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.renvivik.screachtv.database.AppRoomDatabase
import com.renvivik.screachtv.database.entities.LogEntry
import com.renvivik.screachtv.injectables.api.requests.EnrollRequestBody
import com.renvivik.screachtv.store.EnrollSuccessAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.eclipse.paho.client.mqttv3.MqttException
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import java.io.File

/** Log upload through MQTT to the back-end stand-in (loopback only); each check waits its 30 s. */
@RunWith(RobolectricTestRunner::class)
class LoggerTest : KoinComponent {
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
    private val logger: Logger by inject()
    private val logDao = AppRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).logDao()

    // stopping Koin disconnects its MQTT client
    @After
    fun tearDown() = stopKoin()

    @Test
    fun entriesGoUpInChunksOfTenAndAreDeletedOnlyOnceConnectedAndRegistered() = runBlocking {
        // Enrols with the store's udid and dispatches the result. This leads to the MQTT
        // connection that the next line waits for.
        val response = get<EnrollApi>().enroll(EnrollRequestBody(store.stateStore.value.udid))
        store.dispatch(EnrollSuccessAction(response))
        withTimeout(30_000) { store.stateStore.first { it.connectionStatus == AWSIotMqttClientStatus.Connected } }
        val messages = List(25) { "entry $it" }
        messages.forEach { logDao.insert(LogEntry(LogLevel.INFO.ordinal, it, null)) }
        // Reads N from each "log upload from …: N entries" line the backend logged, in order.
        fun uploads() = backend.log().mapNotNull { Regex("log upload from .*: (\\d+) entries").find(it)?.groupValues?.get(1)?.toInt() }

        // connected but not yet registered: the check keeps everything
        logger.checkLogs()
        delay(31_000)
        // containsAll rather than equality, since the shared table may hold other entries.
        assertTrue(logDao.getAll().map { it.message }.containsAll(messages))
        assertEquals(emptyList<Int>(), uploads())

        // Claiming the enrolment code registers the device, which the store then reports as
        // REGISTERED.
        assertTrue(backend.claim(response.code))
        withTimeout(30_000) { store.stateStore.first { it.playerStatus == RegistrationState.REGISTERED } }
        // a cycle that fails, with no player id to send with, keeps everything and leaves the loop going
        store.stateStore.value = store.stateStore.value.copy(id = null)
        logger.checkLogs()
        delay(31_000)
        assertEquals(emptyList<Int>(), uploads())
        store.stateStore.value = store.stateStore.value.copy(id = response._id)
        // Restoring the id lets the running loop upload. Wait up to 40 s for all 25 entries to
        // leave the table, then for the backend to hold each message.
        withTimeout(40_000) { while (logDao.getAll().any { it.message in messages }) delay(200) }
        withTimeout(10_000) { while (!messages.all { m -> backend.appLogs().any { it.endsWith(" $m") } }) delay(100) }

        val sizes = uploads()
        // 25 entries in chunks of ten give 10, 10, 5. So every chunk but the last is 10, the last
        // is 1 to 10, and the sum is at least 25.
        assertTrue("$sizes", sizes.dropLast(1).all { it == 10 } && sizes.last() in 1..10 && sizes.sum() >= 25)
    }

    @Test
    fun entriesStayWhenTheirMessageIsNotDelivered() = runBlocking {
        // connected and registered as the store has it, while the MQTT client is not connected: publish fails
        store.stateStore.value = store.stateStore.value.copy(connectionStatus = AWSIotMqttClientStatus.Connected,
            playerStatus = RegistrationState.REGISTERED, id = "p1")
        logDao.insert(LogEntry(LogLevel.INFO.ordinal, "kept", null))
        logger.checkLogs()
        delay(31_000)
        // The undelivered publish must leave the entry in the table.
        assertTrue(logDao.getAll().any { it.message == "kept" })
        // the loop outlives the test's Koin: offline, it leaves the next test's entries alone
        store.stateStore.value = store.stateStore.value.copy(connectionStatus = AWSIotMqttClientStatus.ConnectionLost)
    }

    @Test
    fun anErrorIsStoredWithItsThrowableAsText() = runBlocking {
        logger.logError("test", "connection failed", throwable = MqttException(MqttException.REASON_CODE_CLIENT_EXCEPTION.toInt()))

        // Polls every 50 ms for up to 5 s, since the check does not assume the entry is written
        // when logError returns.
        val entry = withTimeout(5_000) {
            var found: LogEntry? = null
            while (found == null) {
                delay(50)
                found = logDao.getAll().find { it.message == "connection failed" }
            }
            found
        }
        assertEquals(LogLevel.ERROR.ordinal, entry.level)
        // data holds the throwable as text, which includes its class name.
        assertTrue(entry.data!!.contains("MqttException"))
    }
}
