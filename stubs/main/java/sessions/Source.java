// Stand-in for outside code that can't be had: the media library's Source, as the library fragments in pending/ use it.
package sessions;

public class Source {}
