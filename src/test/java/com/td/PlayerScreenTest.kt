/*
 * Drives the video interstitial, the html interstitial and the reward video screens under
 * Robolectric, with time advanced by TestSupport, and checks the VAST tracker requests the test
 * server receives. Each test loads an ad and calls show(). startScreen then builds the activity
 * from the intent show() recorded, because Robolectric records the start rather than running it.
 * awaitPlaying waits for the first progress tick, and from there advancing time plays the video.
 * Counts are checked after settle, so late repeat requests would also be counted.
 */
package com.td

import android.app.Activity
import android.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.td.TestSupport.advance
import com.td.TestSupport.loadInterstitial
import com.td.TestSupport.loadRewardVideo
import com.td.TestSupport.requests
import com.td.TestSupport.settle
import com.td.TestSupport.waitUntil
import com.td.interstitial.InterstitialAd
import com.td.interstitial.InterstitialHtmlActivity
import com.td.interstitial.InterstitialVideoActivity
import com.td.out.TDInterstitialEventListener
import com.td.out.TDRewardItem
import com.td.out.TDRewardVideo
import com.td.out.TDRewardVideoEventListener
import com.td.pack.R
import com.td.playercommon.ui.BaseVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    /**
     * Builds the screen that show() started, as Android would.
     */
    @Suppress("UNCHECKED_CAST")
    private fun startScreen(): ActivityController<Activity> {
        // The intent that show() started on the application.
        val intent = shadowOf(TestSupport.app).nextStartedActivity
        // setup() runs the lifecycle up to resume, and the activity reads the static playback or
        // showing slot when it is created.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
    }

    /**
     * Waits for the player to start: the first progress tick writes the skip countdown.
     */
    private fun awaitPlaying(activity: Activity) =
        waitUntil { activity.findViewById<TextView>(R.id.td_tv_video_skip).text.isNotEmpty() }

    /**
     * Counts requests to the VAST tracker path for one event and one unit.
     */
    private fun vastRequests(event: String, unitId: String) = requests("GET /track/vast/$event?p=$unitId")

    @Test
    fun videoInterstitialPlaysWithItsTrackersThenShowsTheEndCard() {
        TestSupport.startSdk()
        val ad = loadInterstitial("interstitial-video-1") as InterstitialAd
        val events = mutableListOf<String>()
        ad.setEventListener(object : TDInterstitialEventListener {
            override fun onAdShow() {
                events.add("show")
            }

            override fun onAdClicked() {
                events.add("click")
            }

            override fun onAdClosed() {
                events.add("close")
            }
        })
        ad.show()
        // show() uses up the ad at once.
        assertFalse(ad.isReady())
        val controller = startScreen()
        val activity = controller.get()
        assertTrue(activity is InterstitialVideoActivity)
        awaitPlaying(activity)
        val close = activity.findViewById<View>(R.id.td_btn_video_close)
        // The close button stays hidden until the skip delay has passed.
        assertEquals(View.GONE, close.visibility)
        // The countdown runs from 5 down to 1.
        assertTrue(activity.findViewById<TextView>(R.id.td_tv_video_skip).text.matches(Regex("Skip in [1-5] s")))
        // Five seconds uncover the close button.
        advance(5000)
        assertEquals(View.VISIBLE, close.visibility)
        // Four more seconds reach the video's end.
        advance(4000)
        // The ended video's player is released
        assertNull(BaseVideoActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.get(activity))
        // The first close leaves the video for the end card; the end card's close finishes the
        // activity.
        close.performClick()
        activity.findViewById<View>(R.id.td_iv_endcard_close).performClick()
        assertTrue(activity.isFinishing)
        // Destroying a finishing activity makes VastVideoActivity report the close.
        controller.pause().stop().destroy()

        val unitId = "interstitial-video-1"
        // Each of these trackers must reach the server exactly once over one full play.
        val fired = listOf("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "progress2s",
            "closeLinear", "companionView")
        waitUntil { fired.all { vastRequests(it, unitId) > 0 } && requests("GET /track/impression?p=$unitId") > 0 }
        settle()
        for (event in fired) {
            assertEquals(event, 1, vastRequests(event, unitId))
        }
        // The video ended before the close, so skip is not reported.
        assertEquals(0, vastRequests("skip", unitId))
        assertEquals(1, requests("GET /track/impression?p=$unitId"))
        // No click was made, so the listener sees only one show and one close.
        assertEquals(listOf("show", "close"), events)
    }

    @Test
    fun videoScreenControls() {
        TestSupport.startSdk()
        val ad = loadInterstitial("interstitial-video-1") as InterstitialAd
        ad.show()
        val controller = startScreen()
        val activity = controller.get()
        awaitPlaying(activity)
        val unitId = "interstitial-video-1"

        // Muting and then unmuting fires mute and unmute once each.
        activity.findViewById<View>(R.id.td_btn_video_mute).performClick()
        activity.findViewById<View>(R.id.td_btn_video_mute).performClick()
        // A tap on the video fires the click trackers and opens the landing page.
        activity.findViewById<View>(R.id.td_sv_video).performClick()
        // Back is consumed and does not finish the screen while the video plays.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.td_btn_video_feedback).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("too loud")
        // Submitting the dialog sends its text to the feedback URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Leaving and coming back resumes where the video was: the rest plays out in less than its length
        advance(3000)
        controller.pause()
        // Time passing while paused must not complete the video.
        advance(10_000)
        assertEquals(0, vastRequests("complete", unitId))
        controller.resume()
        advance(5500)
        // The banner over the video still hides after its five seconds
        assertEquals(View.GONE, activity.findViewById<View>(R.id.td_ll_video_banner).visibility)

        val fired = listOf("mute", "unmute", "pause", "resume", "click", "complete")
        waitUntil { requests("POST /sdk/feedBack/report") == 1 && fired.all { vastRequests(it, unitId) > 0 } }
        settle()
        assertTrue(TestSupport.lastRequest("POST /sdk/feedBack/report").contains("too loud"))
        for (event in fired) {
            assertEquals(event, 1, vastRequests(event, unitId))
        }
        // The last started activity is the landing page opened by the video tap.
        assertTrue(shadowOf(TestSupport.app).nextStartedActivity.dataString!!.contains("landing?p=$unitId"))
    }

    @Test
    fun rewardIsGrantedOnlyForAVideoPlayedToItsEnd() {
        TestSupport.startSdk()
        val rewards = mutableListOf<TDRewardItem>()
        // Plays a fresh reward ad for untilMs after playback starts, then presses close.
        fun play(untilMs: Long) {
            val ad = loadRewardVideo("reward-1") as TDRewardVideo
            ad.setEventListener(object : TDRewardVideoEventListener {
                override fun onAdShow() = Unit

                override fun onAdClicked() = Unit

                override fun onAdClosed() = Unit

                override fun onReward(item: TDRewardItem) {
                    rewards.add(item)
                }
            })
            ad.show()
            val activity = startScreen().get()
            awaitPlaying(activity)
            advance(untilMs)
            activity.findViewById<View>(R.id.td_btn_video_close).performClick()
        }

        // Nine seconds reach the end, so exactly one reward arrives.
        play(9000)
        assertEquals(listOf(TDRewardItem("coins", "50")), rewards)
        // Five seconds is an early close: skip fires and no reward is added.
        play(5000)
        assertEquals(1, rewards.size)
        // One callback post from the first play and one skip from the second.
        waitUntil { requests("POST /sdk/reward/callback") == 1 && vastRequests("skip", "reward-1") == 1 }
        assertTrue(TestSupport.lastRequest("POST /sdk/reward/callback").contains("\"rewardNumber\":\"50\""))
    }

    @Test
    fun htmlInterstitialShowsItsAdmFullScreen() {
        TestSupport.startSdk()
        val ad = loadInterstitial("interstitial-html-1") as InterstitialAd
        ad.show()
        val activity = startScreen().get()
        // An interstitial without a VAST opens the html screen.
        assertTrue(activity is InterstitialHtmlActivity)
        val page = activity.findViewById<ViewGroup>(R.id.td_endcard_container).getChildAt(0) as WebView
        // The page's markup is the adm, which contains the unit id.
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("interstitial-html-1"))
        // The html show reports exactly one impression.
        waitUntil { requests("GET /track/impression?p=interstitial-html-1") == 1 }
    }
}
