// Stand-in for outside code that can't be had: the network library's client with command listeners, as event/SocketClient uses it.
package clients;

import event.EventSource;
import event.SocketClient;

public abstract class EventfulClient extends SocketClient {
    public EventSource events;
}
