/*
 * Runs a real MediaPlayerFragment for the main zone inside a Robolectric activity, backed by a
 * freshly reset Room database and file cache. The test writes two PNGs one pixel high into the
 * cache and checks that nothing plays before the zone's channel rows and view record exist. It
 * then writes those and samples the shown image's width while the main looper runs, so the
 * recorded widths trace the playback order.
 */
package mediaplayer

import android.graphics.Bitmap
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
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
import app.repository.DatabaseRepository
import app.storage.FileStore
import com.renvivik.screachtv.R
import com.renvivik.screachtv.components.views.ImagePlayer
import com.renvivik.screachtv.database.AppRoomDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Date

/** One zone: its fragment meets its view model and plays what the scheduler gives it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MediaPlayerFragmentTest {
    /**
     * Stops the Koin container so the next test does not find this one's definitions still
     * registered.
     */
    @After
    fun tearDown() = GlobalContext.stopKoin()

    @Test
    fun zoneStartsOnceItsChannelIsWrittenAndMovesOnWhenAnImageStops() {
        val app = RuntimeEnvironment.getApplication()
        val db = AppRoomDatabase.getInstance(app)
        val repository = DatabaseRepository(db.cursorDao, db.viewDao, db.mediaPackDao, db.assetDao, FileStore(app))
        runBlocking { repository.reset() }
        // The theme is set on the activity before it is created, so it applies when setup creates
        // the views.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(R.style.Theme_Renvivik) }.setup()
        val activity = controller.get()
        val fragment = MediaPlayerFragment(AdZone.MAIN)
        // commitNow attaches the fragment at once, so its view exists before watching starts.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Images of one second, told apart by their width: 1 and 2 pixels.
        val assets = (0..1).map { index ->
            Asset("a$index", "a$index", "pa", ContentSlot.CONTENT, "http://127.0.0.1/a$index.png", AdZone.MAIN,
                Orientation.LANDSCAPE, MediaKind.IMAGE, 1, index, null, null, null, null, "a$index.png", Validity.VALID, null, null, 0)
                .also { File(repository.cacheDirectory(), it.filename).outputStream().use { out ->
                    Bitmap.createBitmap(index + 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out) } }
        }
        val widths = mutableListOf<Int>()
        // Each second is twenty 50 ms steps: idling runs the main thread's posted work, and the
        // sleep lets real time pass. A width is recorded only when it differs from the last one,
        // so the list holds changes, not samples.
        fun watch(seconds: Int) = repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            // The player in use is added at index 0, beneath the spinner.
            (fragment.getView()?.getChildAt(0) as? ImagePlayer)?.drawable?.intrinsicWidth?.takeIf { it != widths.lastOrNull() }?.let { widths.add(it) }
        }

        watch(1)
        assertEquals(emptyList<Int>(), widths)
        // What updateChannelForView writes: the rows, then the zone's view record.
        runBlocking {
            repository.upsert(listOf(Pack("pa", ContentSlot.CONTENT, AdZone.MAIN, 2, 0, Validity.VALID)),
                listOf(MediaPackCursor("a", "a", "a", 0, "pa", AdZone.MAIN, CursorMode.NEXT, 1, 0, "", 0, Validity.VALID)), assets)
            db.viewDao.insert(arrayOf(VersionStamp(AdZone.MAIN, Date())))
        }
        watch(3)
        // 1, 2, 1 means the first image, then the second, then a return to the first after the
        // last; take(3) allows further switches within the three seconds.
        assertEquals(listOf(1, 2, 1), widths.take(3))

        // paused and resumed, the zone shows its images again
        controller.pause().resume()
        widths.clear()
        watch(2)
        assertTrue(widths.isNotEmpty())
    }
}
