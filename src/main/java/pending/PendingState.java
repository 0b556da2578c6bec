/*
 * Holds one mutable database session reference, with no behaviour of its own.
 */
package pending;

import sqlite.Stateful;

public final class PendingState implements Stateful {
  public RoomDatabase.Session state;
}
