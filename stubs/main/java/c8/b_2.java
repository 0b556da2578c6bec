// Stand-in for outside code that can't be had: kotlinx.coroutines' HandlerDispatcher (sealed), as c8/c_2 names it.
package c8;

public abstract class b_2 {}
