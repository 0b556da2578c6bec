// Stand-in for outside code that can't be had: the database library's ItemContainer interface, as the library fragments in pending/ implement it.
package sqlite;

public interface ItemContainer {}
