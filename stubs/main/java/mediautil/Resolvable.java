// Stand-in for outside code that can't be had: the media library's Resolvable callback, as the library fragments in pending/ use it.
package mediautil;

public interface Resolvable {
  void resolve(Object t);
}
