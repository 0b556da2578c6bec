/*
 * Stores media packs, cursors, assets and view records through four DAOs and keeps the cache
 * directory in step with the asset rows. updateChannelForView drives the main flow. It marks one
 * zone's rows INVALID, inserts the payload's rows, deletes the rows still in that state, deletes
 * files that no asset row claims, and then records the view with the current time. reset empties
 * all four tables and then every file in the directory.
 */
package app.repository

import app.asset.AssetDao
import app.asset.MediaPackCursorDao
import app.asset.MediaPackDao
import app.asset.ViewDao
import app.content.Asset
import app.content.Cursor
import app.content.Pack
import app.content.ViewIdentity
import app.model.ItemState
import app.model.MediaZone
import app.storage.FileStore
import com.renvivik.screachtv.injectables.messaging.payloads.ChannelPayload
import java.io.File
import java.util.Date

class DatabaseRepository(val mediaPackCursorDao: MediaPackCursorDao,
                         val viewDao: ViewDao,
                         val mediaPackDao: MediaPackDao,
                         val assetDao: AssetDao,
                         private val fileStore: FileStore) {

    suspend fun saveCursor(cursor: Cursor) {
        mediaPackCursorDao.update(cursor)
    }

    /**
     * Each empty list is skipped, so a DAO insert is only called with at least one row.
     */
    suspend fun upsert(mediaPacks: List<Pack>, cursors: List<Cursor>, assets: List<Asset>) {
        if (mediaPacks.isNotEmpty()) mediaPackDao.insert(mediaPacks)
        if (cursors.isNotEmpty()) mediaPackCursorDao.insert(cursors)
        if (assets.isNotEmpty()) assetDao.insert(assets)
    }

    suspend fun setDatabaseStateForView(zone: MediaZone, itemState: ItemState) {
        mediaPackDao.update(zone, itemState)
        mediaPackCursorDao.update(zone, itemState)
        assetDao.update(zone, itemState)
    }

    /**
     * All three sets are read before any delete runs. Deletion then goes cursors first, then
     * packs, then assets.
     */
    suspend fun deleteAllByState(zone: MediaZone, state: ItemState) {
        val mediaPackCursors = mediaPackCursorDao.query(zone, state)
        val assets = assetDao.query(zone, state)
        val mediaPacks = mediaPackDao.query(zone, state)

        mediaPackCursorDao.deleteAll(mediaPackCursors)
        mediaPackDao.deleteAll(mediaPacks)
        assetDao.deleteAll(assets)
    }

    /**
     * Disk files are grouped by name, and each asset row takes one file back out of its name's
     * group. Whatever is left is returned. For example, two files named a.mp4 and one asset a.mp4
     * leave one file to delete. If listFiles gives null, nothing is returned.
     */
    suspend fun eligibleForDeletion(): List<File> {
        val diskFiles: List<File>? = fileStore.directory.listFiles()?.toList()
        val validAssets = assetDao.getAll()
        val filesToDelete = mutableMapOf<String, MutableList<File>>()

        diskFiles?.forEach {
            if (!filesToDelete.containsKey(it.name)) {
                filesToDelete[it.name] = mutableListOf()
            }

            filesToDelete[it.name]?.add(it)
        }
        // every asset still in the database keeps one file with its name
        validAssets.forEach {
            it.filename.let { filename ->
                if (filesToDelete.containsKey(filename)) {
                    val files = filesToDelete[filename] ?: return@let

                    if (files.isNotEmpty()) {
                        // One file is removed for each asset row, so two rows with the same
                        // filename keep two files.
                        files.remove(files.last())
                    }

                    if (files.isEmpty()) {
                        filesToDelete.remove(filename)
                    }
                }
            }
        }

        val files = mutableListOf<File>()

        filesToDelete.entries.forEach {
            files.addAll(it.value)
        }

        return files
    }

    suspend fun updateChannelForView(zone: MediaZone, payload: ChannelPayload) {
        // Marking first means the rows still INVALID after the upsert are the ones removed next.
        // The file sweep runs after those deletes, so the removed assets' files count as
        // unclaimed.
        setDatabaseStateForView(zone, ItemState.INVALID)
        upsert(payload.mediaPacks, payload.cursors, payload.assets)
        deleteAllByState(zone, ItemState.INVALID)
        fileStore.delete(eligibleForDeletion())
        viewDao.insert(arrayOf(ViewIdentity(zone, Date())))
    }

    fun cacheDirectory(): File = fileStore.directory

    fun getCacheDirectory(): File = cacheDirectory()

    /** The asset DAO, for writing one asset back. */
    fun db(): AssetDao = assetDao

    suspend fun reset() {
        assetDao.clear()
        mediaPackCursorDao.clear()
        mediaPackDao.clear()
        viewDao.clear()

        // A null listing becomes an empty list, so delete still runs.
        val files: List<File>? = fileStore.directory.listFiles()?.toList()
        fileStore.delete(files ?: emptyList())
    }

    /**
     * Returns true only for a non-blank name whose file has length above zero. A null from getFile
     * counts as length 0.
     */
    fun hasCachedFile(filename: String?): Boolean {
        return when {
            filename.isNullOrBlank() -> false
            else -> fileStore.getFile(filename)?.length() ?: 0L > 0
        }
    }

    fun isFileCached(filename: String?): Boolean = hasCachedFile(filename)

    /**
     * A null or blank id returns null without querying the DAO.
     */
    suspend fun findCursor(id: String?): Cursor? {
        return when {
            id.isNullOrBlank() -> null
            else -> mediaPackCursorDao.findById(id)
        }
    }
}
