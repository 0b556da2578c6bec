// Stand-in for outside code that can't be had: the media library's media item, as the library fragments in pending/ use it.
package media;

public class MediaItem {}
