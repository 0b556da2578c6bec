// Stand-in for outside code that can't be had: the collections library's ImmutableCollection.Builder capacity rule, as the library fragments in pending/ use it.
package immutable;

public abstract class ImmutableCollection {
  public abstract static class Builder {
    public static int expandedCapacity(int oldCapacity, int minCapacity) {
      int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
      if (newCapacity < minCapacity) newCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
      return newCapacity < 0 ? Integer.MAX_VALUE : newCapacity;
    }
  }
}
