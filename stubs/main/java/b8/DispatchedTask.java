// Stand-in for outside code that can't be had: kotlinx.coroutines' DispatchedTask (internal), as b8/EventLoop queues and runs it.
package b8;

public abstract class DispatchedTask<T> implements Runnable {}
