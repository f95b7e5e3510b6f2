package com.td.common.utils

import android.util.Log

object LogUtil {
    private const val TAG = "TDSDK"

    /**
     * A null message is logged as the text "null".
     */
    fun d(msg: Any?) {
        Log.d(TAG, msg.toString())
    }
}
