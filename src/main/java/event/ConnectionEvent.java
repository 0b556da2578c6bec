package event;

import java.util.EventObject;

/** Class to hold the socket events */
public class ConnectionEvent extends EventObject
{
    /** The event's type; 0 for an event given by its text. */
    public final int type;
    /** The event's text; null for an event given by its type. */
    public final String event;
    public final String name;

    public ConnectionEvent(Object source, int type, String name)
    {
        super(source);
        this.type = type;
        this.event = null;
        this.name = name;
    }

    public ConnectionEvent(Object source, String event, String name)
    {
        super(source);
        this.type = 0;
        this.event = event;
        this.name = name;
    }
}
