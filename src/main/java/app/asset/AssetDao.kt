/*
 * Room data access for the Asset table: reads rows by name and orientation or by media view and
 * pack state, disables matching rows and deletes every row. Lists are written by insert-or-ignore,
 * and upsert adds an update of the rows that collided, using insertItems and updateAll from
 * BaseDao<Asset>.
 */
package app.asset

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.content.Asset
import app.model.MediaView
import app.model.Orientation
import app.model.PackState

@Dao
interface AssetDao : BaseDao<Asset> {

    suspend fun upsert(list: List<Asset>) {
        // rows the insert skipped (id -1) already exist and are written again
        val insertItems = insertItems(list)
        // Each returned row id is paired with list[index] by position, so this relies on
        // insertItems giving one id per input, in input order; ids [5, -1, 7] send only the second
        // asset to updateAll.
        val data = insertItems.mapIndexed { index, rowId ->
            if (rowId == -1L) {
                list[index]
            } else {
                null
            }
        }.filterNotNull()
        updateAll(data)
    }

    @Query("SELECT * FROM Asset WHERE Asset.name = :name AND Asset.orientation = :orientation")
    fun findByPack(mediaPackId: String, orientation: Orientation): List<Asset>


    @Query("SELECT * FROM Asset")
    suspend fun getAll(): List<Asset>

    /**
     * The same rows as getAll.
     */
    suspend fun getAssetList(): List<Asset>

    /**
     * Writes only the asset's play-back failure count to its row, found by id.
     */
    suspend fun setFailed(asset: Asset)

    @Query("DELETE FROM Asset")
    suspend fun clear()

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(assets: List<Asset>)

    /**
     * Sets isEnabled to 0 on every asset matching both view and state; no row is deleted.
     */
    @Query("UPDATE Asset SET isEnabled = 0 WHERE Asset.mediaView = :mediaView AND Asset.packState = :packState")
    suspend fun update(mediaView: MediaView, packState: PackState)

    @Transaction
    @Query("SELECT * FROM Asset WHERE Asset.mediaView = :mediaView AND Asset.packState = :packState")
    suspend fun query(mediaView: MediaView, packState: PackState): List<Asset>
}
