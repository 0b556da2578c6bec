// Stand-in for outside code that can't be had: the media library's track update, as the library fragments in pending/ use it.
package selection;

public class TrackUpdate {}
