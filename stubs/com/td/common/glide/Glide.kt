// Stand-in for the image loader that the SDK ships under this package: only the members the SDK
// calls. It fetches the URL, decodes the image (or a video's frame), transforms it, keeps it in
// memory and sets it on the view.
package com.td.common.glide

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.view.View
import android.content.Context
import android.widget.ImageView
import com.td.common.glide.request.RequestOptions
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object Glide {
    internal val memoryCache = ConcurrentHashMap<String, Bitmap>()
    internal val executor = Executors.newFixedThreadPool(2)
    internal val mainHandler = Handler(Looper.getMainLooper())

    fun with(context: Context) = RequestManager()

    fun with(view: View) = RequestManager()
}

class RequestManager internal constructor() {
    private var defaultOptions = RequestOptions()

    /**
     * Options that every load from this manager starts with.
     */
    fun b(options: RequestOptions): RequestManager {
        defaultOptions = options
        return this
    }

    fun load(url: String) = RequestBuilder(url, defaultOptions)
}

class RequestBuilder internal constructor(private val url: String, private var options: RequestOptions) {
    fun apply(options: RequestOptions): RequestBuilder {
        this.options = this.options.merge(options)
        return this
    }

    /**
     * Loads into memory only, so that a later load of the same image is at hand.
     */
    fun X() = load { }

    fun into(view: ImageView) = load { view.setImageBitmap(it) }

    private fun load(target: (Bitmap) -> Unit) {
        if (url.isEmpty()) return
        val key = "$url|${options.frameMs}|${options.transformation != null}"
        Glide.memoryCache[key]?.let { return target(it) }
        Glide.executor.execute {
            val bitmap = try {
                decode()?.let { options.transformation?.transform(it) ?: it }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: return@execute
            Glide.memoryCache[key] = bitmap
            Glide.mainHandler.post { target(bitmap) }
        }
    }

    private fun decode(): Bitmap? {
        val frameMs = options.frameMs ?: return URL(url).openStream().use { stream ->
            val bytes = stream.readBytes()
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(url, HashMap())
            return retriever.getFrameAtTime(frameMs * 1000)
        } finally {
            retriever.release()
        }
    }
}
