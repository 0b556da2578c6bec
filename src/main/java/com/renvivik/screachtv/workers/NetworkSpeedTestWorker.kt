/*
 * Measures the device's current connection as a background job and logs the result. The connection
 * is first classified into a NetworkType, then one API call is timed for latency, then a
 * fixed-length download test runs through SpeedTestSocket. Its listener resumes the suspended
 * coroutine with the final report. All three values go into a single info log entry.
 */
package com.renvivik.screachtv.workers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.logging.Logger
import app.model.NetworkType
import com.renvivik.screachtv.R
import fr.bmartel.speedtest.SpeedTestSocket
import fr.bmartel.speedtest.SpeedTestReport
import callbacks.SpeedTestListener
import app.api.EnrollApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class NetworkSpeedTestWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {
    /**
     * Resolved lazily through Koin on first access, which happens inside getLatency.
     */
    private val enrollApi by inject<EnrollApi>()

    private val logger by inject<Logger>()

    override suspend fun doWork(): Result {
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // On API 23 and above the first matching transport wins, so a network reporting both Wi-Fi
        // and cellular is classed as WIFI. A missing active network or missing capabilities gives
        // UNKNOWN.
        val networkType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
            if (capabilities == null) {
                NetworkType.UNKNOWN
            } else {
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> NetworkType.WIFI
                    else -> NetworkType.UNKNOWN
                }
            }
        } else {
            // Older devices use the legacy type constants instead. A null activeNetworkInfo
            // matches no branch and falls to UNKNOWN.
            @Suppress("DEPRECATION")
            when (connectivityManager.activeNetworkInfo?.type) {
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_WIMAX -> NetworkType.WIFI
                ConnectivityManager.TYPE_BLUETOOTH,
                ConnectivityManager.TYPE_DUMMY -> NetworkType.UNKNOWN
                ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
                ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_MOBILE_DUN,
                ConnectivityManager.TYPE_MOBILE_HIPRI,
                ConnectivityManager.TYPE_MOBILE_MMS,
                ConnectivityManager.TYPE_MOBILE_SUPL -> NetworkType.CELLULAR
                else -> NetworkType.UNKNOWN
            }
        }

        // Latency is measured before the download starts; a failed request still yields a value of
        // -1 that gets logged.
        val latency = getLatency()
        // suspendCoroutine is not cancellable, so this waits until the listener resumes the
        // continuation, even if the worker is stopped meanwhile.
        val downloadReport = suspendCoroutine<SpeedTestReport> { continuation ->
            val speedTest = SpeedTestSocket()

            // Registered before the start, so an early error still reaches the listener.
            speedTest.addSpeedTestListener(SpeedTestListener(continuation, this@NetworkSpeedTestWorker))
            // Fixed-length download: stop the test after 15 seconds.
            speedTest.startFixedDownload(
                applicationContext.getString(R.string.speed_test_url), 15000, 5000
            )
        }

        // transferRateBit is the report's rate in bits per second, written out as its decimal
        // string.
        logger.logInfo(
            "[NetworkSpeedTest]", "network speed test complete",
            mapOf(
                "down_bps" to downloadReport.transferRateBit.toString(),
                "latency_ms" to latency.toString(),
                "network_interface" to networkType.name
            )
        )
        // Success is returned once a report arrives, whether or not the latency call failed.
        return Result.success()
    }

    /**
     * Wall-clock time around one API call; for example, a start at 1000 ms and a finish at 1180 ms
     * return 180.
     */
    private suspend fun getLatency(): Long {
        val startMillis = System.currentTimeMillis()
        return try {
            enrollApi.measureLatency()
            System.currentTimeMillis() - startMillis
        } catch (e: Throwable) {
            // Cancellation is rethrown so a stopped worker is not recorded as a failed latency
            // request.
            if (e is CancellationException) throw e
            -1L // -1 means the latency request failed.
        }
    }

    companion object {
        private val BYTES_IN_MEGABYTE = 1048576.toBigDecimal()
    }
}
