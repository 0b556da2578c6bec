/*
 * Picks the next asset to show in an ad zone and publishes it to the player through
 * nextAssetState. Playback follows a chain of database cursors: each one points at a media pack,
 * has a play-count budget and an optional cron window, and links to the next cursor. getNextItem
 * walks the chain from currentCursor and picks an asset from that cursor's pack, either at random
 * or in order from the pack's stored position. It then saves the new pack position and cursor play
 * count and emits the asset, first waiting for an MQTT message when the asset has an extra topic.
 * Flows for player id, rotation, environment and captions come from the shared store, and the
 * latest orientation is kept so that asset lookup matches the screen.
 */
package app.components.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.content.Asset
import app.content.Cursor
import app.content.CursorMode
import app.content.MediaPack
import app.cron.CronTools
import app.messaging.MqttService
import app.model.AdZone
import app.model.DeviceRotation
import app.model.Environment
import app.model.MediaKind
import app.model.Orientation
import app.model.Validity
import app.network.isOnline
import app.repository.DatabaseRepository
import app.storage.FileStore
import app.store.flow.ClosedCaptionsFlow
import app.store.flow.IdFlow
import app.store.flow.MapEnvironmentFlow
import app.store.flow.Store
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.renvivik.screachtv.database.AppRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Calendar

