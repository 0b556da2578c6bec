/*
 * Runs each DAO against a fresh in-memory Room database built from AppRoomDatabase, so the
 * hand-written schema and the statements are checked together. setUp builds the database and
 * tearDown closes it, so rows never carry between tests. Entities are compared as column lists
 * rather than with equals, with Calendar fields reduced to milliseconds, so only the stored values
 * count. The tests cover insert, query, update, delete and replace-on-insert for assets, cursors,
 * packs, version stamps and log entries.
 */
package app.asset

import android.app.Application
import androidx.room.Room
import app.content.Asset
import app.content.MediaPackCursor
import app.content.CursorMode
import app.content.Pack
import app.content.VersionStamp
import app.model.AdZone
import app.model.ContentSlot
import app.model.MediaKind
import app.model.Orientation
import app.model.Validity
import com.renvivik.screachtv.database.AppRoomDatabase
import com.renvivik.screachtv.database.entities.LogEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Date

/** Each table written and read back through its *DaoImpl, on the hand-written database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DaoImplTest {
    private lateinit var db: AppRoomDatabase

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppRoomDatabase::class.java).build()
    }

    @After
    fun tearDown() = db.close()

    private fun calendar(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }

    /**
     * Every nullable column gets its own value, from 1000 to 5000 ms, so a column swapped or
     * dropped by the DAO shows up as a mismatch.
     */
    private fun asset(id: String, duration: Int = 10, zone: AdZone = AdZone.MAIN) =
        Asset(id, "m$id", "p1", ContentSlot.LOCAL_ADVERTS, "http://127.0.0.1/$id.mp4", zone, Orientation.PORTRAIT,
            MediaKind.VIDEO, duration, 2, calendar(1_000), Date(2_000), calendar(3_000), calendar(4_000), "$id.mp4",
            Validity.VALID, "topic/$id", Date(5_000), 1)

    private fun Asset.columns() = listOf(id, mediaId, mediaPackId, mediaPackType, url, view, orientation, type, duration,
        order, createdOn?.timeInMillis, updatedAt, endCalendar?.timeInMillis, endDate?.timeInMillis, filename,
        state, extra, publishedAt, playBackFailures)

    private fun MediaPackCursor.columns() = listOf(id, previous, next, order, mediaPackId, area, mode, count, playCount, cron, offset, state)

    private fun Pack.columns() = listOf(id, type, view, childCount, position, state)

    @Test
    fun assetRoundTrip() = runBlocking {
        val asset = asset("a")
        db.assetDao.insert(listOf(asset))
        assertEquals(asset.columns(), db.assetDao.query(AdZone.MAIN, Validity.VALID).single().columns())
        // findByPack runs on Dispatchers.IO, off the test's own thread.
        assertEquals(asset.columns(), withContext(Dispatchers.IO) { db.assetDao.findByPack("p1", Orientation.PORTRAIT) }.single().columns())
        // Both the failure count and the url change in memory. The assertions below expect
        // setFailed to write only the count, keeping the url stored at insert.
        asset.playBackFailures = 3
        asset.url = "http://127.0.0.1/licensed.mp4"
        db.assetDao.setFailed(asset)
        val stored = db.assetDao.getAll().single()
        assertEquals(3, stored.playBackFailures)
        assertEquals("http://127.0.0.1/a.mp4", stored.url)
        // Marks every MAIN row INVALID. The empty getAll that follows shows getAll leaves out
        // invalid rows.
        db.assetDao.update(AdZone.MAIN, Validity.INVALID)
        assertTrue(db.assetDao.getAll().isEmpty())
        // Deletes exactly the rows the query found, so the same query then comes back empty.
        db.assetDao.deleteAll(db.assetDao.query(AdZone.MAIN, Validity.INVALID))
        assertTrue(db.assetDao.query(AdZone.MAIN, Validity.INVALID).isEmpty())
    }

    @Test
    fun cursorRoundTrip() = runBlocking {
        // Each field has a distinct value (previous b, next d, order 4, count 3, offset 15), so a
        // swapped column is caught.
        val cursor = MediaPackCursor("c", "b", "d", 4, "p1", AdZone.PROMO, CursorMode.RANDOM, 3, 0, "0 * * * *", 15, Validity.VALID)
        db.cursorDao.insert(listOf(cursor))
        assertEquals(cursor.columns(), db.cursorDao.findById("c")!!.columns())
        assertEquals(cursor.columns(), db.cursorDao.findFirstCursor(AdZone.PROMO, Validity.VALID)!!.columns())
        // A zone with no cursor gives null, so findFirstCursor filters by zone.
        assertNull(db.cursorDao.findFirstCursor(AdZone.MAIN, Validity.VALID))
        cursor.playCount = 2
        db.cursorDao.update(cursor)
        assertEquals(2, db.cursorDao.query(AdZone.PROMO, Validity.VALID).single().playCount)
        db.cursorDao.clear()
        assertNull(db.cursorDao.findById("c"))
    }

    @Test
    fun packRoundTrip() = runBlocking {
        val pack = Pack("p1", ContentSlot.LOCAL_PROMOS, AdZone.BANNER, 5, 1, Validity.VALID)
        db.mediaPackDao.insert(listOf(pack))
        assertEquals(pack.columns(), db.mediaPackDao.query(AdZone.BANNER, Validity.VALID).single().columns())
        pack.position = 4
        db.mediaPackDao.update(pack)
        // findById runs on Dispatchers.IO, off the test's own thread.
        assertEquals(4, withContext(Dispatchers.IO) { db.mediaPackDao.findById("p1") }!!.position)
        // The pack is marked INVALID first and then deleted through an INVALID query, so findById
        // afterwards finds no row.
        db.mediaPackDao.update(AdZone.BANNER, Validity.INVALID)
        db.mediaPackDao.deleteAll(db.mediaPackDao.query(AdZone.BANNER, Validity.INVALID))
        assertNull(withContext(Dispatchers.IO) { db.mediaPackDao.findById("p1") })
    }

    @Test
    fun viewRoundTrip() = runBlocking {
        // Both stamps are for PROMO, and the later one must win: the observed stamp carries 8000
        // ms.
        db.viewDao.insert(arrayOf(VersionStamp(AdZone.PROMO, Date(7_000))))
        db.viewDao.insert(arrayOf(VersionStamp(AdZone.PROMO, Date(8_000))))
        val stamp = db.viewDao.observeAll(AdZone.PROMO).first()
        assertEquals(AdZone.PROMO, stamp.id)
        assertEquals(Date(8_000), stamp.updatedAt)
    }

    @Test
    fun logRoundTrip() = runBlocking {
        // One entry fills every column, the other leaves message and data null, covering both the
        // NOT NULL and the nullable columns.
        db.logDao.insert(LogEntry(3, "message", "{\"k\":1}", Date(9_000)))
        db.logDao.insert(LogEntry(1, null, null, Date(9_500)))
        val entries = db.logDao.getAll()
        assertEquals(listOf(3 to "message", 1 to null), entries.map { it.level to it.message })
        assertEquals(listOf("{\"k\":1}", null), entries.map { it.data })
        assertEquals(listOf(Date(9_000), Date(9_500)), entries.map { it.createdAt })
        // index comes from AUTOINCREMENT, so it is positive and grows in insertion order.
        assertTrue(entries[0].index > 0 && entries[1].index > entries[0].index)
        // Only the first entry is deleted. The second, with its generated index, must still equal
        // what was read.
        db.logDao.deleteAll(entries.take(1))
        assertEquals(listOf(entries[1]), db.logDao.getAll())
    }

    @Test
    fun upsertRewritesExistingRowsAndInsertsNewOnes() = runBlocking {
        db.assetDao.insert(listOf(asset("a"), asset("b")))
        // a is written again with duration 30, c is new and b is untouched. The expected result is
        // a 30 (replaced), b 10 and c 10 (the default).
        db.assetDao.insert(listOf(asset("a", duration = 30), asset("c")))
        val durations = db.assetDao.getAll().associate { it.id to it.duration }
        assertEquals(mapOf("a" to 30, "b" to 10, "c" to 10), durations)
    }
}
