// Stand-in for outside code that can't be had: the database library's RoomDatabase with its Session, as the library fragments in pending/ name it.
package pending;

public abstract class RoomDatabase {
  public static class Session {}
}
