/*
 * Drives MediaPlayerViewModel for the MAIN zone and checks which asset ids it plays in turn. Each
 * test empties the asset store and writes cursors, packs and assets with save. It then calls play,
 * which waits for each getNextItem job and reads the id published to nextAssetState. A cached
 * asset gets a file in the store's cache directory. Uncached, portrait, failed or out-of-window
 * items are expected to be skipped. Koin is stopped after each test.
 */
package app.components.viewmodels

import app.content.Asset
import app.content.MediaPackCursor
import app.content.CursorMode
import app.content.Pack
import app.model.AdZone
import app.model.ContentSlot
import app.model.MediaKind
import app.model.Orientation
import app.model.Validity
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Calendar

/** The scheduler of one zone over the app's real database and media cache. */
@RunWith(RobolectricTestRunner::class)
class MediaPlayerViewModelTest {
    private lateinit var vm: MediaPlayerViewModel

    @Before
    fun setUp() = runBlocking {
        vm = MediaPlayerViewModel(RuntimeEnvironment.getApplication(), AdZone.MAIN)
        // Starts each test from an empty store.
        vm.assetStore.reset()
    }

    @After
    fun tearDown() = GlobalContext.stopKoin()

    // Asset "a1" is index 1 of pack "pa", the pack of cursor "a"; a cached asset has its file.
    private fun asset(id: String, index: Int, cached: Boolean = true, orientation: Orientation = Orientation.LANDSCAPE) =
        Asset(id, id, "p${id[0]}", ContentSlot.CONTENT, "http://127.0.0.1/$id.png", AdZone.MAIN, orientation,
            MediaKind.IMAGE, 10, index, null, null, null, null, "$id.png", Validity.VALID, null, null, 0)
            .also { if (cached) File(vm.assetStore.cacheDirectory(), it.filename).writeText("image") }

    /**
     * previous and next both take the given id, and the pack id is p plus the cursor id. This
     * matches the packs save derives from asset ids.
     */
    private fun cursor(id: String, next: String, order: Int = 0, mode: CursorMode = CursorMode.NEXT, count: Int = 1, label: String = "") =
        MediaPackCursor(id, next, next, order, "p$id", AdZone.MAIN, mode, count, 0, label, 15, Validity.VALID)

    private fun save(cursors: List<MediaPackCursor>, vararg assets: Asset) = runBlocking {
        // One pack per mediaPackId, with childCount set to the number of its assets. In the first
        // test, pack pa therefore has 3 children.
        val packs = assets.groupBy { it.mediaPackId }
            .map { (id, items) -> Pack(id, ContentSlot.CONTENT, AdZone.MAIN, items.size, 0, Validity.VALID) }
        vm.assetStore.upsert(packs, cursors, assets.toList())
    }

    private fun play(times: Int) = runBlocking {
        // join waits until the pick is done before nextAssetState is read, so each id belongs to
        // its own call.
        List(times) { vm.getNextItem().join(); vm.nextAssetState.value!!.id }
    }

    @Test
    fun nextPlaysThePackInOrderAndWrapsAround() {
        save(listOf(cursor("a", "a")), asset("a0", 0), asset("a1", 1), asset("a2", 2))
        // NEXT walks indexes 0, 1 and 2, then returns to 0 on the fourth call.
        assertEquals(listOf("a0", "a1", "a2", "a0"), play(4))
    }

    @Test
    fun randomPicksOnlyPlayableAssetsAndSkipsUncachedMedia() {
        save(listOf(cursor("a", "a", mode = CursorMode.RANDOM)), asset("a0", 0), asset("a1", 1, cached = false), asset("a2", 2))
        // Twenty random picks should reach both cached assets and never a1, whose file was not
        // written.
        assertEquals(setOf("a0", "a2"), play(20).toSet())
    }

    @Test
    fun allPlaysItsPackThenItsPlayCountRetiresTheCursor() {
        save(listOf(cursor("a", "b", mode = CursorMode.ALL, count = 2), cursor("b", "a", order = 1)),
            asset("a0", 0), asset("a1", 1), asset("b0", 0))
        // a plays a0 and a1 with count 2 on ALL, then b plays b0, then a starts again at a0.
        assertEquals(listOf("a0", "a1", "b0", "a0"), play(4))
    }

    @Test
    fun cronCursorPlaysOnlyInsideItsWindow() {
        // Builds the label as minute and hour of now plus the given minutes, on any day.
        fun label(minutes: Int) = Calendar.getInstance().apply { add(Calendar.MINUTE, minutes) }
            .run { "${get(Calendar.MINUTE)} ${get(Calendar.HOUR_OF_DAY)} * * *" }
        // b's window opened a minute ago and lasts 15 minutes; c's opens in 30 minutes.
        save(listOf(cursor("a", "b"), cursor("b", "c", 1, label = label(-1)), cursor("c", "a", 2, label = label(30))),
            asset("a0", 0), asset("b0", 0), asset("c0", 0))
        // c is outside its window, so play alternates between a and b.
        assertEquals(listOf("a0", "b0", "a0", "b0"), play(4))
    }

    @Test
    fun landscapeSkipsPortraitAssets() {
        save(listOf(cursor("a", "a")), asset("a0", 0), asset("a1", 1, orientation = Orientation.PORTRAIT))
        // The portrait a1 is never played, so a0 repeats.
        assertEquals(listOf("a0", "a0"), play(2))
    }

    @Test
    fun assetFailedThreeTimesIsSkipped() {
        val failing = asset("a0", 0)
        save(listOf(cursor("a", "a")), failing, asset("a1", 1))
        // Three failures on a0 leave only a1 to play.
        runBlocking { repeat(3) { MarkAsFailedAction(failing, vm)() } }
        assertEquals(listOf("a1", "a1"), play(2))
    }

    @Test
    fun refusedLicenceLeavesNothingToPlay() = runBlocking {
        // The licence topic's refusal, as the stand-in answers every licence request.
        val licensed = asset("l0", 0)
        // A 403 answer on the licence flow, passed on to the item flow, should leave the asset
        // UNKNOWN with no url.
        flowOf("""{"code":403,"message":"licence refused"}""")
            .playbackLicenseFlow().take(1).playbackItemFlow(licensed, vm).take(1).collect()
        // MediaPlayerFragment has no player for UNKNOWN and reports the asset as failed.
        assertEquals(MediaKind.UNKNOWN, licensed.type)
        assertNull(licensed.url)
    }
}
