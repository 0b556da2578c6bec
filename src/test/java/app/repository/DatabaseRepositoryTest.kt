/*
 * Checks DatabaseRepository over an in-memory AppRoomDatabase and a FileStore cache folder. The
 * tests cover replacing one zone's channel, joining web pages to their cursor's pack, resetting,
 * and the cached-file check. payload builds a channel of one cursor per name, each with one image.
 * cache writes a file for each of a payload's assets, so a test can see which files the repository
 * deletes.
 */
package app.repository

import android.app.Application
import androidx.room.Room
import app.model.AdZone
import app.model.Validity
import app.storage.FileStore
import com.renvivik.screachtv.database.AppRoomDatabase
import com.renvivik.screachtv.injectables.messaging.payloads.ChannelPayload
import com.renvivik.screachtv.injectables.messaging.payloads.MediaItemAsset
import com.renvivik.screachtv.injectables.messaging.payloads.RenvivikCursor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.Date

/** The repository over the hand-written database and the media cache folder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseRepositoryTest {
    private lateinit var db: AppRoomDatabase
    private lateinit var files: FileStore
    private lateinit var repository: DatabaseRepository

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        db = Room.inMemoryDatabaseBuilder(context, AppRoomDatabase::class.java).build()
        files = FileStore(context)
        // The repository gets each DAO and the file store directly, so the test can read the
        // tables and files behind it.
        repository = DatabaseRepository(db.cursorDao, db.viewDao, db.mediaPackDao, db.assetDao, files)
    }

    @After
    fun tearDown() = db.close()

    // A channel "ch" of one media cursor per name, each with one landscape image of the zone.
    private fun payload(zone: AdZone, vararg names: String) = ChannelPayload("ch", zone, mapOf("ch" to names.mapIndexed { i, name ->
        RenvivikCursor(name, name, "ch", i, null, 0, "", 0, "t$name", null,
            listOf(MediaItemAsset(1f, "http://127.0.0.1/$name.png", 0, "", "image", "", zone.ordinal, 1, 10, 1, 1, null)), Date())
    }))

    /**
     * Writes a one-character file under each asset's filename and returns the files in asset
     * order.
     */
    private fun cache(payload: ChannelPayload) = payload.assets.map { File(files.directory, it.filename!!).apply { writeText("x") } }

    @Test
    fun updateChannelForViewReplacesTheZoneRowsOnly() = runBlocking {
        // A PROMO channel goes in first, to check that replacing MAIN later leaves it alone.
        repository.updateChannelForView(AdZone.PROMO, payload(AdZone.PROMO, "p"))
        val first = payload(AdZone.MAIN, "a", "b")
        val (fileA, fileB) = cache(first)
        repository.updateChannelForView(AdZone.MAIN, first)
        // The second MAIN channel drops a, so a's rows and cached file should go while b's remain.
        repository.updateChannelForView(AdZone.MAIN, payload(AdZone.MAIN, "b"))

        assertEquals(listOf("b_0_0"), db.assetDao.query(AdZone.MAIN, Validity.VALID).map { it.id })
        assertEquals(listOf("0_b_0"), db.cursorDao.query(AdZone.MAIN, Validity.VALID).map { it.id })
        assertEquals(setOf("ch_0", "tb_0"), db.mediaPackDao.query(AdZone.MAIN, Validity.VALID).map { it.id }.toSet())
        assertEquals(listOf("p_1_0"), db.assetDao.query(AdZone.PROMO, Validity.VALID).map { it.id })
        assertEquals(1, db.cursorDao.query(AdZone.PROMO, Validity.VALID).size)
        assertFalse(fileA.exists())
        assertTrue(fileB.exists())
        // Updating a zone leaves a version stamp for it.
        assertEquals(AdZone.MAIN, db.viewDao.observeAll(AdZone.MAIN).first().id)
    }

    @Test
    fun aWebPageNamingAnotherViewJoinsItsCursorsPack() = runBlocking {
        // A web page whose view is PROMO, inside a MAIN channel.
        val page = MediaItemAsset(1f, "http://127.0.0.1/page.html", 0, "", "web", "", AdZone.PROMO.ordinal, 1, 10, 1, 1, null)
        repository.updateChannelForView(AdZone.MAIN, ChannelPayload("ch", AdZone.MAIN, mapOf("ch" to listOf(
            RenvivikCursor("w", "w", "ch", 0, null, 0, "", 0, "tw", null, listOf(page), Date())))))

        // The page's asset must land in its cursor's pack, in the same order as the cursors.
        assertEquals(db.cursorDao.query(AdZone.MAIN, Validity.VALID).map { it.mediaPackId },
            db.assetDao.query(AdZone.MAIN, Validity.VALID).map { it.mediaPackId })
    }

    @Test
    fun resetEmptiesTablesAndCache() = runBlocking {
        val payload = payload(AdZone.MAIN, "a")
        val (file) = cache(payload)
        repository.updateChannelForView(AdZone.MAIN, payload)
        repository.reset()

        assertTrue(db.assetDao.query(AdZone.MAIN, Validity.VALID).isEmpty())
        assertTrue(db.cursorDao.query(AdZone.MAIN, Validity.VALID).isEmpty())
        assertTrue(db.mediaPackDao.query(AdZone.MAIN, Validity.VALID).isEmpty())
        assertFalse(file.exists())
        assertTrue(files.directory.list()!!.isEmpty())
    }

    @Test
    fun hasCachedFileNeedsANonEmptyFile() {
        File(files.directory, "empty").createNewFile()
        File(files.directory, "full").writeText("x")
        assertFalse(repository.hasCachedFile("missing"))
        // A zero-length file that exists still counts as not cached.
        assertFalse(repository.hasCachedFile("empty"))
        assertTrue(repository.hasCachedFile("full"))
        // A name of one space has no file, so it gives false.
        assertFalse(repository.hasCachedFile(" "))
    }
}
