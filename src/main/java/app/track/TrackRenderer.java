package app.track;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

public abstract class TrackRenderer {
    public BandwidthMeter dataSource;
    public RendererListener listener;

    /**
     * Implementations may throw PlaybackException instead of returning a selection.
     */
    public abstract SelectedTracks enable(RendererCapabilities[] renderers, TrackGroupArray groups,
            MediaSource.MediaPeriodId periodId, Timeline allocator) throws PlaybackException;

    public abstract void consume(Object data);

    public TrackSelectionParameters getCapabilities() {
        return TrackSelectionParameters.DEFAULT;
    }

    /**
     * Does nothing by default; subclasses override it to react to new parameters.
     */
    public void onConfigChanged(TrackSelectionParameters config) {
    }

    public interface RendererListener {

    }
}
