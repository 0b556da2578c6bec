// Stand-in for outside code that can't be had: the media library's listener dispatcher, as the library fragments in pending/ use it.
package mediautil;

public interface Dispatcher {
  interface Target {
    void accept(Object t);
  }
}
