// Stand-in for outside code that can't be had: kotlinx.coroutines' HandlerDispatcher (sealed), as c8/HandlerDispatchers names it.
package c8;

/**
 * Empty here, whereas kotlinx.coroutines' HandlerDispatcher is a coroutine dispatcher.
 */
public abstract class HandlerDispatcher {}
