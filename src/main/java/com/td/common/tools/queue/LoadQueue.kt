package com.td.common.tools.queue

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/**
 * A named queue of delayed tasks run on the main thread.
 */
class LoadQueue private constructor(val name: String) {
    private val handler = Handler(Looper.getMainLooper())
    private val timerToken = Any()

    /**
     * Cancels the scheduled timers.
     */
    fun cancel() {
        handler.removeCallbacksAndMessages(timerToken)
    }

    /**
     * Drops everything still pending on this queue.
     */
    fun clear() {
        handler.removeCallbacksAndMessages(null)
    }

    fun timer() = Timer()

    inner class Timer {
        /**
         * Runs the task once after delayMs, with this queue and the delay, unless cancel() comes first.
         */
        fun schedule(delayMs: Long, task: (LoadQueue, Long) -> Unit) {
            handler.postDelayed({ task(this@LoadQueue, delayMs) }, timerToken, delayMs)
        }
    }

    companion object {
        private val queues = ConcurrentHashMap<String, LoadQueue>()

        fun queue(name: String): LoadQueue = queues.getOrPut(name) { LoadQueue(name) }
    }
}
