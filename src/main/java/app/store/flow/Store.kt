/*
 * Keeps the whole app state in one MutableStateFlow and exposes flows derived from it. dispatch is
 * synchronized: it replaces the value with the result of reduce, then launches any follow-up work
 * for channel and reset actions on an IO scope. Reducing an enrolment writes the issued
 * certificate to disk and loads it as a KeyStore. Inflating a channel waits for one MQTT message,
 * parses it into cursor lists by key, stores them for the zone and enqueues the asset download.
 * The database repository is built on first use.
 */
package app.store.flow

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.logging.Logger
import app.content.VersionStamp
import app.messaging.MqttService
import app.model.AdZone
import app.model.DeviceRotation
import app.model.RegistrationState
import app.model.ScreenMode
import app.repository.DatabaseRepository
import app.storage.FileStore
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.google.gson.GsonBuilder
import com.renvivik.screachtv.database.AppRoomDatabase
import com.renvivik.screachtv.injectables.api.responses.Certificate
import com.renvivik.screachtv.injectables.messaging.payloads.ChannelPayload
import com.renvivik.screachtv.injectables.messaging.payloads.RenvivikChannel
import com.renvivik.screachtv.injectables.messaging.payloads.RenvivikCursor
import com.renvivik.screachtv.store.AppState
import com.renvivik.screachtv.store.EnrollSuccessAction
import com.renvivik.screachtv.store.GetShadowAcceptedAction
import com.renvivik.screachtv.store.InflateChannelAction
import com.renvivik.screachtv.store.ResetAction
import com.renvivik.screachtv.store.SetConnectionStatusAction
import com.renvivik.screachtv.store.SetDownloadProgressAction
import com.renvivik.screachtv.store.SetDownloadingAction
import com.renvivik.screachtv.workers.DownloadAssetsWorker
import cursor.map.CursorMapDeserializer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import statestore.Action
import java.security.KeyStore

/**
 * The app's single state store. Actions are reduced into [stateStore] from any thread; the
 * actions that carry work beyond the state (enrolment credentials, channel inflation, reset) do
 * it here.
 */
class Store(private val context: Context) : KoinComponent {

    /** The state everything reads; it starts unregistered. */
    private val initialState = AppState()

    /**
     * Every flow below derives from this. Collectors of a StateFlow skip a new value that equals
     * the last one.
     */
    val stateStore = MutableStateFlow(initialState)

    /** Asks the cloud for channel content. */
    private val mqttService by inject<MqttService>()

    private val logger by inject<Logger>()

    /** Runs the work of the channel and reset actions; a failure is logged. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
        logger.logError(TAG, "store action failed", null, e)
    })

    /**
     * The database is opened here only when a channel or reset action first needs the repository;
     * it is the same singleton that getInstance gives everyone else.
     */
    private val repository by lazy {
        val database = AppRoomDatabase.getInstance(context)
        DatabaseRepository(
            database.cursorDao,
            database.viewDao,
            database.mediaPackDao,
            database.assetDao,
            FileStore(context),
        )
    }

    val stateFlow: Flow<AppState> = stateStore

    /**
     * distinctUntilChanged drops repeats, so unrelated changes such as download progress do not
     * re-emit the same status.
     */
    val connectionStatusFlow: Flow<AWSIotMqttClientStatus> =
        stateStore.map { it.connectionStatus }.distinctUntilChanged()

    val orientationFlow: Flow<DeviceRotation> =
        stateStore.map { it.orientation }.distinctUntilChanged()

    /** The MQTT endpoint and the KeyStore to connect with, once enrolment has issued them. */
    val keyStoreFlow: Flow<Pair<String, KeyStore>> =
        stateStore.map { it.credentials }.filterNotNull().distinctUntilChanged()

    fun stateFlow() = stateFlow

    fun connectionStatusFlow() = connectionStatusFlow

    /**
     * This returns the same flow as connectionStatusFlow, under another name.
     */
    fun connectionStatus() = connectionStatusFlow

    fun orientationFlow() = orientationFlow

    /** True while the player is registered, connected and has its shadow. */
    fun readyFlow(): Flow<Boolean> =
        stateStore.map {
            // Only GetShadowAcceptedAction sets REGISTERED and shadowSyncronised here, and only
            // SetConnectionStatusAction changes the connection status, so readiness needs both
            // actions; ResetAction returns to the initial state.
            it.playerStatus == RegistrationState.REGISTERED &&
                it.connectionStatus == AWSIotMqttClientStatus.Connected &&
                it.shadowSyncronised
        }

    /** The channel the shadow names for [zone]. */
    fun selectChannel(zone: AdZone): Flow<RenvivikChannel?> =
        stateStore.map {
            // when is exhaustive over the three zones, so adding an AdZone value breaks
            // compilation here until it is handled.
            when (zone) {
                AdZone.MAIN -> it.main
                AdZone.PROMO -> it.promo
                AdZone.BANNER -> it.banner
            }
        }

