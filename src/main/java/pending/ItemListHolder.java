/*
 * A mutable container exposing a public list of items, with no behaviour of its own.
 */
package pending;

import java.util.List;

import sqlite.ItemContainer;

public final class ItemListHolder implements ItemContainer {
  public List< Object > items;
}
