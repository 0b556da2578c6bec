/*
 * A mutable record of a database session, a tag string and an item list.
 */
package pending;

import java.util.List;

import sqlite.SqlStatement;

public final class RequestHolder implements SqlStatement {
  public RoomDatabase.Session state;
  public String tag;
  public List< Object > items;
}
