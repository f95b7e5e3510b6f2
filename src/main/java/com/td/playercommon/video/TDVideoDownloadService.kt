/*
 * Runs media downloads as a DownloadService subclass and keeps, per URI, the callers waiting for
 * the result. Launcher.download adds the caller to listenersByUri. Only the first caller for a URI
 * starts a k_2 prepare, and later callers join that list. PrepareCallback turns the prepared
 * helper into a b_2 action and sends it to this service, or on error drops the URI entry and fails
 * its listeners. The manager built in a() carries a TaskStateListener, which on completed,
 * cancelled or failed states removes the URI's list and notifies each listener. The next
 * download() for that URI then starts a fresh prepare.
 */
package com.td.playercommon.video

import android.content.Context
import android.net.Uri
import com.td.common.utils.LogUtil
import com.td.playercommon.exoplayer2.offline.DownloadService
import com.td.playercommon.exoplayer2.offline.b_2
import com.td.playercommon.exoplayer2.offline.d_2
import com.td.playercommon.exoplayer2.offline.e_2
import com.td.playercommon.exoplayer2.offline.j_2
import com.td.playercommon.exoplayer2.offline.k_2
import com.td.playercommon.exoplayer2.scheduler.c_2
import com.td.playercommon.exoplayer2.util.f0_2
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class TDVideoDownloadService : DownloadService() {

    /**
     * Called by the DownloadService base class. Each call builds a new e_2 with its own
     * TaskStateListener.
     */
    override fun a(): e_2 {
        return buildDownloadManager()
    }

    private fun buildDownloadManager(): e_2 {
        // Combines the shared cache, PlayerComponents' e_2, the actions directory and j_2.i.
        val downloadManager = e_2(
            PlayerComponents.getDownloadCache(this),
            PlayerComponents.getDownloadManager(this),
            PlayerComponents.getActionsDir(this),
            j_2.i
        )
        LogUtil.d("add listener")
        // The listener is attached before the manager is returned, so state changes from its first
        // task reach TaskStateListener.
        downloadManager.a(TaskStateListener())
        return downloadManager
    }

    override fun c(): c_2? {
        return null
    }

    interface DownloadListener {
        fun onDownloadSuccess()
        fun onDownloadFailed(message: String?)
    }

    companion object Launcher {
        /**
         * Keyed by URI. Entries are created by download() or by the queued and started states, and
         * removed on completion, cancellation, failure or prepare error.
         */
        private val listenersByUri: ConcurrentHashMap<Uri, MutableList<DownloadListener>> =
            ConcurrentHashMap<Uri, MutableList<DownloadListener>>()

        /**
         * The helper is handed to its own callback so onPrepared can build the download action
         * from the prepared state.
         */
        private fun prepareDownload(context: Context, uri: Uri, downloadListener: DownloadListener): k_2 {
            val downloadHelper = k_2(uri)
            downloadHelper.a(
                PrepareCallback(
                    downloadHelper,
                    uri,
                    context,
                    downloadListener
                )
            )
            return downloadHelper
        }

        /**
         * Example: download(X, L1) finds no entry, stores [L1] and prepares. A later download(X,
         * L2) appends to give [L1, L2] and returns without preparing again. Both listeners are
         * then told the outcome of the one task.
         */
        fun download(context: Context, uri: Uri, downloadListener: DownloadListener) {
            val listeners = listenersByUri[uri]
            if (listeners != null) {
                listeners.add(downloadListener)
                return
            }
            LogUtil.d("create listener list $uri")
            listenersByUri[uri] = mutableListOf(downloadListener)
            prepareDownload(context, uri, downloadListener)
        }

        /**
         * On failure the entry is dropped and every listener on it is told, so a later download()
         * for the URI starts a fresh prepare.
         */
        internal class PrepareCallback(
            private val task: k_2,
            private val uri: Uri,
            private val context: Context,
            private val listener: DownloadListener
        ) : d_2.b_2 {
            override fun onPrepared(source: d_2?) {
                LogUtil.d("on prepare")
                try {
                    // The action is built from f0_2.e(uri.toString()) and an empty list.
                    val downloadAction: b_2 = task.a(
                        f0_2.e(uri.toString()),
                        emptyList()
                    )
                    // Send a download request to the download service.
                    DownloadService.b(
                        context,
                        TDVideoDownloadService::class.java,
                        downloadAction
                    )
                } catch (e: Exception) {
                    LogUtil.d("catch an exception, try to clear listener")
                    if (listenersByUri.containsKey(uri)) {
                        LogUtil.d("catch an exception, found a listener list")
                        listenersByUri.remove(uri)?.let {
                            LogUtil.d("catch an exception, remove current listener")
                            // The current listener is removed before the others are notified,
                            // because it is told separately below and so gets exactly one
                            // callback.
                            it.remove(listener)
                            // The listeners that joined this prepare fail with it
                            it.forEach { joined -> joined.onDownloadFailed(null) }
                        } ?: run {
                            // Reached only if the entry vanished between the containsKey check and
                            // the removal.
                            LogUtil.d("catch an exception, list is null, remove the list")
                            listenersByUri.remove(uri)
                        }
                    }
                    // Runs whether or not an entry was found, so the caller that started the
                    // prepare always hears of the failure.
                    listener.onDownloadFailed(null)

                    e.printStackTrace()
                }
            }

            /**
             * Performs the same cleanup as the catch block in onPrepared. The exception may be
             * null, hence the safe call.
             */
            override fun onPrepareError(source: d_2?, e: IOException?) {
                e?.printStackTrace()
                LogUtil.d("catch an exception, try to clear listener")
                if (listenersByUri.containsKey(uri)) {
                    LogUtil.d("catch an exception, found a listener list")
                    listenersByUri.remove(uri)?.let {
                        LogUtil.d("catch an exception, remove current listener")
                        it.remove(listener)
                        it.forEach { joined -> joined.onDownloadFailed(null) }
                    } ?: run {
                        LogUtil.d("catch an exception, list is null, remove the list")
                        listenersByUri.remove(uri)
                    }
                }
                listener.onDownloadFailed(null)
            }
        }
    }

    class TaskStateListener : e_2.d_2 {
        override fun onInitialized(manager: e_2?) {
            LogUtil.d("TDVideoDownloadService on initialized")
        }

        /**
         * Only the queued (0), started (1), completed (2), cancelled (3) and failed (4) states are
         * handled. Any other state leaves the map unchanged.
         */
        override fun onTaskStateChanged(manager: e_2?, taskState: e_2.f?) {
            // A null state carries no URI, so nothing can be updated.
            if (taskState == null) return
            when (taskState.state) {
                0 -> {
                    LogUtil.d("TDVideoDownloadService on download task queued ${taskState.taskId} ${taskState.action.c}")
                    // Tasks can reach this state without download(), for example when started by
                    // the service itself. Creating an empty list makes a later download() for that
                    // URI join the running task instead of preparing again.
                    if (!listenersByUri.containsKey(taskState.action.c) || listenersByUri[taskState.action.c] == null) {
                        LogUtil.d("TDVideoDownloadService on download task queued ${taskState.taskId}, create new list")
                        listenersByUri[taskState.action.c] = mutableListOf<DownloadListener>()
                    }
                }

                1 -> {
                    LogUtil.d("TDVideoDownloadService on download task started ${taskState.taskId} ${taskState.action.c}")
                    if (!listenersByUri.containsKey(taskState.action.c) || listenersByUri[taskState.action.c] == null) {
                        LogUtil.d("TDVideoDownloadService on download task started ${taskState.taskId}, create new list")
                        listenersByUri[taskState.action.c] = mutableListOf<DownloadListener>()
                    }
                }

                2 -> {
                    LogUtil.d("TDVideoDownloadService on download task completed ${taskState.taskId} ${taskState.action.c}")
                    // Removing the entry first means each listener gets onDownloadSuccess once.
                    // Example: [L1, L2] for X notifies both, and X is no longer in the map.
                    listenersByUri.remove(taskState.action.c)?.let { listeners ->
                        LogUtil.d("TDVideoDownloadService on download task completed ${taskState.taskId}, call back list")
                        listeners.forEach {
                            LogUtil.d("TDVideoDownloadService on download task completed ${taskState.taskId}, call back")
                            it.onDownloadSuccess()
                        }
                    }
                }

                3 -> {
                    // A cancelled task fails its listeners, so a later download() starts afresh
                    listenersByUri.remove(taskState.action.c)?.forEach { it.onDownloadFailed(null) }
                }

                4 -> {
                    LogUtil.d("TDVideoDownloadService on download task failed ${taskState.taskId} ${taskState.action.c}")
                    // The error's message, which may be null, is passed to every listener waiting
                    // on the URI.
                    taskState.error.printStackTrace()
                    listenersByUri.remove(taskState.action.c)?.let { listeners ->
                        listeners.forEach {
                            it.onDownloadFailed(taskState.error.message)
                        }
                    }
                }
            }
        }

        /**
         * Idle needs no handling, because listeners are notified per task state.
         */
        override fun onIdle(manager: e_2?) {
        }
    }
}
