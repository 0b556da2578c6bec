// Stand-in for outside code that can't be had: kotlinx.coroutines' DispatchedTask (internal), as b8/p0_2 queues and runs it.
package b8;

public abstract class j0_2<T> implements Runnable {}
