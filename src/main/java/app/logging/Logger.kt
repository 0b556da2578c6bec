package app.logging

import android.app.Application
import android.util.Log
import app.asset.LogEntryDao
import app.messaging.MqttService
import app.model.RegistrationState
import app.store.flow.Store
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivik.screachtv.database.AppRoomDatabase
import com.renvivik.screachtv.database.entities.LogEntry
import com.renvivik.screachtv.injectables.messaging.payloads.LogIngestPayload
import com.renvivik.screachtv.store.AppState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Logger(application: Application) : KoinComponent {

    private var checkJob: Job? = null
    private val mqttService: MqttService by inject()
    private val store: Store by inject()
    private val logDao: LogEntryDao = AppRoomDatabase.getInstance(application).logDao()

    init {
        application.registerActivityLifecycleCallbacks(
            LoggerLifecycleCallbacks(this)
        )
        this.checkLogs()
    }

    fun checkLogs() {
        // Cancelling first keeps a single upload loop; an outside call restarts the 30-second
        // wait.
        checkJob?.cancel()
        checkJob = CoroutineScope(Dispatchers.IO).launch() {
            // Stored entries are uploaded every 30 seconds, then the check reschedules itself
            delay(30000)
            try {
                val entries = logDao.getAll()
                // take(1) ends the collect after the current state; without it collect would never
                // return and the loop would not reschedule.
                store.stateFlow.take(1).collect {
                    publishChunks(entries, it)
                }
            } catch (e: Exception) {
                // A failed cycle keeps its entries for the next one; only a cancel ends the loop.
                if (e is CancellationException) throw e
            }
            this@Logger.checkLogs()
        }
    }

    private suspend fun publishChunks(entries: List<LogEntry>, state: AppState) {
        if (state.connectionStatus != AWSIotMqttClientStatus.Connected ||
            state.playerStatus != RegistrationState.REGISTERED
        ) return

        val builder = GsonBuilder()
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        val gson = builder.create()


        // Ten entries per message: 25 entries publish as 10, 10 and 5.
        var published = true
        entries.chunked(10).forEach {
            val topic = "${state.environment.name.lowercase()}/${state.clientId}/players/logs"
            // state.id must be non-null once connected and registered; a throw here also skips the
            // delete.
            val payload = gson.toJson(LogIngestPayload(state.id!!, it))
            if (!mqttService.publish(topic, payload, AWSIotMqttQos.QOS1)) published = false
        }
        // Only the snapshot read before publishing is deleted, so entries inserted meanwhile wait
        // for the next cycle. The early return above skips this, keeping entries while offline or
        // unregistered, and so does a publish that was not delivered.
        if (published) logDao.deleteAll(entries)
    }

    fun send(
        level: LogLevel,
        message: String?,
        args: List<Any>?
    ): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            // A null args list is stored as the JSON text "null".
            val jsonArgs = Gson().toJson(args)
            logDao.insert(LogEntry(level = level.ordinal, message = message, data = jsonArgs))
        }
    }

    fun logError(tag: Any?, error: String?, data: Any? = null, throwable: Throwable? = null) {
        send(LogLevel.ERROR, error, collectArgs(data, throwable))
        Log.e(tagOf(tag), error, throwable)
    }

    fun logInfo(tag: Any?, info: String, data: Any? = null, throwable: Throwable? = null) {
        // INFO entries never store or print a throwable.
        send(LogLevel.INFO, info, collectArgs(data, null))
        Log.i(tagOf(tag), info, null)
    }

    fun logVerbose(tag: Any?, message: String, data: Any? = null) {
        send(LogLevel.VERBOSE, message, collectArgs(data, null))
        Log.v(tagOf(tag), message)
    }

    fun logDebug(tag: Any?, message: String, data: Any? = null) {
        send(LogLevel.DEBUG, message, collectArgs(data, null))
        Log.d(tagOf(tag), message)
    }

    fun i(tag: String, message: String) = logInfo(tag, message)

    // A string is the tag itself; any other object is tagged with its class name.
    private fun tagOf(tag: Any?): String? = tag as? String ?: tag?.TAG

    /**
     * Data comes before the throwable; null when both are absent.
     */
    fun collectArgs(data: Any?, throwable: Throwable?): List<Any>? {
        if (data == null && throwable == null) return null
        val list = mutableListOf<Any>()
        if (data != null) list.add(data)
        // the throwable goes in as its stack trace: Gson cannot write every throwable (MqttException
        // declares a second 'cause' field), and a failed write would end the insert with a crash
        if (throwable != null) list.add(Log.getStackTraceString(throwable))
        return list.toList()
    }
}
