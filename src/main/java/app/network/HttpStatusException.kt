package app.network

import java.io.IOException

/** An HTTP answer outside 2xx; [code] is its status. */
class HttpStatusException(val code: Int) : IOException("HTTP $code")
