// Stand-in for the media player library that the SDK ships under this package: only the members
// the SDK calls. The player plays no pixels; it reads the media's real duration and size from the
// cached MP4 file, moves its position with the clock while playing, and reports READY, ENDED or
// an error when the media can't be read.
package com.td.playercommon.exoplayer2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.TextureView
import com.td.playercommon.exoplayer2.source.MediaSource
import com.td.playercommon.exoplayer2.trackselection.DefaultTrackSelector
import com.td.playercommon.exoplayer2.video.VideoListener
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

object C {
    const val TIME_UNSET = Long.MIN_VALUE + 1
    const val LENGTH_UNSET = -1L
}

object Player {
    const val STATE_READY = 3
    const val STATE_ENDED = 4

    open class DefaultEventListener {
        open fun onPlayerError(error: ExoPlaybackException?) = Unit

        open fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = Unit
    }
}

class ExoPlaybackException(cause: Throwable) : Exception(cause)

object ExoPlayerFactory {
    fun newSimpleInstance(context: Context, trackSelector: DefaultTrackSelector) = SimpleExoPlayer()
}

class SimpleExoPlayer internal constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<Player.DefaultEventListener>()
    private val videoListeners = mutableListOf<VideoListener>()
    private var playWhenReady = false
    private var ready = false
    private var durationMs = C.TIME_UNSET

    // The position when the clock last started (or stopped) moving it; startedAt is -1 while still
    private var basePositionMs = 0L
    private var startedAt = -1L

    /**
     * Sets whether to play once ready.
     */
    fun a(playWhenReady: Boolean) {
        this.playWhenReady = playWhenReady
        updateClock()
    }

    fun a(listener: Player.DefaultEventListener) {
        listeners.add(listener)
    }

    fun addVideoListener(listener: VideoListener) {
        videoListeners.add(listener)
    }

    fun setVideoTextureView(textureView: TextureView?) = Unit

    /**
     * The stand-in plays no sound.
     */
    fun setVolume(volume: Float) = Unit

    fun seekTo(positionMs: Long) {
        basePositionMs = positionMs
        updateClock()
    }

    fun prepare(mediaSource: MediaSource, resetPosition: Boolean, resetState: Boolean) {
        if (resetPosition) basePositionMs = 0
        try {
            val (duration, width, height) = readMp4(mediaSource.mediaFile())
            durationMs = duration
            handler.post {
                videoListeners.forEach { it.onVideoSizeChanged(width, height, 0, 1f) }
                ready = true
                listeners.toList().forEach { it.onPlayerStateChanged(playWhenReady, Player.STATE_READY) }
                updateClock()
            }
        } catch (e: IOException) {
            handler.post { listeners.toList().forEach { it.onPlayerError(ExoPlaybackException(e)) } }
        }
    }

    /**
     * The duration in ms.
     */
    fun q(): Long = durationMs

    /**
     * The position in ms.
     */
    fun D(): Long =
        if (startedAt < 0) basePositionMs else minOf(durationMs, basePositionMs + SystemClock.uptimeMillis() - startedAt)

    /**
     * Releases the player; nothing is reported after this.
     */
    fun a() {
        basePositionMs = D()
        startedAt = -1
        ready = false
        handler.removeCallbacksAndMessages(null)
        listeners.clear()
        videoListeners.clear()
    }

    private fun updateClock() {
        basePositionMs = D()
        handler.removeCallbacksAndMessages(END_TOKEN)
        startedAt = if (ready && playWhenReady) SystemClock.uptimeMillis() else -1
        if (startedAt >= 0) handler.postDelayed({ end() }, END_TOKEN, maxOf(0, durationMs - basePositionMs))
    }

    private fun end() {
        basePositionMs = durationMs
        startedAt = -1
        ready = false
        listeners.toList().forEach { it.onPlayerStateChanged(playWhenReady, Player.STATE_ENDED) }
    }

    private companion object {
        val END_TOKEN = Any()

        /**
         * The duration in ms, and the width and height of the first track that has them, read from
         * the movie and track headers of an MP4 file.
         */
        fun readMp4(file: File): Triple<Long, Int, Int> = RandomAccessFile(file, "r").use { mp4 ->
            var durationMs = -1L
            var width = 0
            var height = 0
            fun readBoxes(start: Long, end: Long) {
                var position = start
                while (position + 8 <= end) {
                    mp4.seek(position)
                    var size = mp4.readInt().toLong() and 0xffffffffL
                    val type = ByteArray(4).also { mp4.readFully(it) }.toString(Charsets.US_ASCII)
                    var headerSize = 8L
                    if (size == 1L) {
                        size = mp4.readLong()
                        headerSize = 16
                    } else if (size == 0L) {
                        size = end - position
                    }
                    if (size < headerSize) throw IOException("malformed box in $file")
                    val version = if (type == "mvhd" || type == "tkhd") mp4.readInt() ushr 24 else 0
                    when (type) {
                        "moov", "trak" -> readBoxes(position + headerSize, position + size)
                        "mvhd" -> {
                            mp4.skipBytes(if (version == 1) 16 else 8)
                            val timescale = mp4.readInt()
                            val duration = if (version == 1) mp4.readLong() else mp4.readInt().toLong() and 0xffffffffL
                            if (timescale > 0) durationMs = duration * 1000 / timescale
                        }
                        "tkhd" -> {
                            mp4.skipBytes((if (version == 1) 32 else 20) + 52)
                            val trackWidth = mp4.readInt() ushr 16
                            val trackHeight = mp4.readInt() ushr 16
                            if (width == 0 && trackWidth > 0) {
                                width = trackWidth
                                height = trackHeight
                            }
                        }
                    }
                    position += size
                }
            }
            readBoxes(0, mp4.length())
            if (durationMs < 0) throw IOException("no movie header in $file")
            Triple(durationMs, width, height)
        }
    }
}
