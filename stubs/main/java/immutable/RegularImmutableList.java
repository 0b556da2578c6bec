// Stand-in for outside code that can't be had: the collections library's RegularImmutableList, as the library fragments in pending/ use it.
package immutable;

public final class RegularImmutableList<E> extends ImmutableList<E> {
  public static final RegularImmutableList<Object> EMPTY = new RegularImmutableList<>(new Object[0], 0);
  public final Object[] array;
  public final int size;

  public RegularImmutableList(Object[] array, int size) {
    this.array = array;
    this.size = size;
  }

  @Override
  @SuppressWarnings("unchecked")
  public E get(int index) {
    return (E) array[index];
  }

  @Override
  public int size() {
    return size;
  }
}
