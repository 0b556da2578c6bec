package event;

import java.util.EventListener;

/** Receives connection events. */
public interface ConnectionListener extends EventListener
{
	public void protocolCommandSent(ConnectionEvent args);

	/**
	 * fireReplyReceived in SocketClient calls this for every reply.
	 */
	public void protocolReplyReceived(ConnectionEvent args);
}
