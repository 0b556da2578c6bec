/*
 * Talks to the enrolment server over HttpURLConnection. Both calls go through one private request
 * helper, which joins the configured base URL and a path, sends an optional JSON body and returns
 * the response text. enroll serialises its body with Gson and parses the answer into an
 * EnrollResponse. measureLatency discards the answer, so only the round trip and the status check
 * count.
 */
package app.api

import android.content.Context
import app.network.HttpStatusException
import com.google.gson.Gson
import com.renvivik.screachtv.R
import com.renvivik.screachtv.injectables.api.requests.EnrollRequestBody
import com.renvivik.screachtv.injectables.api.responses.EnrollResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/** The enrolment API. */
interface EnrollApi {
    /** Posts the device's udid and hardware; the answer holds the code and, once enrolled, the credentials. */
    suspend fun enroll(body: EnrollRequestBody): EnrollResponse

    /** One request whose round trip the speed test times. */
    suspend fun measureLatency()
}

/**
 * [EnrollApi] over HTTP with Gson, at the base URL of the settings; an answer outside 2xx throws
 * [HttpStatusException].
 */
class HttpEnrollApi(context: Context) : EnrollApi {
    private val baseUrl = context.getString(R.string.enroll_api_url)
    private val gson = Gson()

    override suspend fun enroll(body: EnrollRequestBody): EnrollResponse =
        gson.fromJson(request("POST", "enroll", gson.toJson(body)), EnrollResponse::class.java)

    override suspend fun measureLatency() {
        request("GET", "latency", null)
    }

    private suspend fun request(method: String, path: String, body: String?): String =
        withContext(Dispatchers.IO) {
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // Reading responseCode sends the request and waits for the status. A 404 throws
                // before the input stream is opened, so the body of an error answer is never read.
                val code = connection.responseCode
                if (code !in 200..299) throw HttpStatusException(code)
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }
}