class MediaPlayerViewModel(
    context: Context,
    private val view: AdZone
) : ViewModel(),
    KoinComponent
{
    private val store by inject<Store>()
    private val mqttService by inject<MqttService>()

    val assetStore: DatabaseRepository

    val playerIdFlow: Flow<String?>
    val orientationFlow: Flow<DeviceRotation>
    val closedCaptionsFlow: Flow<Boolean>
    val environmentFlow: Flow<Environment?>

    // Starts as null until the first asset is chosen; a StateFlow does not re-deliver a value
    // equal to the one it already holds.
    val nextAssetState = MutableStateFlow<Asset?>(null)
    // Position in the cursor chain; null makes the next lookup start again from the view's first
    // valid cursor.
    private var currentCursor: Cursor? = null

    // Written only by the orientation collector in init and read by getNextItem, so it stays
    // LANDSCAPE until the store reports a rotation.
    private var orientation: Orientation = Orientation.LANDSCAPE

    init {
        // for accessing the database
        val database = AppRoomDatabase.getInstance(context)
        assetStore = DatabaseRepository(
            database.cursorDao,
            database.viewDao,
            database.mediaPackDao,
            database.assetDao,
            FileStore(context),
        )

        playerIdFlow = IdFlow(store.stateFlow())
            .distinctUntilChanged()

        orientationFlow = store
            .orientationFlow()

        closedCaptionsFlow = ClosedCaptionsFlow(store.stateFlow()).filterNotNull()
            .distinctUntilChanged()

        environmentFlow = MapEnvironmentFlow(store.stateFlow())

        store
            .orientationFlow()
            .onEach {
                // Both portrait rotations collapse to PORTRAIT; every other rotation, including
                // any upside-down one, counts as LANDSCAPE.
                orientation = when(it) {
                    DeviceRotation.PORTRAIT_CW,
                    DeviceRotation.PORTRAIT_ACW -> Orientation.PORTRAIT

                    else -> Orientation.LANDSCAPE
                }
            }
            .launchIn(viewModelScope)
    }

    // Retries until an asset is found; each failed findNextAsset call has already moved
    // currentCursor on, so every pass tries a later cursor.
    private suspend fun awaitNextAsset(orientation: Orientation): Asset {
        while (true) {
            findNextAsset(
                currentCursor,
                orientation
            )
                ?.let { return it }
        }
    }

    private suspend fun findNextAsset(
        cursor: Cursor?,
        orientation: Orientation,
    ): Asset? {
        // Shadows the parameter with the first cursor that is within its time window and play
        // budget.
        var cursor = findNextAvailableCursor(cursor) ?: return null

        val packId = cursor.mediaPackId
        val pack: MediaPack? = if (packId.isNullOrBlank()) null else assetStore.mediaPackDao.findById(packId)

        // A missing or blank pack id skips to the linked cursor, and this pass yields no asset.
        if (pack == null) {
            currentCursor = assetStore.findCursor(cursor.next)
            return null
        }

        val mode = cursor.mode
        return pack
            .let { mediaPack ->
                ArrayList<Asset>()
                    .apply { addAll(assetStore.assetDao.findByPack(mediaPack.id, orientation)) }
                    .takeIf { it.isNotEmpty() }
                    ?.filter { asset ->
                        val hasSource = when (asset.type) {
                            MediaKind.IMAGE,
                            MediaKind.VIDEO -> !asset.filename.isNullOrBlank()

                            MediaKind.STREAM,
                            MediaKind.WEB -> asset.url.isNotBlank()

                            else -> false
                        }

                        if (!hasSource) {
                            return@filter false
                        }

                        val calendar = Calendar.getInstance()
                        val endCalendar = asset.endCalendar
                        val endDate = asset.endDate

                        // Rejected while endCalendar is still later than now, or once endDate has
                        // passed.
                        if (endCalendar?.after(calendar) == true || endDate?.before(calendar) == true) {
                            return@filter false
                        }

                        if (asset.playBackFailures >= 3) {
                            return@filter false
                        }

                        if (
                            (asset.type == MediaKind.IMAGE || asset.type == MediaKind.VIDEO)
                            && !assetStore.hasCachedFile(asset.filename)
                        ) {
                            return@filter false
                        }

                        true
                    }
                    ?.associateBy { it.order }
                    ?.let { map ->
                        when (mode) {
                            CursorMode.RANDOM -> {
                                val min = 0
                                // The upper bound is exclusive, so the random index runs from 0 to
                                // size-1.
                                val max = map.size

                                if (max == 0) {
                                    return@let null
                                }

                                return@let map
                                    .values
                                    .elementAt((min until max).random())
                            }

                            else -> {
                                // Example: childCount 4, position 2, usable orders {0, 3}; index 2
                                // misses, index 3 hits, and asset 3 is returned. The extra pass
                                // lets a walk that starts past the end wrap once more.
                                var index = pack.position

                                // walks the whole pack once, starting at the stored position
                                repeat(pack.childCount + 1) {
                                    val asset = map[index]

                                    if (asset != null) {
                                        return@let asset
                                    }

                                    if (++index >= pack.childCount) {
                                        index = 0
                                    }
                                }
                            }
                        }

                        return@let null
                    }
            }
            ?.also { media ->

                pack.position =
                    if (media.order + 1 >= pack.childCount) 0
                    else media.order + 1

                assetStore.mediaPackDao.update(pack)

                // Counts the play against the cursor's budget, which findNextAvailableCursor
                // checks against count.
                cursor.playCount += 1

                assetStore.saveCursor(cursor)

                currentCursor = cursor
            }
            ?: run {
                // No usable asset in this pack, so the following lookup starts from the linked
                // cursor.
                currentCursor = assetStore
                    .findCursor(cursor.next)

                null
            }
    }

    // Tail-recursive, so a long run of skipped cursors does not grow the stack.
    private tailrec suspend fun findNextAvailableCursor(
        cursor: Cursor?
    ): Cursor? {
        // A null cursor restarts from the view's first valid cursor; null when the view has none.
        if (cursor == null) {
            return assetStore
                .mediaPackCursorDao
                .findFirstCursor(view, Validity.VALID)
                ?.let {
                    findNextAvailableCursor(it)
                }
        }

        // a cursor with a cron label is only active for `offset` minutes after its latest cron time
        val isCronTimeVarying = !cursor.cron.isNullOrBlank()
        val isTimeInPeriod =
            if (isCronTimeVarying) {
                val now = Calendar.getInstance()
                // An unparsable cron counts as outside the period.
                val cronTime = try {
                    CronTools(cursor.cron).getClosestDateBeforeOrSame(now)
                } catch (e: IllegalArgumentException) {
                    null
                }

                if (cronTime == null) {
                    false
                } else {
                    // Active strictly between the cron time and offset minutes later. Example:
                    // cron 10:00 with offset 15 is active from just after 10:00 until just
                    // before 10:15.
                    now.after(cronTime) && Calendar.getInstance().apply {
                        time = cronTime.time
                        add(Calendar.MINUTE, cursor.offset)
                    }
                        .after(now)
                }
            } else {
                true
            }

        // Once a cursor has used its budget it is skipped and its playCount reset. Example: count
        // 2, playCount 2 sets it to 0, so the cursor plays again on the next cycle.
        val isPlayCountAvailable =
            if (isTimeInPeriod) {
                if (cursor.playCount < cursor.count) {
                    true
                } else {
                    cursor.playCount = 0
                    false
                }
            } else {
                false
            }

        if (!isPlayCountAvailable) {
            // Only zeroed cursors are written here, which saves the reset above; a cursor skipped
            // with plays left keeps its stored count.
            if (cursor.playCount <= 0) {
                assetStore.saveCursor(cursor)
            }

            return findNextAvailableCursor(assetStore
                .findCursor(cursor.next))
        }

        return cursor
    }

    // Runs on its own IO scope instead of viewModelScope, so it is not cancelled when the view
    // model is cleared.
    fun getNextItem(): Job =
        CoroutineScope(Dispatchers.IO).launch {
            val next = awaitNextAsset(orientation)
                .takeUnless { asset ->
                    (asset.type in listOf(MediaKind.STREAM, MediaKind.WEB) && !isOnline())
                        || (asset.type in listOf(MediaKind.VIDEO, MediaKind.IMAGE) && !assetStore.hasCachedFile(asset.filename))
                }
                .also {
                    if (it == null) {
                        getNextItem()
                        return@launch
                    }
                }!!

            // Without an extra topic the asset is published at once.
            if (next.extra.isNullOrBlank()) {
                nextAssetState.emit(next)

                return@launch
            }

            // The extra value names an MQTT topic. The asset is published only after one license
            // message and then one playback item have been received from it.
            mqttService
                .observeTopic(
                    next.extra!!,
                    AWSIotMqttQos.QOS1
                )
                .playbackLicenseFlow()
                .take(1)
                .playbackItemFlow(next, this@MediaPlayerViewModel)
                .take(1)
                .collect(constructNextItemFlowCollector(nextAssetState, next))
        }

    // The names MediaPlayerFragment reads: stop() moves on to the next asset.
    val asset get() = nextAssetState
    val rotation get() = orientationFlow
    val playerId get() = playerIdFlow
    val environment get() = environmentFlow
    val textEnabled get() = closedCaptionsFlow

    // Each stop call starts a new lookup and then publishes the following asset.
    fun stop() = getNextItem()

    // Runs in a separate IO coroutine; the playback-failure bookkeeping is delegated to
    // MarkAsFailedAction.
    fun markAsFailed(asset: Asset) =
        CoroutineScope(Dispatchers.IO).launch { MarkAsFailedAction(asset, this@MediaPlayerViewModel)() }

    private fun constructNextItemFlowCollector(
        nextAssetState: MutableStateFlow<Asset?>,
        next: Asset
    ) = object : FlowCollector<Unit> {
        // The Unit value only acts as a signal; each emission publishes the captured asset.
        override suspend fun emit(value: Unit) {
            nextAssetState.emit(next)
        }
    }

}
