/*
 * Room data access for MediaPack rows, selected through the Asset rows that point at them by
 * mediaPackId. Packs are disabled or read by an asset's media view and pack state. They are
 * written by insert-or-ignore, or by an upsert that writes colliding rows again.
 */
package app.asset

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.content.MediaPack
import app.model.MediaView
import app.model.PackState

@Dao
interface MediaPackDao : BaseDao<MediaPack> {

    suspend fun upsert(list: List<MediaPack>) {
        // rows the insert skipped (id -1) already exist and are written again
        val insertItems = insertItems(list)
        val data = insertItems.mapIndexed { index, rowId ->
            if (rowId == -1L) {
                list[index]
            } else {
                null
            }
        }.filterNotNull()
        updateAll(data)
    }

    /**
     * Disables each pack referenced by at least one asset with this view and state, whatever that
     * asset's own isEnabled value is.
     */
    @Query(
        """
        UPDATE MediaPack
        SET isEnabled = 0
        WHERE MediaPack.id IN (
            SELECT Asset.mediaPackId
            FROM Asset
            WHERE Asset.mediaView = :mediaView
            AND Asset.packState = :packState
        )
        """
    )
    suspend fun update(
        mediaView: MediaView,
        packState: PackState
    )

    /**
     * Keeps a pack only when both it and a matching asset are enabled; without DISTINCT, a pack
     * linked to two such assets comes back twice.
     */
    @Query(
        """
        SELECT MediaPack.*
        FROM MediaPack 
        JOIN Asset ON MediaPack.id = Asset.mediaPackId
        WHERE MediaPack.isEnabled= 1 
        AND Asset.isEnabled = 1
        AND Asset.mediaView = :mediaView
        AND Asset.packState = :packState
        """
    )
    suspend fun query(
        mediaView: MediaView,
        packState: PackState
    ): List<MediaPack>

    @Query("SELECT * FROM MediaPack WHERE MediaPack.id = :id")
    fun findById(id: String): MediaPack?

    @Query("DELETE FROM MediaPack")
    suspend fun clear()

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(packs: List<MediaPack>)



}
