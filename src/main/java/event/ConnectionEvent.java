package event;

import java.util.EventObject;

/** Class to hold the socket events */
public class ConnectionEvent extends EventObject
{
    /** The event's reply code; 0 for an event given by its command. */
    public final int replyCode;
    /** The event's command; null for an event given by its reply code. */
    public final String command;
    public final String message;

    public ConnectionEvent(Object source, int replyCode, String message)
    {
        super(source);
        this.replyCode = replyCode;
        this.command = null;
        this.message = message;
    }

    public ConnectionEvent(Object source, String command, String message)
    {
        super(source);
        this.replyCode = 0;
        this.command = command;
        this.message = message;
    }
}
