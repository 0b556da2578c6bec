// Stand-in for outside code that can't be had: the collections library's RegularImmutableMap, as the library fragments in pending/ use it.
package immutable;

public final class RegularImmutableMap<K, V> {
  public final Object[] entries;
  public final int size;

  public RegularImmutableMap(Object[] entries, int size) {
    this.entries = entries;
    this.size = size;
  }

  public static <K, V> RegularImmutableMap<K, V> create(int size, Object[] entries) {
    return new RegularImmutableMap<>(entries, size);
  }
}
