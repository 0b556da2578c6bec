// Stand-in for outside code that can't be had: the database library's Stateful interface, as the library fragments in pending/ implement it.
package sqlite;

public interface Stateful {}
