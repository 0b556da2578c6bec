/*
 * Builds Handlers for a Looper and, at initialisation, tries once to build a main-thread handler
 * context. asHandler takes one of three routes. With async false it returns a plain Handler. From
 * API 28 it calls the public createAsync factory through reflection. Before API 28 it uses the
 * hidden three-argument constructor, and falls back to a plain Handler when that constructor is
 * absent.
 */
package c8

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerDispatchers {

    init {
        // Builds the main-thread dispatcher once; any failure yields null
        val main: HandlerDispatcher? = try {
            // A reflection failure inside asHandler() leaves main null here rather than failing object
            // initialisation.
            HandlerContext(Looper.getMainLooper().asHandler(true), null, false)
        } catch (e: Throwable) {
            null
        }
    }

    @JvmStatic
    fun Looper.asHandler(async: Boolean): Handler {
        return if (!async) Handler(this) else {
            // Handler.createAsync exists from API 28; earlier releases reach the async flag only
            // through the hidden constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Async handler
                val method = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                )
                // The receiver is null because createAsync is static; the result is an async
                // Handler for this Looper.
                method.invoke(null, this) as Handler
            } else {
                try {
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    // The arguments follow the looked-up signature: no callback, and async set to
                    // true.
                    constructor.newInstance(this, null, true)
                } catch (e: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async handler.
                    Handler(this)
                }
            }
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null

}
