// Stand-in (see com.td.playercommon.exoplayer2.Player): a file cache of downloaded media, one file a
// key, with its content length beside it.
package com.td.playercommon.exoplayer2.upstream.cache

import android.net.Uri
import com.td.playercommon.exoplayer2.C
import com.td.playercommon.exoplayer2.upstream.q_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest

abstract class a_2 {
    /**
     * The key's content length, C.LENGTH_UNSET when it is not known.
     */
    abstract fun b(key: String): Long

    /**
     * How many bytes from position on, at most length, are cached for the key.
     */
    abstract fun c(key: String, position: Long, length: Long): Long

    internal abstract fun file(key: String): File

    internal abstract fun setContentLength(key: String, length: Long)

    internal abstract fun onWritten()
}

class r_2(private val dir: File, private val evictor: p_2) : a_2() {
    override fun b(key: String): Long = lengthFile(key).takeIf { it.exists() }?.readText()?.toLongOrNull() ?: C.LENGTH_UNSET

    override fun c(key: String, position: Long, length: Long): Long = (file(key).length() - position).coerceIn(0, length)

    override fun file(key: String): File = File(dir.apply { mkdirs() }, name(key))

    override fun setContentLength(key: String, length: Long) = lengthFile(key).writeText(length.toString())

    override fun onWritten() = evictor.evict(dir)

    private fun lengthFile(key: String) = File(dir.apply { mkdirs() }, name(key) + LENGTH_SUFFIX)

    private fun name(key: String) =
        MessageDigest.getInstance("MD5").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }

    internal companion object {
        const val LENGTH_SUFFIX = ".len"
    }
}

/**
 * Deletes the least recently written files while the cache holds more than maxBytes.
 */
class p_2(private val maxBytes: Long) {
    internal fun evict(dir: File) {
        val files = dir.listFiles { file -> !file.name.endsWith(r_2.LENGTH_SUFFIX) }?.sortedBy { it.lastModified() } ?: return
        var total = files.sumOf { it.length() }
        for (file in files) {
            if (total <= maxBytes) break
            total -= file.length()
            file.delete()
            File(file.path + r_2.LENGTH_SUFFIX).delete()
        }
    }
}

/**
 * Reads media through the cache, fetching it from upstream into the cache.
 */
class e_2(private val cache: a_2, private val upstream: q_2) {
    internal fun download(key: String, uri: Uri) {
        val (input, length) = upstream.open(uri)
        val file = cache.file(key)
        cache.setContentLength(key, length)
        input.use { FileOutputStream(file).use { output -> it.copyTo(output) } }
        if (length < 0) cache.setContentLength(key, file.length())
        cache.onWritten()
    }

    internal fun cachedFile(key: String): File {
        if (cache.c(key, 0, Long.MAX_VALUE) != cache.b(key)) throw IOException("$key is not wholly cached")
        return cache.file(key)
    }
}
