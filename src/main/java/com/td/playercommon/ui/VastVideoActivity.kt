/*
 * Feeds BaseVideoActivity the video URL, the end card sources and the banner content of the
 * VastPlayback that show() placed in playback. The constructor default reads that static slot with
 * !!, so it must be set before the activity is created. Every VideoActivityCallbacks call is
 * delegated to the playback. The player's source comes from the video download facade, and a
 * finishing destroy reports the ad's close.
 */
package com.td.playercommon.ui

import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.td.common.glide.Glide
import com.td.playercommon.exoplayer2.source.MediaSource
import com.td.playercommon.video.VideoDownloadFacade

/**
 * Plays the cached video of the VAST ad that show() handed over.
 */
internal abstract class VastVideoActivity(private val playback: VastPlayback = VastVideoActivity.playback!!) :
    BaseVideoActivity(), VideoActivityCallbacks by playback {
    private val vast = playback.vast

    /**
     * The close button stays hidden for this many seconds of playback.
     */
    override val skipDelaySeconds = 5

    override val videoUrl: String
        get() = vast.mediaFile!!.mediaUrl

    override val endCardHtml: String?
        get() = vast.companion?.htmlResource

    override val endCardImageUrl: String?
        get() = vast.companion?.staticResource

    /**
     * The banner shows only when the linear has an icon, which is what the !! in bindBannerViews
     * relies on.
     */
    override fun shouldShowBanner() = vast.icon != null

    override fun bindBannerViews(iconView: ImageView, titleView: TextView, descView: TextView) {
        Glide.with(iconView).load(vast.icon!!.staticResource).into(iconView)
        titleView.text = vast.title
        descView.text = vast.description
    }

    /**
     * The URL is mediaUrl of the linear, handed to the download facade for the player's source.
     */
    override fun buildMediaSource(): MediaSource = VideoDownloadFacade.createMediaSource(this, Uri.parse(videoUrl))

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is only being recreated, so no close is reported
        // then.
        if (isFinishing) playback.onAdClosed()
    }

    companion object {
        var playback: VastPlayback? = null
    }
}
