package app.network

import app.connectivity.isConnected

/** Whether online content (streams, web pages) can be reached: the device has a connected network. */
fun isOnline(): Boolean = isConnected()
