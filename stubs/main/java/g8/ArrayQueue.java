// Stand-in for outside code that can't be had: kotlinx.coroutines' ArrayQueue (internal, and gone from the served 1.7.3), with the fields b8/EventLoop reads.
package g8;

/**
 * Fields only here; kotlinx.coroutines' ArrayQueue also adds, removes and grows.
 */
public class ArrayQueue<T> {
    public Object[] elements = new Object[16];
    public int head;
    public int tail;
}
