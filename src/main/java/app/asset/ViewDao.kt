package app.asset

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.content.ViewRecord
import app.model.MediaView
import kotlinx.coroutines.flow.Flow

@Dao
interface ViewDao {
    /**
     * INSERT OR IGNORE of each record; -1 marks a record whose row already exists.
     */
    suspend fun insertItems(list: List<ViewRecord>): Array<Long>

    /**
     * Rewrites the rows that already exist; adds none.
     */
    suspend fun updateAll(list: List<ViewRecord>)

    suspend fun upsert(list: List<ViewRecord>) {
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
     * Unlike the other DAOs, this replaces existing rows with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(views: Array<ViewRecord>)

    /**
     * Re-emits whenever the rings table changes.
     */
    @Query("SELECT * FROM rings WHERE view = :mediaView")
    fun observeAll(
        mediaView: MediaView
    ): Flow<ViewRecord>

    @Query("DELETE FROM rings")
    suspend fun clear()
}
