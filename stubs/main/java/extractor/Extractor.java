// Stand-in for outside code that can't be had: the media library's Extractor, as the library fragments in pending/ use it.
package extractor;

public interface Extractor {}
