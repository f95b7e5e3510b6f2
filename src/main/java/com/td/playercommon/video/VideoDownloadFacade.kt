/*
 * Gives callers one entry point for starting a URI's download, checking whether it is cached and
 * building a playable source from it. All three paths reach the memoized objects in
 * PlayerComponents, so they share one cache instance.
 */
package com.td.playercommon.video

import android.content.Context
import android.net.Uri
import com.td.common.utils.LogUtil
import com.td.playercommon.exoplayer2.source.u_2

object VideoDownloadFacade {
    fun startDownload(context: Context, uri: Uri, downloadListener: TDVideoDownloadService.DownloadListener) {
        TDVideoDownloadService.Launcher.download(
            context,
            uri,
            downloadListener
        )
    }

    fun isFullyCached(context: Context,uri: Uri): Boolean {
        // Logs the two values compared below. Each getDownloadCache call returns the same stored
        // cache.
        LogUtil.d(PlayerComponents.getDownloadCache(context).b(uri.toString()))
        LogUtil.d(PlayerComponents.getDownloadCache(context).c(uri.toString(), 0, Long.MAX_VALUE))
        // Returns true only when the cache's c result over 0 to Long.MAX_VALUE equals its b result
        // for the same URI string.
        return PlayerComponents.getDownloadCache(context).c(
            uri.toString(),
            0,
            Long.MAX_VALUE
        ) == PlayerComponents.getDownloadCache(context).b(uri.toString())
    }

    fun createMediaSource(context: Context, uri: Uri): u_2 {
        return PlayerComponents.getMediaSourceFactory(context)
            .createMediaSource(uri)
    }
}
