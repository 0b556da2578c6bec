/*
 * Keeps event listeners in a copy-on-write list and iterates them in insertion order.
 */
package app.listeners;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList implements Serializable, Iterable<EventListener> {
    public final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public Iterator<EventListener> iterator() {
        // Iterates a snapshot, so listeners added or removed meanwhile are not seen.
        return listeners.iterator();
    }
}
