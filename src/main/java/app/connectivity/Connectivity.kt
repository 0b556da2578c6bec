/*
 * Reports whether the active network is connected, or false when there is no active network; the
 * Context comes from Koin's global container, so Koin must already be started.
 */
package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import org.koin.core.context.GlobalContext

/** Whether the device has a connected network, read from the Android context Koin holds. */
@Suppress("DEPRECATION")
fun isConnected(): Boolean {
    val context = GlobalContext.get().get<Context>()
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}
