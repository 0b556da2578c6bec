/*
 * Downloads each asset that has a file name and is not yet cached, using Pump, then watches those
 * downloads until they finish or storage runs low. Assets are ordered by kind (images, then
 * videos, then anything else) and, within a kind, newest first. Each queued file goes into
 * activeDownloads, and the listener takes it out on success or failure. doWork polls that map once
 * a second and dispatches a progress percentage to the store. Whether it succeeds or fails, it
 * ends by clearing the downloading flag and disabling the listener.
 */
package com.renvivik.screachtv.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.huxq17.download.Pump
import com.huxq17.download.core.DownloadListener
import com.renvivik.screachtv.database.AppRoomDatabase
import com.renvivik.screachtv.store.SetDownloadProgressAction
import com.renvivik.screachtv.store.SetDownloadingAction

import app.content.Asset
import app.logging.Logger
import app.model.MediaKind
import app.repository.DatabaseRepository
import app.store.flow.Store
import app.storage.FileStore

import java.io.File
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.delay

import kotlin.math.roundToInt

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DownloadAssetsWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), KoinComponent {
    private val store: Store by inject()
    private val logger: Logger by inject()
    /**
     * Built in init from the Room database's DAOs and a FileStore over the application context.
     */
    private val repository: DatabaseRepository
    // Keyed by file name, which is also the download ID
    // (the listener removes entries on the download thread while this worker adds them)
    private val activeDownloads = ConcurrentHashMap<String, Asset?>()

    init {
        val database = AppRoomDatabase.getDatabase(applicationContext)
        repository = DatabaseRepository(
            database.cursorDao(),
            database.viewDao(),
            database.mediaPackDao(),
            database.assetDao(),
            FileStore(applicationContext),
        )
    }

    override suspend fun doWork(): Result {
        try {
            Pump.newConfigBuilder()
                .setMinUsableStorageSpace(MIN_FREE_SPACE)
                .build()
            primePumpDownloads()
            // The total is read once, after every submit, so progress is the finished count over
            // this total: with 4 queued and 1 still active, 3/4 gives 75.
            val downloads = activeDownloads.size
            logger.logDebug(TAG, "Downloading $downloads assets")
            // Polling runs only if something was queued and free space is above the threshold;
            // otherwise the run succeeds at once, and the division below never sees a zero total.
            if (activeDownloads.isNotEmpty() && repository.getCacheDirectory().freeSpace > MIN_FREE_SPACE) {
                delay(1000)
                do {
                    val downloaded = downloads - activeDownloads.size
                    store.dispatch(SetDownloadProgressAction(((downloaded.toFloat() / downloads.toFloat()) * 100).roundToInt()))
                    // Free space is logged in MiB, total space in millions of bytes.
                    logger.logDebug(TAG, "Space left ${repository.getCacheDirectory().freeSpace / 1048576} space total ${repository.getCacheDirectory().totalSpace / 1000000}")
                    // Stops once the listener has removed every entry or free space drops to the
                    // threshold, and the run then still reports success.
                    if (activeDownloads.isNotEmpty() && repository.getCacheDirectory().freeSpace > MIN_FREE_SPACE) {
                        delay(1000)
                    } else {
                        break
                    }
                } while (true)
            }
            return Result.success()
        } catch (e: Throwable) {
            // A failed run is retried by the work manager
            return Result.retry()
        } finally {
            // Runs after success and retry alike, so the downloading flag is cleared and the
            // listener stops receiving events.
            store.dispatch(SetDownloadingAction(false))
            downloadListener.disable()
        }
    }

    private suspend fun primePumpDownloads() {
        // Enabled before any submit, so a download that ends at once is still heard.
        downloadListener.enable()
        // Newest first here; the later sort by priority is stable, so within each kind the newest
        // asset stays ahead.
        val assetList = repository.assetDao.getAssetList().sortedWith(DateComparator())
        val priorityList = mutableListOf<AssetPriority>()
        assetList.forEach {
            // A lower number is downloaded first: images 1, videos 2, any other kind 1000.
            priorityList.add(AssetPriority(it, when (it.type) {
                MediaKind.IMAGE -> 1
                MediaKind.VIDEO -> 2
                else -> 1000
            }))
        }
        priorityList.sortWith(PriorityComparator())
        priorityList.forEach {
            val filename = it.asset.filename
            // The file name is both the map key and the Pump ID, which lets the listener remove
            // the entry through downloadInfo.id.
            if (!filename.isNullOrBlank() && !repository.isFileCached(filename)) {
                activeDownloads[filename] = it.asset
                // Saved under its file name inside the cache directory, with up to three retries.
                Pump.newRequest(it.asset.url,
                    "${repository.getCacheDirectory().path}${File.separator}$filename")
                    .setRetry(3).setId(filename).tag("[DownloadAssets]").submit()
            }
        }
        if (activeDownloads.isNotEmpty()) {
            store.dispatch(SetDownloadingAction(true))
        }
    }

    private val downloadListener = object: DownloadListener() {
        // Failures and successes both remove the entry, so a failed file still counts toward
        // progress and lets the polling loop end.
        override fun onFailed() {
            logger.logError(TAG, "Unable to download ${downloadInfo.url}",
                mapOf("url" to downloadInfo.url, "error" to downloadInfo.errorCode.name), null)
            activeDownloads.remove(downloadInfo.id)
        }

        override fun onSuccess() {
            activeDownloads.remove(downloadInfo.id)
        }
    }

    // Newest start date first; a missing date counts as the epoch
    private class DateComparator : Comparator<Asset?> {

        /**
         * The arguments are swapped to sort in descending order; an asset with no date sorts
         * behind every later date.
         */
        override fun compare(a: Asset?, b: Asset?) = compareValues(b?.updatedAt ?: Date(0), a?.updatedAt ?: Date(0))
    }

    private class PriorityComparator : Comparator<AssetPriority> {

        /**
         * Ascending, so priority 1 comes first.
         */
        override fun compare(a: AssetPriority, b: AssetPriority) = compareValues(a.priority, b.priority)
    }

    companion object {
        private const val TAG = "[DownloadAssets]"
        // Minimum free space (750 MB) required to keep downloading
        private const val MIN_FREE_SPACE: Long = 750 * 1024 * 1024
    }
}
