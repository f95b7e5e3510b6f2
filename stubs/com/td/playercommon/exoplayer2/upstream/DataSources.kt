// Stand-in (see com.td.playercommon.exoplayer2.Player): data sources that open a URI's bytes.
package com.td.playercommon.exoplayer2.upstream

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens file URIs itself and hands any other to the HTTP source.
 */
class q_2(context: Context, transferListener: Any?, private val baseDataSourceFactory: s_2) {
    internal fun open(uri: Uri): Pair<InputStream, Long> =
        if (uri.scheme == "file") File(uri.path!!).let { FileInputStream(it) to it.length() } else baseDataSourceFactory.open(uri)
}

/**
 * HTTP GET with the user agent; the stream and its content length, -1 when the server gives none.
 */
class s_2(private val userAgent: String) {
    internal fun open(uri: Uri): Pair<InputStream, Long> {
        val connection = URL(uri.toString()).openConnection() as HttpURLConnection
        connection.setRequestProperty("User-Agent", userAgent)
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        val code = connection.responseCode
        if (code !in 200..299) {
            connection.disconnect()
            throw IOException("HTTP $code for $uri")
        }
        return connection.inputStream to connection.contentLengthLong
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
