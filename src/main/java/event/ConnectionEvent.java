package event;

import java.util.EventObject;

/** Class to hold the socket events */
public class ConnectionEvent extends EventObject
{
    /**
     * Only source is kept; type and name are not stored.
     */
    public ConnectionEvent(Object source, int type, String name)
    {
        super(source);
    }

    public ConnectionEvent(Object source, String event, String name)
    {
        super(source);
    }
}