    /** The zone's view record in the database; it changes each time the zone's channel is written. */
    fun selectView(zone: AdZone): Flow<VersionStamp?> =
        (AppRoomDatabase.getInstance(context).viewDao.observeAll(zone) as Flow<VersionStamp?>).distinctUntilChangedBy { it?.updatedAt }

    /**
     * Two dispatches never interleave their reductions. The launched work runs later on the IO
     * scope, outside the lock.
     */
    @Synchronized
    fun dispatch(action: Action) {
        // The state is replaced before the work is launched, so inflateChannel reads a state that
        // already holds this action, and possibly later ones.
        stateStore.value = reduce(stateStore.value, action)

        when (action) {
            is InflateChannelAction -> scope.launch { inflateChannel(action) }
            is ResetAction -> scope.launch { repository.reset() }
        }
    }

    /**
     * Each known action produces a copy with a few fields changed; any other action returns the
     * state unchanged. An enrolment reduction also writes the key store files.
     */
    fun reduce(state: AppState, action: Action): AppState =
        when (action) {
            is SetConnectionStatusAction -> state.copy(connectionStatus = action.status)
            is SetDownloadingAction -> state.copy(isDownloading = action.isDownloading)
            is SetDownloadProgressAction -> state.copy(progress = action.progress)
            is UpdateStateAction -> state.copy(version = action.value)
            is EnrollSuccessAction -> action.payload.let {
                // The issued _id becomes both id and clientId; inflateChannel later builds the
                // MQTT topic from clientId.
                state.copy(
                    id = it._id,
                    clientId = it._id,
                    mqttServiceUrl = it.mqttServiceUrl,
                    playerStatus = RegistrationState.ENROLLED,
                    credentials = Pair(it.mqttServiceUrl, keyStore(it.certificate)),
                )
            }
            is GetShadowAcceptedAction -> action.payload.let {
                // layout and orientation arrive as ordinals: orientation 1 picks the second
                // DeviceRotation, and an index out of range throws inside dispatch.
                state.copy(
                    name = it.name,
                    layout = ScreenMode.values()[it.broadcast.layout],
                    orientation = DeviceRotation.values()[it.broadcast.orientation],
                    closedCaptions = it.broadcast.closed_captions,
                    main = it.broadcast.views.main,
                    promo = it.broadcast.views.promo,
                    banner = it.broadcast.views.banner,
                    playerStatus = RegistrationState.REGISTERED,
                    shadowSyncronised = true,
                )
            }
            is ResetAction -> initialState
            else -> state
        }

    /** Saves the issued certificate and key in the app's files folder and loads them as a KeyStore. */
    private fun keyStore(certificate: Certificate): KeyStore {
        // Saving and loading use the same certificate id, folder, store name and internal
        // password, so the KeyStore read back is the one just written.
        val path = context.filesDir.path
        AWSIotKeystoreHelper.saveCertificateAndPrivateKey(
            certificate.certificateId,
            certificate.certificatePem,
            certificate.keyPair.PrivateKey,
            path,
            KEYSTORE_NAME,
            AWSIotKeystoreHelper.AWS_IOT_INTERNAL_KEYSTORE_PASSWORD
        )
        return AWSIotKeystoreHelper.getIotKeystore(
            certificate.certificateId,
            path,
            KEYSTORE_NAME,
            AWSIotKeystoreHelper.AWS_IOT_INTERNAL_KEYSTORE_PASSWORD
        )
    }

    /** Fetches the channel's content, writes it for the zone and starts the downloads. */
    private suspend fun inflateChannel(action: InflateChannelAction) {
        // The state is read once. For environment PROD, client abc and channel 42, the topic is
        // prod/abc/channels/42.
        val state = stateStore.value
        val channelId = action.channel._id
        // first() suspends until one message arrives, then stops collecting the topic.
        val json = mqttService
            .observeTopic("${state.environment.name.lowercase()}/${state.clientId}/channels/$channelId", AWSIotMqttQos.QOS1)
            .first()

        // The cast is unchecked, so the element types are checked only when the lists are used.
        @Suppress("UNCHECKED_CAST")
        val map = GsonBuilder()
            .registerTypeAdapter(Map::class.java, CursorMapDeserializer())
            .create()
            .fromJson(json, Map::class.java) as Map<String, List<RenvivikCursor>>

        // The cursors for the zone are written before the download work is enqueued.
        repository.updateChannelForView(action.view, ChannelPayload(channelId, action.view, map))

        // APPEND_OR_REPLACE chains this run after any pending work of the same name, or starts a
        // new chain when the previous one failed or was cancelled.
        WorkManager.getInstance(context).enqueueUniqueWork(
            DOWNLOAD_WORK,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequestBuilder<DownloadAssetsWorker>().build()
        )
    }

    companion object {
        private const val TAG = "[Store]"
        private const val KEYSTORE_NAME = "iot_keystore"
        private const val DOWNLOAD_WORK = "DownloadAssetsWorker"
    }
}
