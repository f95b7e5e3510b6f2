package com.td.common.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object UrlLauncher {
    /**
     * Starts a VIEW intent for the URL; false when the URL is empty or nothing can take it.
     */
    fun open(context: Context, url: String): Boolean {
        if (url.isEmpty()) return false
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            LogUtil.d("no activity for $url")
            false
        }
    }

    fun openFallback(context: Context, fallbackUrl: String): Boolean = open(context, fallbackUrl)
}
