// Stand-in for outside code that can't be had: the media library's error info, as the library fragments in pending/ use it.
package media;

public final class ErrorInfo {
  public final int type;

  public ErrorInfo(int type) {
    this.type = type;
  }
}
