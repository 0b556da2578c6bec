package event;

import java.util.EventListener;

/** Receives connection events. */
public interface ConnectionListener extends EventListener
{
	public void onConnected(ConnectionEvent args);

	/**
	 * notifyListeners in SocketClient calls this for every event type.
	 */
	public void onDisconnected(ConnectionEvent args);
}
