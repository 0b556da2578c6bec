/*
 * A Koin qualifier whose identity is its string: two instances are equal when their strings are
 * equal, and hashCode and toString come from that string. With a null value equals still works,
 * but hashCode throws NullPointerException.
 */
package value;

import kotlin.jvm.internal.Intrinsics;

import org.koin.core.qualifier.Qualifier;

public final class StringValue implements Qualifier {
  public final String value;

  public StringValue(String value) {
    this.value = value;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof StringValue)) {
      return false;
    }
    StringValue other = (StringValue) obj;
    return Intrinsics.areEqual(value, other.value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value;
  }
}
