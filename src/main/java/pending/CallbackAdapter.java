package pending;

import selection.TrackUpdate;

import codec.MatchContext;
import codec.PatternMatcher;

import mediautil.Dispatcher;
import mediautil.Resolvable;

import media.MediaItem;
import media.Player;
import media.PlaybackState;
import media.RequestInfo;

import source.Loadable;

import events.EventHooks;

import sessions.Loader;
import sessions.Source;
import sessions.SourceProvider;

/** Adapter for different property callbacks with an attached static input value. */
public final class CallbackAdapter implements Dispatcher.Target, Resolvable, PatternMatcher.Callback, Loadable.Listener,
  SourceProvider, EventHooks.Hook {
  /**
   * The payload's type must match the method that is called: Exception for resolve, MediaItem for
   * getScore and Source for getSource. A mismatch throws ClassCastException.
   */
  public final Object payload;
  public final int kind;

  public CallbackAdapter(Object payload, int kind) {
    super();
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public void resolve(java.lang.Object t) {
    Exception error = (Exception) payload;
    ((Loader.Callback) t).onError(error);
  }

  @Override
  public void accept(java.lang.Object t) {
    // Kind 2 passes a TrackUpdate to the listener. Any other kind passes the state of a
    // PlaybackState.
    switch (kind) {
      case 2: {
        TrackUpdate source = (TrackUpdate) payload;
        Player.Listener listener = (Player.Listener) t;
        listener.setSource(source);
        return;
      }
      default: {
        PlaybackState state = (PlaybackState) payload;
        ((Player.Listener) t).setState(state.state);
        return;
      }
    }
  }

  @Override
  public int getScore(java.lang.Object t) {
    MediaItem item = (MediaItem) payload;
    MatchContext context = (MatchContext) t;
    // 1 when matched, 0 when not, -1 when the match failed
    int result = -1;
    // A QueryException is swallowed, so the result stays -1 instead of the exception propagating.
    try {
      result = context.matches(item) ? 1 : 0;
    } catch (PatternMatcher.QueryException e) {}
    return result;
  }

  @Override
  public Source getSource(RequestInfo info) {
    // The request is ignored, and every call returns the same payload.
    return (Source) payload;
  }
}
