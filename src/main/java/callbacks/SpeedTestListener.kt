/*
 * Bridges a callback-style speed test into a suspended worker by resuming the worker's
 * Continuation from onCompletion or onError. The AtomicBoolean lets only the first of these
 * resume. A later error or a second completion is then ignored, since a continuation cannot be
 * resumed twice. Progress updates are dropped.
 */
package callbacks

import android.util.Log
import com.renvivik.screachtv.workers.NetworkSpeedTestWorker
import fr.bmartel.speedtest.SpeedTestReport
import fr.bmartel.speedtest.inter.ISpeedTestListener
import fr.bmartel.speedtest.model.SpeedTestError
import fr.bmartel.speedtest.model.SpeedTestMode
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the speed-test worker exactly once: with the completion report, or on error with an
 * empty download report (0 bit/s) that the worker logs like any other.
 */
class SpeedTestListener(
    private val continuation: Continuation<SpeedTestReport>,
    private val worker: NetworkSpeedTestWorker
) : ISpeedTestListener {
    private val resumed = AtomicBoolean(false)

    override fun onCompletion(report: SpeedTestReport) {
        if (resumed.compareAndSet(false, true)) continuation.resume(report)
    }

    override fun onProgress(percent: Float, report: SpeedTestReport) = Unit

    override fun onError(speedTestError: SpeedTestError, errorMessage: String?) {
        // The log runs before the guard, so an error is logged even after the worker has already
        // been resumed.
        Log.w(worker.javaClass.simpleName, "Speed test failed: $speedTestError $errorMessage")
        if (resumed.compareAndSet(false, true)) {
            continuation.resume(
                SpeedTestReport(SpeedTestMode.DOWNLOAD, 0f, 0, 0, 0, 0, BigDecimal.ZERO, BigDecimal.ZERO, 0)
            )
        }
    }
}
