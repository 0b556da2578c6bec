/*
 * Runs the asset download worker directly against a loopback HTTP server and checks both the cache
 * and the store's progress. `workerParams` builds worker parameters by hand, so `doWork` can be
 * called without WorkManager scheduling anything. Each run empties the asset table, inserts the
 * given assets and runs the worker inside `runBlocking`. The server serves every path except those
 * beginning with `missing` and records each path it is asked for. That record shows the order of
 * the downloads as well as their outcome.
 */
package com.renvivik.screachtv.workers

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.content.Asset
import app.model.AdZone
import app.model.ContentSlot
import app.model.MediaKind
import app.model.Orientation
import app.model.Validity
import app.storage.FileStore
import app.store.flow.Store
import com.renvivik.screachtv.database.AppRoomDatabase
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** Parameters for a worker built directly, outside WorkManager (work-testing is not served). */
internal fun workerParams(): WorkerParameters {
    // Runs every task on the calling thread, so the worker's background and task executors never
    // hand work off.
    val executor = Executor(Runnable::run)
    // Fixed empty input and counters; the two update callbacks return new futures that the shown
    // code never completes.
    return WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
        { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
}

/** The download worker against a loopback file server through the Pump stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadAssetsWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Written from the server's handler threads and read by the test, so a concurrent list is
     * used.
     */
    private val requested = CopyOnWriteArrayList<String>()

    // Serves "data of <name>" for every name except those starting with "missing" (404).
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val name = exchange.requestURI.path.removePrefix("/")
            requested.add(name)
            val body = "data of $name".toByteArray()
            if (name.startsWith("missing")) {
                // A length of −1 sends a 404 with no body at all.
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
            exchange.close()
        }
        start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        GlobalContext.stopKoin()
    }

    /**
     * The name serves as id, URL path and cache file name; a null `startDate` makes an asset with
     * no date.
     */
    private fun asset(name: String, type: MediaKind, startDate: Long?) =
        Asset(name, name, "p", ContentSlot.CONTENT, "http://127.0.0.1:${server.address.port}/$name", AdZone.MAIN,
            Orientation.LANDSCAPE, type, 10, 0, null, startDate?.let { Date(it) }, null, null, name, Validity.VALID,
            null, null, 0)

    /**
     * Clearing the table first keeps assets from an earlier run out of this one.
     */
    private fun run(vararg assets: Asset): ListenableWorker.Result = runBlocking {
        val assetDao = AppRoomDatabase.getDatabase(app).assetDao()
        assetDao.clear()
        assetDao.insert(assets.toList())
        DownloadAssetsWorker(app, workerParams()).doWork()
    }

    @Test
    fun downloadsIntoTheCacheAndAMissingFileStillLetsTheRunEnd() {
        val result = run(asset("a.png", MediaKind.IMAGE, 1), asset("b.mp4", MediaKind.VIDEO, 1),
            asset("missing.png", MediaKind.IMAGE, 1))

        // One 404 among the assets still ends in success.
        assertEquals(ListenableWorker.Result.success(), result)
        val cache = FileStore(app).directory
        assertEquals("data of a.png", File(cache, "a.png").readText())
        assertEquals("data of b.mp4", File(cache, "b.mp4").readText())
        assertFalse(File(cache, "missing.png").exists())
        val state = GlobalContext.get().get<Store>().stateStore.value
        // Progress reaches 100 and downloading is off even though one of the files failed.
        assertEquals(100, state.progress)
        assertFalse(state.isDownloading)
    }

    @Test
    fun imagesThenVideosThenOthersEachNewestFirst() {
        run(asset("old.mp4", MediaKind.VIDEO, 1), asset("page.html", MediaKind.WEB, 9),
            asset("old.png", MediaKind.IMAGE, 1), asset("new.mp4", MediaKind.VIDEO, 5),
            asset("undated.png", MediaKind.IMAGE, null), asset("new.png", MediaKind.IMAGE, 5))

        // The server logs arrivals, so this is the download order: images first, then videos, then
        // everything else, newest start date first within each kind and undated last, e.g. new.png
        // (5), old.png (1), undated.png.
        assertEquals(listOf("new.png", "old.png", "undated.png", "new.mp4", "old.mp4", "page.html"), requested)
    }
}
