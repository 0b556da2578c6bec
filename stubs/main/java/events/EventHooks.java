// Stand-in for outside code that can't be had: the media library's event hook, as the library fragments in pending/ implement it.
package events;

public interface EventHooks {
  interface Hook {}
}
