/*
 * A callback that stores one int at construction and, when accepted, passes it to a player
 * listener as the repeat mode; any other argument type makes the cast throw.
 */
package pending;

import mediautil.Dispatcher;

import media.Player;

/** Accepts an integer as callback argument. */
public final class IntArgConsumer implements Dispatcher.Target {
  public final int value;

  public IntArgConsumer(int value) {
    super();
    this.value = value;
  }

  @Override
  public void accept(java.lang.Object t) {
    int value = this.value;
    Player.Listener listener = (Player.Listener) t;
    listener.setRepeatMode(value);
  }
}
