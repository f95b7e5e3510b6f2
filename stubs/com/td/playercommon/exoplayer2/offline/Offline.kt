// Stand-in (see com.td.playercommon.exoplayer2.Player): downloads of progressive media into the
// cache. A download action goes to the DownloadService, whose manager runs it over HTTP on a
// worker thread and reports its task states (0 queued, 1 started, 2 completed, 4 failed) on the
// main looper.
package com.td.playercommon.exoplayer2.offline

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.td.playercommon.exoplayer2.scheduler.c_2
import com.td.playercommon.exoplayer2.upstream.cache.a_2
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import com.td.playercommon.exoplayer2.upstream.cache.e_2 as CacheDataSourceFactory

/**
 * A download of the media at c; data is the cache key's bytes, the URI's own text when empty.
 */
class b_2(@JvmField val c: Uri, @JvmField val data: ByteArray)

/**
 * Prepares a download of one URI.
 */
abstract class d_2 {
    abstract fun a(callback: d_2.b_2)

    interface b_2 {
        fun onPrepared(source: d_2?)

        fun onPrepareError(source: d_2?, e: IOException?)
    }
}

/**
 * Progressive media needs no preparing: the callback hears of it on the main looper.
 */
class k_2(private val uri: Uri) : d_2() {
    override fun a(callback: d_2.b_2) {
        Handler(Looper.getMainLooper()).post { callback.onPrepared(this) }
    }

    fun a(data: ByteArray, streamKeys: List<Any>): com.td.playercommon.exoplayer2.offline.b_2 =
        com.td.playercommon.exoplayer2.offline.b_2(uri, data)
}

class j_2 {
    companion object {
        /**
         * The kind of action a manager takes.
         */
        @JvmField
        val i = "progressive"
    }
}

class e_2(private val cache: a_2, private val dataSourceFactory: CacheDataSourceFactory, actionsDir: File, vararg actionKinds: String) {
    private val listeners = CopyOnWriteArrayList<d_2>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadExecutor()
    private val nextTaskId = AtomicInteger()
    private val unfinished = AtomicInteger()

    fun a(listener: d_2) {
        listeners.add(listener)
        mainHandler.post { listener.onInitialized(this) }
    }

    internal fun add(action: b_2) {
        val taskId = nextTaskId.getAndIncrement()
        unfinished.incrementAndGet()
        report(f(taskId, 0, action))
        executor.execute {
            report(f(taskId, 1, action))
            val key = if (action.data.isEmpty()) action.c.toString() else String(action.data, Charsets.UTF_8)
            report(try {
                dataSourceFactory.download(key, action.c)
                f(taskId, 2, action)
            } catch (e: IOException) {
                f(taskId, 4, action, e)
            })
            if (unfinished.decrementAndGet() == 0) mainHandler.post { listeners.forEach { it.onIdle(this) } }
        }
    }

    private fun report(taskState: f) {
        mainHandler.post { listeners.forEach { it.onTaskStateChanged(this, taskState) } }
    }

    interface d_2 {
        fun onInitialized(manager: e_2?)

        fun onTaskStateChanged(manager: e_2?, taskState: f?)

        fun onIdle(manager: e_2?)
    }

    /**
     * A task's state; error tells why a failed (4) task failed.
     */
    class f internal constructor(
        @JvmField val taskId: Int,
        @JvmField val state: Int,
        @JvmField val action: b_2,
        @JvmField val error: Throwable = IOException("no error")
    )
}

/**
 * Runs the download actions that b() sends it, and stops when its manager is idle.
 */
abstract class DownloadService : Service() {
    private lateinit var downloadManager: e_2

    abstract fun a(): e_2

    abstract fun c(): c_2?

    override fun onCreate() {
        super.onCreate()
        downloadManager = a()
        downloadManager.a(object : e_2.d_2 {
            override fun onInitialized(manager: e_2?) = Unit

            override fun onTaskStateChanged(manager: e_2?, taskState: e_2.f?) = Unit

            override fun onIdle(manager: e_2?) = stopSelf()
        })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra(KEY_URI)?.let {
            downloadManager.add(b_2(Uri.parse(it), intent.getByteArrayExtra(KEY_DATA) ?: ByteArray(0)))
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val KEY_URI = "download_uri"
        private const val KEY_DATA = "download_data"

        /**
         * Starts the service with the action.
         */
        @JvmStatic
        fun b(context: Context, clazz: Class<out DownloadService>, action: b_2) {
            context.startService(Intent(context, clazz).putExtra(KEY_URI, action.c.toString()).putExtra(KEY_DATA, action.data))
        }
    }
}
