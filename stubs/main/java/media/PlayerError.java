// Stand-in for outside code that can't be had: the media library's player error, as the library fragments in pending/ use it.
package media;

public final class PlayerError {
  public final ErrorInfo info;
  public final int errorCode;

  public PlayerError(ErrorInfo info, int errorCode) {
    this.info = info;
    this.errorCode = errorCode;
  }

  public static PlayerError create(ErrorInfo info, int errorCode) {
    return new PlayerError(info, errorCode);
  }
}
