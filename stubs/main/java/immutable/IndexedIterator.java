// Stand-in for outside code that can't be had: the collections library's indexed list iterator, as the library fragments in pending/ name it.
package immutable;

public final class IndexedIterator {}
