/*
 * Room data access for the Cursor table, keyed by media view and pack state. It disables or reads
 * matching cursors, fetches one by id and clears the table. Lists are written by insert-or-ignore,
 * or by an upsert that writes colliding rows again through BaseDao's updateAll.
 */
package app.asset

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.content.MediaPackCursor
import app.model.MediaView
import app.model.PackState

@Dao
interface MediaPackCursorDao : BaseDao<MediaPackCursor> {

    @Query(
        """
        UPDATE Cursor
        SET isEnabled = 0
        WHERE Cursor.mediaView = :mediaView
        AND Cursor.packState = :packState
        """
    )
    /**
     * Marks every cursor for this view and state as disabled by setting isEnabled to 0, and leaves
     * the rows in place.
     */
    suspend fun update(
        mediaView: MediaView,
        packState: PackState
    )

    @Query(
        """
        SELECT Cursor.*
        FROM Cursor 
        WHERE Cursor.mediaView = :mediaView
        AND Cursor.packState = :packState
        """
    )
    suspend fun query(
        mediaView: MediaView,
        packState: PackState
    ): List<MediaPackCursor>

    suspend fun upsert(list: List<MediaPackCursor>) {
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

    @Query(
        """
        SELECT Cursor.*
        FROM Cursor 
        WHERE Cursor.mediaView = :mediaView
        AND Cursor.packState = :packState
        LIMIT 1
        """
    )
    /**
     * The query has no ORDER BY, so when several cursors match, it does not fix which one comes
     * back; null when none match.
     */
    suspend fun findFirstCursor(
        mediaView: MediaView,
        packState: PackState
    ): MediaPackCursor?

    @Query("SELECT * FROM Cursor WHERE Cursor.id = :id")
    suspend fun findById(id: String): MediaPackCursor?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(cursors: List<MediaPackCursor>)

    @Query("DELETE FROM Cursor")
    suspend fun clear()

}
