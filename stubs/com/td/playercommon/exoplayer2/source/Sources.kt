// Stand-in (see com.td.playercommon.exoplayer2.Player): a media source is the cached file of a URI.
package com.td.playercommon.exoplayer2.source

import android.net.Uri
import com.td.playercommon.exoplayer2.upstream.cache.e_2
import java.io.File

interface MediaSource {
    /**
     * The wholly cached media file; an IOException when it isn't cached.
     */
    fun mediaFile(): File
}

interface u_2 : MediaSource

class q_2 private constructor(private val dataSourceFactory: e_2, private val uri: Uri) : u_2 {
    override fun mediaFile(): File = dataSourceFactory.cachedFile(uri.toString())

    class d_2(private val dataSourceFactory: e_2) {
        fun createMediaSource(uri: Uri): u_2 = q_2(dataSourceFactory, uri)
    }
}
