// Stand-in for outside code that can't be had: kotlinx.coroutines' HandlerContext (internal), as c8/c_2 builds it.
package c8;

import android.os.Handler;

public final class a_2 extends b_2 {
    public final Handler handler;
    public final String name;
    public final boolean invokeImmediately;

    public a_2(Handler handler, String name, boolean invokeImmediately) {
        this.handler = handler;
        this.name = name;
        this.invokeImmediately = invokeImmediately;
    }
}
