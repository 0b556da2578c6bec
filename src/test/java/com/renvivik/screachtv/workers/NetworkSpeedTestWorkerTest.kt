/*
 * Checks the network speed test worker by running it and reading back the single log entry it
 * writes, whose data is a JSON list holding one map of strings. In one test a loopback server on
 * port 8080 answers both a latency path and a 4 MiB download; in the other nothing listens there.
 * The entry may appear only after `doWork` returns, so the helper polls the log table for it. Both
 * cases must return success; they differ only in the logged latency and rate.
 */
package com.renvivik.screachtv.workers

import androidx.work.ListenableWorker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvivik.screachtv.database.AppRoomDatabase
import com.renvivik.screachtv.database.entities.LogEntry
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

/** The speed test against the settings' addresses (the stand-in's port 8080 on loopback). */
@RunWith(RobolectricTestRunner::class)
class NetworkSpeedTestWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = GlobalContext.stopKoin()

    // Runs the worker and returns the data of the entry it logged, read back from the log table.
    private fun runAndReadLog(): Map<String, String> = runBlocking {
        val logDao = AppRoomDatabase.getInstance(app).logDao()
        // Empties the log first so that an entry left by an earlier run cannot satisfy the search.
        withContext(Dispatchers.IO) { logDao.deleteAll(logDao.getAll()) }
        assertEquals(ListenableWorker.Result.success(), NetworkSpeedTestWorker(app, workerParams()).doWork())
        // Checks every 50 ms for up to 5 s; `withTimeout` throws if the entry never shows up.
        val entry = withTimeout(5000) {
            var found: LogEntry? = null
            while (found == null) {
                delay(50)
                found = withContext(Dispatchers.IO) { logDao.getAll() }.find { it.message == "network speed test complete" }
            }
            found
        }
        // `single()` fails unless the data is a list of exactly one map.
        Gson().fromJson<List<Map<String, String>>>(entry.data, object : TypeToken<List<Map<String, String>>>() {}.type)
            .single()
    }

    @Test
    fun measuresAPositiveRateAndTheLatency() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
        server.createContext("/latency") {
            // A length of 2 matches the two bytes of `{}`.
            it.sendResponseHeaders(200, 2)
            it.responseBody.write("{}".toByteArray())
            it.close()
        }
        server.createContext("/files/speedtest.bin") {
            // `4 shl 20` bytes is 4 MiB of zeros, enough for the download to take measurable time.
            val body = ByteArray(4 shl 20)
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.write(body)
            it.close()
        }
        server.start()
        try {
            val logged = runAndReadLog()
            // The rate is parsed as a `BigDecimal`, so any decimal form is accepted and only its
            // sign is checked.
            assertTrue(logged.getValue("down_bps").toBigDecimal().signum() > 0)
            assertTrue(logged.getValue("latency_ms").toLong() >= 0)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anUnreachableServerGivesLatencyMinusOneAndNoRate() {
        // Without a server on 8080, latency is logged as −1 and the rate as zero.
        val logged = runAndReadLog()

        assertEquals("-1", logged["latency_ms"])
        assertEquals(0, logged.getValue("down_bps").toBigDecimal().signum())
    }
}
