/*
 * Holds one track selection result, with renderer configurations and selections aligned by
 * renderer index, plus tracks info and an opaque info object.
 */
package app.track;

import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import player.TracksInfo;

import com.google.android.exoplayer2.util.Util;

public final class SelectedTracks {

    public final Object info;
    public final int rendererCount;
    public final RendererConfiguration[] renderers;
    public final ExoTrackSelection[] selections;
    public final TracksInfo tracksInfo;

    public SelectedTracks(RendererConfiguration[] renderers, ExoTrackSelection[] selections, TracksInfo tracksInfo, Object info) {
        this.renderers = renderers;
        // Only selections is cloned; the renderers array is kept by reference.
        this.selections = selections.clone();
        this.tracksInfo = tracksInfo;
        this.info = info;
        rendererCount = renderers.length;
    }

    public boolean isEquivalentAt(SelectedTracks other, int i) {
        if (other == null) return false;
        // Renderers and selections are compared at index i with null-safe Util.areEqual; i must be
        // valid in both objects.
        return Util.areEqual(renderers[i], other.renderers[i]) && Util.areEqual(selections[i], other.selections[i]);
    }

    public boolean isRendererEnabled(int i) {
        // A null configuration marks that renderer as disabled.
        return renderers[i] != null;
    }

}
