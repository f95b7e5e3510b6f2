package com.td.common.tools

import android.os.Handler
import android.os.Looper

object ThreadUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the block on the main thread, after what is already queued there.
     */
    fun execute(block: () -> Unit) {
        mainHandler.post(block)
    }
}
