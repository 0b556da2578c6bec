// Stand-in for outside code that can't be had: kotlinx.coroutines' HandlerContext (internal), as c8/HandlerDispatchers builds it.
package c8;

import android.os.Handler;

/**
 * Nothing is dispatched here; kotlinx.coroutines' HandlerContext posts blocks to its handler.
 */
public final class HandlerContext extends HandlerDispatcher {
    public final Handler handler;
    public final String name;
    public final boolean invokeImmediately;

    public HandlerContext(Handler handler, String name, boolean invokeImmediately) {
        this.handler = handler;
        this.name = name;
        this.invokeImmediately = invokeImmediately;
    }
}
