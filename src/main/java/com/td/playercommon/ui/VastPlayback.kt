/*
 * Maps each video screen callback onto the linear, icon or companion tracker lists of one VastBean
 * and reports them through TrackReporter. The ad extends this class, supplies onVideoImpressed and
 * the two abstract hooks, and hands it to the screen through VastVideoActivity.playback. Clicks on
 * the video, banner and end card all pass through click(), which reports the trackers, opens the
 * landing URL and then calls onAdClicked. reportedOffsets is the only state, and it keeps progress
 * trackers from firing twice.
 */
package com.td.playercommon.ui

import com.td.common.utils.LogUtil
import com.td.common.utils.UrlLauncher
import com.td.core.base.bean.BaseAdBean
import com.td.core.context.AppContextHolder
import com.td.core.track.TrackReporter
import com.td.core.vast.VastBean

/**
 * Fires a VAST ad's trackers at their moments on the video screen; the ad adds its own events.
 */
internal abstract class VastPlayback(val vast: VastBean, private val bean: BaseAdBean, private val feedbackUrl: String?) :
    VideoActivityCallbacks {
    /**
     * Throws at construction if the VAST has no linear; parseFromXml only hands out beans that
     * have one.
     */
    private val linear = vast.mediaFile!!
    /**
     * Offsets already reported; add() returns false for a repeat, which is what stops a second
     * report.
     */
    private val reportedOffsets = HashSet<Int>()

    abstract fun onAdClicked()

    abstract fun onAdClosed()

    /**
     * Each offset's trackers fire once, when the played seconds reach it.
     */
    override fun onProgressChanged(percent: Int, playedSeconds: Int) {
        // Example: with offsets 2 and 5, a tick at 3 s fires only 2, a tick at 6 s fires 5, and
        // seeking back fires nothing again; a jump from 1 s to 6 s fires both at once.
        linear.linearProgressTracking.forEach { (offset, urls) ->
            if (offset <= playedSeconds && reportedOffsets.add(offset)) TrackReporter.reportUrls(urls)
        }
    }

    override fun onVideoShowedError() = LogUtil.d("the video of ${bean.unitId} can't be played")

    override fun onVideoPaused() = TrackReporter.reportUrls(linear.pauseTrackings)

    override fun onVideoResumed() = TrackReporter.reportUrls(linear.resumeTrackings)

    /**
     * Nothing fires at the end here; the reward video overrides this to grant its reward.
     */
    override fun onVideoEnd() = Unit

    override fun onMuteStateChanged(muted: Boolean) =
        TrackReporter.reportUrls(if (muted) linear.muteTrackings else linear.unmuteTrackings)

    /**
     * skip fires only on an early close; closeLinear fires on every close.
     */
    override fun onVideoClosed(beforeEnd: Boolean) {
        if (beforeEnd) TrackReporter.reportUrls(linear.skipTrackings)
        TrackReporter.reportUrls(linear.closeLinearTrackings)
    }

    override fun onVideoClicked() = click(linear.clickTrackings, linear.clickThrough)

    override fun onBannerImpressed() {
        // Only the first icon's single view tracker is reported.
        vast.icon?.let { TrackReporter.reportUrls(listOf(it.iconViewTracking)) }
    }

    override fun onBannerClicked() {
        vast.icon?.let { TrackReporter.reportUrls(it.iconClickTrackings) }
        // Icon click trackers fire first, then the banner click counts as a video click with its
        // own trackers and landing page.
        onVideoClicked()
    }

    override fun onEndCardImpressed() {
        vast.companion?.let { TrackReporter.reportUrls(it.createViewTrackings) }
    }

    override fun onEndCardClicked() {
        // With no companion an end card click does nothing.
        vast.companion?.let { click(it.companionClickTrackings, it.companionClickThrough) }
    }

    override fun onFeedBackSubmit(feedback: String) =
        TrackReporter.post(feedbackUrl, mapOf("unitId" to bean.unitId, "id" to bean.id, "content" to feedback))

    /**
     * Order: trackers, then the landing page, then the ad's click event.
     */
    private fun click(trackers: List<String>, url: String) {
        TrackReporter.reportUrls(trackers)
        UrlLauncher.open(AppContextHolder.appContextProvider, url)
        onAdClicked()
    }
}
