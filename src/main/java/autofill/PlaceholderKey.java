package autofill;

import runtime.CalendarConverter;

/**
 * This class has no fields, and equals treats any two instances as equal.
 */
public final class PlaceholderKey {

  @Override
  public boolean equals(java.lang.Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof PlaceholderKey)) {
      return false;
    }
    PlaceholderKey o = (PlaceholderKey) other;
    if (!CalendarConverter.areEqual((Object) null, (Object) null)) {
      return false;
    }
    if (!CalendarConverter.areEqual((Object) null, (Object) null)) {
      return false;
    }
    if (!CalendarConverter.areEqual((Object) null, (Object) null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Always throws NullPointerException, so instances cannot be hashed or used as map keys.
    throw null;
  }
}
