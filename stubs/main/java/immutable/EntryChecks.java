// Stand-in for outside code that can't be had: the collections library's map entry null check, as the library fragments in pending/ use it.
package immutable;

public final class EntryChecks {
  public static void checkEntryNotNull(Object key, Object value) {
    if (key == null) throw new NullPointerException("null key in entry: null=" + value);
    if (value == null) throw new NullPointerException("null value in entry: " + key + "=null");
  }
}
