// Stand-in for outside code that can't be had: kotlinx.coroutines' ArrayQueue (internal), with the fields b8/p0_2 reads: a elements, b head, c tail.
package g8;

public class a_2<T> {
    public Object[] a = new Object[16];
    public int b;
    public int c;
}
