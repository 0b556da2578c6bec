// Stand-in for outside code that can't be had: the media library's TracksInfo (of a version that is not served), as app/track/SelectedTracks names it.
package player;

public final class TracksInfo {}
