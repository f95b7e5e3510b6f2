/*
 * Runs the SDK end to end inside a Robolectric test, in a fixed order: init, then the banner,
 * splash and interstitial loads together, then the reward video load, then showing the
 * interstitial and the reward video. runUntil drives each wait. It pumps the main looper and turns
 * any service or activity the SDK starts into a Robolectric controller. The screen field links
 * runUntil, which records the activity show() opened, to watch, which closes it. The results
 * counter gates the load phases.
 */
package com.td.example

import android.app.Activity
import android.os.Looper
import android.view.View
import com.td.core.TDError
import com.td.core.TDSDK
import com.td.core.context.TDContextProvider
import com.td.out.TDBanner
import com.td.out.TDBannerConfig
import com.td.out.TDBannerLoadListener
import com.td.out.TDInterstitial
import com.td.out.TDInterstitialConfig
import com.td.out.TDInterstitialEventListener
import com.td.out.TDInterstitialLoadListener
import com.td.out.TDRewardItem
import com.td.out.TDRewardVideo
import com.td.out.TDRewardVideoConfig
import com.td.out.TDRewardVideoEventListener
import com.td.out.TDRewardVideoLoadListener
import com.td.out.TDSplash
import com.td.out.TDSplashConfig
import com.td.out.TDSplashLoadListener
import com.td.pack.R
import com.td.playercommon.video.TDVideoDownloadService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The host app's part, with Robolectric as the Android host: it starts the SDK, loads each ad kind
 * from the ad service stand-in (started beside it by the README's command) and shows the
 * interstitial and the reward video, printing every callback.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * A getter, so each access asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by runUntil when an activity is started; read and cleared by watch.
     */
    private var screen: ActivityController<Activity>? = null

    /**
     * Runs the main looper, and the services and screens that the SDK starts, as Android would.
     */
    @Suppress("UNCHECKED_CAST")
    private fun runUntil(done: () -> Boolean) {
        // runUntil returns at this 20-second deadline even when done() is still false, and it does
        // not fail the test.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // Robolectric doesn't run started services by itself, so every started service intent
            // is handed to TDVideoDownloadService, with flags 0 and start id 1.
            shadowOf(app).nextStartedService?.let {
                Robolectric.buildService(TDVideoDownloadService::class.java, it).create().startCommand(0, 1)
            }
            shadowOf(app).nextStartedActivity?.let {
                // setup() takes the activity through create, start and resume. The class comes
                // from the intent's component, so an intent without one throws here.
                screen = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup()
            }
            // Runs the main-thread tasks that are due now, which is where the SDK's posted
            // callbacks reach the listeners below.
            shadowOf(Looper.getMainLooper()).idle()
            // Lets background threads, such as network requests, progress between passes.
            Thread.sleep(20)
        }
    }

    /**
     * Watches the video on the screen that show() opened, then closes it and its end card.
     */
    private fun watch(seconds: Long) {
        runUntil { screen != null }
        // Moves the paused main looper's clock forward, running the delayed tasks of playback as
        // if the seconds had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        val activity = screen!!.get()
        // The video's close button comes first, then the end card's; both ids must exist in the
        // shown activity's layout.
        activity.findViewById<View>(R.id.td_btn_video_close).performClick()
        activity.findViewById<View>(R.id.td_iv_endcard_close).performClick()
        // The remaining lifecycle is driven only when a click finished the activity.
        if (activity.isFinishing) screen!!.pause().stop().destroy()
        // Cleared so the next watch waits for a new screen.
        screen = null
    }

    @Test
    fun run() {
        Robolectric.setupContentProvider(TDContextProvider::class.java)
        // Null while pending; the listener sets true or false.
        var initialized: Boolean? = null
        TDSDK.init(1, object : TDSDK.InitListener {
            override fun onInitSuccess() {
                initialized = true
            }

            override fun onInitFail() {
                initialized = false
            }
        })
        runUntil { initialized != null }
        println("init: ${if (initialized == true) "success" else "failed"}")

        var results = 0
        // Shared by all four load listeners. Errors count toward results just as successes do, so
        // each phase ends once every load has answered either way.
        val failed = { kind: String, error: TDError -> println("$kind: ${error.name} (${error.msg})").also { results++ } }
        TDBanner.load("banner-1", TDBannerConfig(TDBannerConfig.BannerSize.W_320_H_50), object : TDBannerLoadListener {
            // also() counts after printing; onAdLoaded returns println's Unit.
            override fun onAdLoaded(ad: TDBanner) = println("banner loaded, price ${ad.getBidPrice()}").also { results++ }

            override fun onError(error: TDError) = failed("banner", error)
        })
        TDSplash.load("splash-1", TDSplashConfig(), object : TDSplashLoadListener {
            override fun onAdLoaded(ad: TDSplash) = println("splash loaded, price ${ad.getBidPrice()}").also { results++ }

            override fun onError(error: TDError) = failed("splash", error)
        })
        var interstitial: TDInterstitial? = null
        TDInterstitial.load("interstitial-video-1", TDInterstitialConfig(), object : TDInterstitialLoadListener {
            override fun onAdLoaded(ad: TDInterstitial) {
                println("interstitial loaded, price ${ad.getBidPrice()}, ready ${ad.isReady()}")
                // Kept for the show step below; it stays null when the load fails.
                interstitial = ad
                results++
            }

            override fun onError(error: TDError) = failed("interstitial", error)
        })
        // Waits for the three loads above. The reward video is requested only after they have
        // answered.
        runUntil { results == 3 }
        var rewardVideo: TDRewardVideo? = null
        TDRewardVideo.load("reward-1", TDRewardVideoConfig(), object : TDRewardVideoLoadListener {
            override fun onAdLoaded(ad: TDRewardVideo) {
                println("reward video loaded, price ${ad.getBidPrice()}, ready ${ad.isReady()}")
                rewardVideo = ad
                results++
            }

            override fun onError(error: TDError) = failed("reward video", error)
        })
        runUntil { results == 4 }

        // Skipped when the interstitial failed to load.
        interstitial?.run {
            setEventListener(object : TDInterstitialEventListener {
                override fun onAdShow() = println("interstitial shown")

                override fun onAdClicked() = println("interstitial clicked")

                override fun onAdClosed() = println("interstitial closed")
            })
            show()
            // show() only starts the activity; watch waits for it, plays nine seconds and closes
            // it.
            watch(9)
        }
        rewardVideo?.run {
            setEventListener(object : TDRewardVideoEventListener {
                override fun onAdShow() = println("reward video shown")

                override fun onAdClicked() = println("reward video clicked")

                override fun onAdClosed() = println("reward video closed")

                override fun onReward(item: TDRewardItem) = println("reward granted: ${item.itemNumber} ${item.itemName}")
            })
            show()
            watch(9)
        }
    }
}
