package com.td

import android.app.Application
import android.os.Looper
import com.td.adservice.AdService
import com.td.core.TDError
import com.td.core.TDSDK
import com.td.core.context.AppContextHolder
import com.td.core.context.TDContextProvider
import com.td.out.TDBanner
import com.td.out.TDBannerConfig
import com.td.out.TDBannerLoadListener
import com.td.out.TDInterstitial
import com.td.out.TDInterstitialConfig
import com.td.out.TDInterstitialLoadListener
import com.td.out.TDRewardVideo
import com.td.out.TDRewardVideoConfig
import com.td.out.TDRewardVideoLoadListener
import com.td.out.TDSplash
import com.td.out.TDSplashConfig
import com.td.out.TDSplashLoadListener
import com.td.playercommon.video.TDVideoDownloadService
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * What the host app and Android do before the SDK's jobs run, and waiting for their callbacks.
 */
object TestSupport {
    fun startApp() {
        AdService.start()
        AdService.LOG.clear()
        // Each test is a new start of the app, in which the holder is still empty
        AppContextHolder::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(null, null)
        (AppContextHolder::class.java.getDeclaredField("startedActivityCount").apply { isAccessible = true }
            .get(null) as AtomicInteger).set(0)
        Robolectric.setupContentProvider(TDContextProvider::class.java)
    }

    fun startSdk() {
        startApp()
        var done = false
        TDSDK.init(1, object : TDSDK.InitListener {
            override fun onInitSuccess() {
                done = true
            }

            override fun onInitFail() = Unit
        })
        waitUntil { done }
    }

    /**
     * The application that the SDK captured at start.
     */
    val app: Application
        get() = AppContextHolder.appContextProvider as Application

    /**
     * Runs the main looper, and the services that the SDK starts, as Android would, until the
     * condition holds; the clock stands still.
     */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(app).nextStartedService?.let {
                Robolectric.buildService(TDVideoDownloadService::class.java, it).create().startCommand(0, 1)
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The ad or the TDError that a load hands to its listener.
     */
    private fun await(start: ((Any) -> Unit) -> Unit): Any {
        var result: Any? = null
        start { result = it }
        waitUntil { result != null }
        return result!!
    }

    fun loadBanner(unitId: String, onLoaded: (TDBanner) -> Unit = {}) = await { done ->
        TDBanner.load(unitId, TDBannerConfig(TDBannerConfig.BannerSize.W_320_H_50), object : TDBannerLoadListener {
            override fun onAdLoaded(ad: TDBanner) {
                onLoaded(ad)
                done(ad)
            }

            override fun onError(error: TDError) = done(error)
        })
    }

    fun loadSplash(unitId: String, config: TDSplashConfig = TDSplashConfig()) = await { done ->
        TDSplash.load(unitId, config, object : TDSplashLoadListener {
            override fun onAdLoaded(ad: TDSplash) = done(ad)

            override fun onError(error: TDError) = done(error)
        })
    }

    fun loadInterstitial(unitId: String) = await { done ->
        TDInterstitial.load(unitId, TDInterstitialConfig(), object : TDInterstitialLoadListener {
            override fun onAdLoaded(ad: TDInterstitial) = done(ad)

            override fun onError(error: TDError) = done(error)
        })
    }

    fun loadRewardVideo(unitId: String) = await { done ->
        TDRewardVideo.load(unitId, TDRewardVideoConfig(), object : TDRewardVideoLoadListener {
            override fun onAdLoaded(ad: TDRewardVideo) = done(ad)

            override fun onError(error: TDError) = done(error)
        })
    }

    /**
     * Moves the clock on, running what falls due on the main looper.
     */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun requests(prefix: String) = AdService.LOG.count { it.startsWith(prefix) }

    fun lastRequest(prefix: String) = AdService.LOG.last { it.startsWith(prefix) }

    /**
     * Waits for the requests that have been sent to reach the stand-in.
     */
    fun settle() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
