/*
 * A key type whose instances all count as equal: equals accepts any PlaceholderKey, and hashCode
 * returns one constant, so hash-based collections hold at most one such key.
 */
package autofill;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceholderKey {

  @Override
  public boolean equals(java.lang.Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof PlaceholderKey)) {
      return false;
    }
    if (!Intrinsics.areEqual((Object) null, (Object) null)) {
      return false;
    }
    if (!Intrinsics.areEqual((Object) null, (Object) null)) {
      return false;
    }
    if (!Intrinsics.areEqual((Object) null, (Object) null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // All instances are equal, so they share one hash.
    return 0;
  }
}
