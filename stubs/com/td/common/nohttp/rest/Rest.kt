// Stand-in for the HTTP client library that the SDK ships under this package: only the members
// the SDK calls, doing real HTTP over HttpURLConnection with the listener calls on the main looper.
package com.td.common.nohttp.rest

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * A request whose reply is read as text: a POST of its JSON body, or a GET when it has none.
 */
class StringRequest(private val url: String) {
    @Volatile
    var isCanceled = false
        private set

    internal var jsonBody: String? = null

    fun url(): String = url

    fun setDefineRequestBodyForJson(json: String) {
        jsonBody = json
    }

    /**
     * No listener call is made for the request after this.
     */
    fun cancel() {
        isCanceled = true
    }
}

class Response<T> internal constructor(private val request: StringRequest, private val code: Int, private val body: T) {
    fun responseCode(): Int = code

    fun get(): T = body

    fun request(): StringRequest = request
}

interface OnResponseListener<T> {
    fun onStart(what: Int)

    fun onSucceed(what: Int, response: Response<T>)

    fun onFailed(what: Int, response: Response<T>?)

    fun onFinish(what: Int)
}

class RequestQueue {
    private val executor = Executors.newFixedThreadPool(4)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun add(what: Int, request: StringRequest, listener: OnResponseListener<String>) {
        deliver(request) { listener.onStart(what) }
        executor.execute {
            try {
                val response = execute(request)
                deliver(request) { listener.onSucceed(what, response) }
            } catch (e: IOException) {
                deliver(request) { listener.onFailed(what, null) }
            }
            deliver(request) { listener.onFinish(what) }
        }
    }

    private fun deliver(request: StringRequest, call: () -> Unit) {
        mainHandler.post { if (!request.isCanceled) call() }
    }

    private fun execute(request: StringRequest): Response<String> {
        val connection = URL(request.url()).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            request.jsonBody?.let { body ->
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
            return Response(request, code, text)
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
