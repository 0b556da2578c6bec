/*
 * Pairs an event source object with its own listener list, created empty;
 * SocketClient.fireReplyReceived reads both fields to build and deliver events.
 */
package event;

import app.listeners.ListenerList;

import java.io.Serializable;

public class EventSource implements Serializable {
    public final Object source;
    public final ListenerList listeners;

    public EventSource(Object source) {
        listeners = new ListenerList();
        this.source = source;
    }
}
