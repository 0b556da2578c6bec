/*
 * Runs the image, web and video players on a single asset each and records the sequence of
 * playback events every player reports through a shared listener. `awaitEvents` moves both
 * Robolectric's main-looper clock and real time forward, so timed stops and work on player threads
 * both get to finish. The video tests build a minimal WebM file in memory from Matroska elements
 * and write it into the file cache, where the player looks for the asset's file. The last test
 * measures and lays out `RotateFrameLayout` and checks that it rotates its children and swaps
 * their sizes.
 */
package com.renvivik.screachtv.components.views

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import app.content.Asset
import app.model.AdZone
import app.model.ContentSlot
import app.model.MediaKind
import app.model.Orientation
import app.model.Validity
import app.player.coroutines.PlaybackEvent
import app.player.coroutines.PlaybackEvent.BUFFERING
import app.player.coroutines.PlaybackEvent.ERROR
import app.player.coroutines.PlaybackEvent.PLAYING
import app.player.coroutines.PlaybackEvent.STOPPED
import app.player.coroutines.PlaybackListener
import app.storage.FileCache
import app.store.flow.Store
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.math.BigInteger
import java.nio.ByteBuffer
import java.time.Duration
import javax.imageio.ImageIO

/** The three players, each given one short asset, and the events they report; the layout that turns them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayersTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Collects events across the whole test, so a later `awaitEvents` call returns the earlier
     * events too.
     */
    private val events = mutableListOf<PlaybackEvent>()
    private var error: Throwable? = null
    /**
     * Appends every event and keeps the most recent non-null error, which later asserts read
     * through `error`.
     */
    private val listener = object : PlaybackListener {
        override fun onPlaybackEvent(event: PlaybackEvent, error: Throwable?) {
            events += event
            if (error != null) this@PlayersTest.error = error
        }
    }

    @After
    fun tearDown() = GlobalContext.stopKoin()

    /**
     * Only the kind, URL and file name vary; the file name is what the players look up in the
     * cache.
     */
    private fun asset(type: MediaKind, url: String?, filename: String?) = Asset("a1", "m1", "p1", ContentSlot.CONTENT, url,
        AdZone.MAIN, Orientation.LANDSCAPE, type, 1, 0, null, null, null, null, filename, Validity.VALID, null, null, 0)

    // Runs the main looper (and its clock) until `count` events have come or ten seconds have passed.
    private fun awaitEvents(count: Int): List<PlaybackEvent> {
        val end = System.currentTimeMillis() + 10000
        while (events.size < count && System.currentTimeMillis() < end) {
            // `idleFor` advances the looper clock by 10 ms, and the sleep gives real threads the
            // same 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // A copy, so events that arrive later do not change the list the caller already holds.
        return events.toList()
    }

    // A Matroska element: its id, an eight-byte size and its body.
    private fun el(id: String, vararg body: ByteArray): ByteArray {
        // Joins the child elements' bytes in order into one body.
        val data = body.fold(ByteArray(0), ByteArray::plus)
        // `BigInteger.toByteArray` can add a leading zero sign byte (for "A3" it gives 00 A3);
        // `takeLast(id.length / 2)` keeps exactly the id's own bytes, here the single byte A3.
        val idBytes = BigInteger(id, 16).toByteArray().takeLast(id.length / 2).toByteArray()
        // The size is written as eight big-endian bytes, and OR-ing in `1 shl 56` makes the first
        // byte 01, the EBML marker for an eight-byte length; a body of 5 bytes gives 01 00 00 00
        // 00 00 00 05.
        return idBytes + ByteBuffer.allocate(8).putLong(data.size.toLong() or (1L shl 56)).array() + data
    }

    // A one-frame 16x16 VP8 WebM of 60 s.
    private fun webm() = el("1A45DFA3", el("4282", "webm".toByteArray())) + el("18538067",
        el("1549A966", el("2AD7B1", byteArrayOf(0x0F, 0x42, 0x40)), el("4489", ByteBuffer.allocate(4).putFloat(60000f).array())),
        el("1654AE6B", el("AE", el("D7", byteArrayOf(1)), el("83", byteArrayOf(1)), el("86", "V_VP8".toByteArray()),
            el("E0", el("B0", byteArrayOf(16)), el("BA", byteArrayOf(16))))),
        el("1F43B675", el("E7", byteArrayOf(0)), el("A3", byteArrayOf(0x81.toByte(), 0, 0, 0x80.toByte()) + ByteArray(32))))

    @Test
    fun imagePlayerShowsTheCachedImageForItsDuration() {
        // A 1x1 PNG saved under the asset's file name in the cache directory, so the player finds
        // it already downloaded.
        ImageIO.write(BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", File(FileCache(context).directory, "a1.png"))
        val player = ImagePlayer(context, null).also { it.listener = listener }
        player.play(asset(MediaKind.IMAGE, "http://127.0.0.1/a1.png", "a1.png"))
        assertEquals(listOf(BUFFERING, PLAYING), awaitEvents(2))
        // The second wait asks for a third event, and it arrives once the asset's duration has
        // passed.
        assertEquals(listOf(BUFFERING, PLAYING, STOPPED), awaitEvents(3))
    }

    @Test
    fun webPlayerLoadsThePageWithBoxIdAndEnvironmentForItsDuration() {
        val store = GlobalContext.get().get<Store>()
        // The box id set here is the one that appears as `boxId` in the page URL.
        store.stateStore.value = store.stateStore.value.copy(id = "box1")
        val player = WebPlayer(context, null).also { it.listener = listener }
        player.play(asset(MediaKind.WEB, "http://127.0.0.1/page.html", null))
        // The player appends `boxId` and `env` as query parameters to the asset's URL.
        assertEquals("http://127.0.0.1/page.html?boxId=box1&env=PRODUCTION", shadowOf(player).lastLoadedUrl)
        assertEquals(listOf(BUFFERING, PLAYING, STOPPED), awaitEvents(3))
    }

    @Test
    fun webPlayerReportsAnErrorOfThePageButNotOfItsParts() {
        val player = WebPlayer(context, null).also { it.listener = listener }
        // `isForMainFrame` is the only field that changes between the two requests; it separates
        // the page itself from one of its resources.
        fun request(page: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://127.0.0.1/missing.js")
            override fun isForMainFrame() = page
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // a failed script of a page that shows, then a page that fails
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription() = "not found"
        }
        shadowOf(player).webViewClient.onReceivedError(player, request(false), error)
        shadowOf(player).webViewClient.onReceivedError(player, request(true), error)
        // After the first event arrives, one more idle flushes anything still posted, so a second
        // `ERROR` would show up in `events`.
        awaitEvents(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(ERROR), events)
    }

    @Test
    fun videoPlayerPlaysACachedFileUntilTheAssetsDuration() {
        // The cached file is named after the asset's file name, which is how the player finds it.
        File(FileCache(context).directory, "a1.webm").writeBytes(webm())
        val player = VideoPlayer(context, null).also { it.eventListener = listener }
        player.play(asset(MediaKind.VIDEO, "http://127.0.0.1/a1.webm", "a1.webm"))
        assertEquals(listOf(BUFFERING, BUFFERING, PLAYING, STOPPED), awaitEvents(4))
    }

    @Test
    fun videoPlayerReportsAnErrorForAMissingFile() {
        val player = VideoPlayer(context, null).also { it.eventListener = listener }
        player.play(asset(MediaKind.VIDEO, "http://127.0.0.1/gone.webm", "gone.webm"))
        // The file is missing from the cache, so the player reports an error after buffering and
        // without ever playing.
        assertEquals(listOf(BUFFERING, ERROR), awaitEvents(2))
        assertEquals("unable to play asset", error?.message)
    }

    @Test
    fun videoPlayerReportsAStreamThatCannotLoadWithThePlayersError() {
        val player = VideoPlayer(context, null).also { it.eventListener = listener }
        // Nothing listens on loopback port 1, so loading the stream fails.
        player.play(asset(MediaKind.STREAM, "http://127.0.0.1:1/live.m3u8", null))
        assertEquals(listOf(BUFFERING, BUFFERING, ERROR), awaitEvents(3))
        // The reported error wraps the player library's own `PlaybackException` as its cause.
        assertTrue(error?.cause is PlaybackException)
    }

    @Test
    fun videoPlayerTurnsTextTracksOnAndOff() {
        val player = VideoPlayer(context, null)
        // Turning text off puts the text track type in `disabledTrackTypes`, and turning it on
        // removes it again.
        player.setTextEnabled(false)
        assertEquals(setOf(C.TRACK_TYPE_TEXT), player.player.trackSelectionParameters.disabledTrackTypes)
        player.setTextEnabled(true)
        assertTrue(player.player.trackSelectionParameters.disabledTrackTypes.isEmpty())
    }

    @Test
    fun rotateFrameLayoutTurnsItsChildrenAndCentresThemSwapped() {
        val layout = RotateFrameLayout(context, null)
        val child = View(context).also { layout.addView(it) }
        // Set after the first child was added, yet that child also ends up at 90 degrees.
        layout.rotation = 90f
        // a child added with its own params, as inflation adds them, takes the angle too
        val added = View(context).also { layout.addView(it, ViewGroup.LayoutParams(1080, 1920)) }
        assertEquals(90f, added.rotation)
        layout.measure(MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY))
        layout.layout(0, 0, 1920, 1080)
        // In a 1920x1080 layout each child is given 1080x1920 and centred: left (1920 − 1080) / 2
        // = 420, top (1080 − 1920) / 2 = −420.
        assertEquals(listOf(90f, 1080, 1920, 420, -420), listOf(child.rotation, child.width, child.height, child.left, child.top))
    }
}
