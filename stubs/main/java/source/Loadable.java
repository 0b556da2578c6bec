// Stand-in for outside code that can't be had: the media library's Loadable listener, as the library fragments in pending/ use it.
package source;

public interface Loadable {
  interface Listener {}
}
