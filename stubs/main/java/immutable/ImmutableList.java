// Stand-in for outside code that can't be had: the collections library's ImmutableList internals, as the library fragments in pending/ use them.
package immutable;

import java.util.AbstractList;

public abstract class ImmutableList<E> extends AbstractList<E> {
}
