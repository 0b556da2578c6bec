package app.track;

import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public final class SampleCounter {

    public static LoadErrorHandlingPolicy.FallbackOptions countSamples(TrackSelection samples) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int samplesLength = samples.length();

        int decodedCount = 0;
        // One timestamp is shared by every check, so the count reflects a single instant even if
        // exclusions expire during the loop.
        for (int i = 0; i < samplesLength; i++) if (samples.isExcluded(i, elapsedRealtime)) decodedCount++;
        return new LoadErrorHandlingPolicy.FallbackOptions(1, 0, samplesLength, decodedCount);
    }

}
