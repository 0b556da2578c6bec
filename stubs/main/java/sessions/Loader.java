// Stand-in for outside code that can't be had: the media library's Loader callback, as the library fragments in pending/ use it.
package sessions;

public interface Loader {
  interface Callback {
    void onReady();

    void onError(Exception error);
  }
}
