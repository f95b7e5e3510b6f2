/*
 * Checks VAST parsing on a hand-written document, then the video load path against the local ad
 * service. The parse test traces where each tracking URL lands: quartile events at points of the
 * 30-second duration and progress events at their time or percentage offset. It also checks that a
 * VAST without a Linear creative gives null. The load tests call startSdk first. They check that
 * an interstitial's video is downloaded once and fully cached before the ad is ready, that a later
 * video ad reuses it, and which errors two broken units give.
 */
package com.td

import android.net.Uri
import com.td.TestSupport.loadInterstitial
import com.td.TestSupport.loadRewardVideo
import com.td.TestSupport.requests
import com.td.core.TDError
import com.td.core.vast.VastBean
import com.td.interstitial.InterstitialAd
import com.td.out.TDRewardVideo
import com.td.playercommon.video.VideoDownloadFacade
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VastVideoLoadTest {
    @Test
    fun vastParsingPutsEachTrackerAtItsOffset() {
        // Each event becomes a tracker padded with spaces, so the expected lists also show that
        // URLs come back trimmed.
        val events = listOf("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "mute", "skip")
        val xml = """<VAST><Ad><InLine><AdTitle> Title </AdTitle><Creatives><Creative><Linear>
            <Duration>00:00:30.500</Duration><TrackingEvents>
            ${events.joinToString("") { "<Tracking event=\"$it\"> t/$it </Tracking>" }}
            <Tracking event="progress" offset="00:00:05">t/5s</Tracking>
            <Tracking event="progress" offset="50%">t/half</Tracking>
            <Tracking event="progress" offset="soon">t/never</Tracking>
            <Tracking offset="00:00:10" event="progress">t/10s</Tracking>
            </TrackingEvents><VideoClicks><ClickThrough>c/through</ClickThrough><ClickTracking>c/1</ClickTracking></VideoClicks>
            <MediaFiles><MediaFile>
              m/video.mp4
            </MediaFile></MediaFiles>
            <Icons><Icon><StaticResource>i/icon.png</StaticResource><IconViewTracking>i/view</IconViewTracking></Icon></Icons>
            </Linear></Creative><Creative><CompanionAds><Companion><StaticResource>e/card.png</StaticResource>
            <TrackingEvents><Tracking event="creativeView">e/view</Tracking></TrackingEvents></Companion></CompanionAds></Creative>
            </Creatives></InLine></Ad></VAST>"""
        var bean: VastBean? = null
        VastBean.parseFromXml(xml) { bean = it }
        val linear = bean!!.mediaFile!!
        // 00:00:30.500 gives 30, so the fraction of a second is dropped.
        assertEquals(30, linear.mediaDuration)
        assertEquals("m/video.mp4", linear.mediaUrl)
        // Events sharing a second share one list in document order: midpoint and the 50% progress
        // tracker both fall at 15. The offset "soon" yields no entry. Attribute order does not
        // matter, since t/10s is still found. Mute and skip stay out of this map.
        assertEquals(
            mapOf(
                0 to listOf("t/creativeView", "t/start"), 7 to listOf("t/firstQuartile"), 15 to listOf("t/midpoint", "t/half"),
                21 to listOf("t/thirdQuartile"), 30 to listOf("t/complete"), 5 to listOf("t/5s"), 10 to listOf("t/10s")
            ),
            linear.linearProgressTracking
        )
        assertEquals(listOf("t/mute"), linear.muteTrackings)
        assertEquals(listOf("t/skip"), linear.skipTrackings)
        assertEquals(listOf("c/1"), linear.clickTrackings)
        assertEquals("i/view", bean!!.icon!!.iconViewTracking)
        assertEquals("e/card.png", bean!!.companion!!.staticResource)
        assertEquals(listOf("e/view"), bean!!.companion!!.createViewTrackings)
        assertEquals("Title", bean!!.title)

        // Starting from a non-null bean shows that the callback is called with null, not skipped.
        var noLinear: VastBean? = VastBean()
        VastBean.parseFromXml("<VAST><Ad><InLine><Creatives/></InLine></Ad></VAST>") { noLinear = it }
        assertNull(noLinear)
    }

    @Test
    fun videoAdsLoadOnceTheirVideoIsWhollyCached() {
        TestSupport.startSdk()
        val videoUri = Uri.parse("https://sdk-engine.adserver.example/media/video.mp4")
        assertFalse(VideoDownloadFacade.isFullyCached(TestSupport.app, videoUri))
        val downloads = requests("GET /media/video.mp4")

        // The helper returns either the ad or a TDError, so the cast fails the test if loading
        // gave an error.
        val interstitial = loadInterstitial("interstitial-video-1") as InterstitialAd
        assertTrue(VideoDownloadFacade.isFullyCached(TestSupport.app, videoUri))
        assertEquals(downloads + 1, requests("GET /media/video.mp4"))
        assertTrue(interstitial.isReady())

        val rewardVideo = loadRewardVideo("reward-1") as TDRewardVideo
        // The media count does not move, so the reward video is served from the cache that the
        // interstitial filled.
        assertEquals(downloads + 1, requests("GET /media/video.mp4"))
        // The bid carries its price encrypted, so 4.5 shows that the SDK decrypted it.
        assertEquals(4.5, rewardVideo.getBidPrice(), 0.0)
    }

    @Test
    fun videoErrors() {
        TestSupport.startSdk()
        // Each unit's reply must end in its own error code rather than a loaded ad.
        assertEquals(TDError.AD_NO_CONTENT, loadInterstitial("video-no-media"))
        assertEquals(TDError.NETWORK_ERROR, loadRewardVideo("video-missing-media"))
    }
}
