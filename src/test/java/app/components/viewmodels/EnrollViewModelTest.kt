/*
 * Checks that constructing EnrollViewModel starts an enrolment that retries failed requests, with
 * waits doubling from one second, and stops at the first 400. A local HttpServer on the enrolment
 * address records each request's arrival time and refuses every request. The test waits for the
 * 400 to be logged, then checks the number of requests and the gaps between them.
 */
package app.components.viewmodels

import app.network.HttpStatusException
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class EnrollViewModelTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun failedEnrolmentsAreRetriedWithADoublingWaitUntilA400() {
        // the enrolment API's address from the settings: loopback port 8080
        val requests = CopyOnWriteArrayList<Long>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
        server.createContext("/enroll") {
            requests += System.currentTimeMillis()
            val body = """{"message":"refused"}""".toByteArray()
            // Requests 1 to 3 get 500 and request 4 gets 400.
            it.sendResponseHeaders(if (requests.size < 4) 500 else 400, body.size.toLong())
            it.responseBody.write(body)
            it.close()
        }
        server.start()
        try {
            EnrollViewModel(RuntimeEnvironment.getApplication())
            val deadline = System.currentTimeMillis() + 20_000
            // the flow's catch logs the error that ended the retries
            while (ShadowLog.getLogs().none { (it.throwable as? HttpStatusException)?.code == 400 }) {
                check(System.currentTimeMillis() < deadline) { "enrolment did not stop" }
                Thread.sleep(50)
            }

            assertEquals(4, requests.size)
            // With arrival times t0 to t3, the gaps t1-t0, t2-t1 and t3-t2 must be at least 1000,
            // 2000 and 4000 ms, and each under its wait plus 2000 ms.
            requests.zipWithNext { a, b -> b - a }.zip(listOf(1000L, 2000L, 4000L)).forEach { (gap, wait) ->
                assertTrue("$gap ms after a wait of $wait ms", gap >= wait && gap < wait + 2000)
            }
        } finally {
            server.stop(0)
        }
    }
}
