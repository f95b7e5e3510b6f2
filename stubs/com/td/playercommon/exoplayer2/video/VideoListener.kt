// Stand-in (see com.td.playercommon.exoplayer2.Player).
package com.td.playercommon.exoplayer2.video

/**
 * Implementers must override both methods here, unlike ExoPlayer's interface, whose methods
 * default to doing nothing.
 */
interface VideoListener {
    fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float)

    fun onRenderedFirstFrame()
}
