/*
 * Lazily creates and then reuses one instance each of the player's directories, the download
 * cache, an e_2 built on that cache and a q_2.d_2 factory. Each getter builds its object from the
 * getter before it, so the first getMediaSourceFactory call creates the whole chain from the root
 * directory up. Each stored value stays for the life of the process. The Context is read only on a
 * first call, and later calls return the stored object whatever context they pass.
 */
package com.td.playercommon.video

import android.content.Context
import com.td.playercommon.exoplayer2.source.q_2
import com.td.playercommon.exoplayer2.upstream.cache.a_2
import com.td.playercommon.exoplayer2.upstream.cache.e_2
import com.td.playercommon.exoplayer2.upstream.cache.p_2
import com.td.playercommon.exoplayer2.upstream.cache.r_2
import com.td.playercommon.exoplayer2.upstream.s_2
import com.td.playercommon.exoplayer2.util.f0_2
import java.io.File

object PlayerComponents {

    private const val PLAYER_DIR_NAME = "player"
    private const val CACHE_DIR_NAME = "cache"
    private const val ACTIONS_DIR_NAME = "actions"
    /**
     * 50 * 1024 * 1024 = 52,428,800 is computed as an Int and then widened. It fits within Int
     * range, so there is no overflow.
     */
    private const val CACHE_MAX_BYTES = (50 * 1024 * 1024).toLong()

    private var playerDir: File? = null
    private var cacheDir: File? = null
    private var actionsDir: File? = null
    private var downloadCache: a_2? = null
    private var downloadManager: e_2? = null
    private var mediaSourceFactory: q_2.d_2? = null

    fun getPlayerDir(context: Context): File {
        val result: File? = playerDir
        return if(result == null) {
            // Prefers the app's external files directory named "player". When getExternalFilesDir
            // returns null, as it does when shared storage is unavailable, it falls back to
            // filesDir/player. The File constructor only forms a path here.
            playerDir =  (context.getExternalFilesDir(PLAYER_DIR_NAME) ?: File(context.filesDir, PLAYER_DIR_NAME))
            playerDir!!
        } else {
            result
        }
    }

    fun getCacheDir(context: Context): File {
        val result: File? = cacheDir
        return if(result == null) {
            // The cache directory sits under whichever root getPlayerDir picked, so cache data and
            // the actions directory always share that root.
            cacheDir = File(getPlayerDir(context), CACHE_DIR_NAME)
            cacheDir!!
        } else {
            result
        }
    }

    fun getActionsDir(context: Context): File {
        val result: File? = actionsDir
        return if(result == null) {
            actionsDir = File(getPlayerDir(context), ACTIONS_DIR_NAME)
            actionsDir!!
        } else {
            result
        }
    }

    fun getDownloadCache(context: Context): a_2 {
        return if(downloadCache == null) {
            // The cache is built on the cache directory and limited by CACHE_MAX_BYTES through
            // p_2. The same instance is what VideoDownloadFacade.isFullyCached reads and what the
            // download service is given.
            downloadCache = r_2(getCacheDir(context), p_2(CACHE_MAX_BYTES))
            downloadCache!!
        } else {
            downloadCache!!
        }
    }

    fun getDownloadManager(context: Context): e_2 {
        return if (downloadManager == null) {
            // Wraps the shared cache together with an upstream q_2 made from the context and an
            // s_2 that receives f0_2.c(context, "SamplePlayer").
            downloadManager = e_2(
                getDownloadCache(context),
                com.td.playercommon.exoplayer2.upstream.q_2(context, null, s_2(f0_2.c(context, "SamplePlayer")))
            )
            downloadManager!!
        } else {
            downloadManager!!
        }
    }

    fun getMediaSourceFactory(context: Context): q_2.d_2 {
        return if(mediaSourceFactory == null) {
            // The factory is built on the e_2 above, so media sources it creates go through the
            // same cache.
            mediaSourceFactory = q_2.d_2(getDownloadManager(context))
            mediaSourceFactory!!
        } else {
            mediaSourceFactory!!
        }
    }
}
