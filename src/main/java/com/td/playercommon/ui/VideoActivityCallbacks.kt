package com.td.playercommon.ui

/**
 * What the video screen tells its ad.
 */
interface VideoActivityCallbacks {
    fun onVideoImpressed()

    fun onVideoShowedError()

    /**
     * percent of the video played, and the whole seconds played.
     */
    fun onProgressChanged(percent: Int, playedSeconds: Int)

    fun onVideoPaused()

    fun onVideoResumed()

    fun onVideoEnd()

    fun onVideoClicked()

    fun onMuteStateChanged(muted: Boolean)

    /**
     * beforeEnd is true when the video was closed before it played to its end.
     */
    fun onVideoClosed(beforeEnd: Boolean)

    fun onFeedBackSubmit(feedback: String)

    fun onBannerImpressed()

    fun onBannerClicked()

    fun onEndCardImpressed()

    fun onEndCardClicked()
}
