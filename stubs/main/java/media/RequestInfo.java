// Stand-in for outside code that can't be had: the media library's request info, as the library fragments in pending/ use it.
package media;

public class RequestInfo {}
