/*
 * Tests banner and splash end to end against the test server. For the banner it checks the price,
 * the html view, one impression and one click request, and the landing page. For the splash it
 * checks the image and a price that falls to zero when unreadable. Last come the load errors for
 * an unknown, empty or already loading placement. tap sends the down and up pair of a user touch.
 */
package com.td

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.td.TestSupport.app
import com.td.TestSupport.loadBanner
import com.td.TestSupport.loadSplash
import com.td.TestSupport.requests
import com.td.TestSupport.settle
import com.td.TestSupport.waitUntil
import com.td.core.TDError
import com.td.out.TDBanner
import com.td.out.TDBannerEventListener
import com.td.out.TDSplash
import com.td.out.TDSplashConfig
import com.td.splash.SplashAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerSplashTest {
    /**
     * A down and an up at the same point, 50 ms apart, make a click.
     */
    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    @Test
    fun bannerShowsCountsItsImpressionOnceAndOpensItsClickUrl() {
        TestSupport.startSdk()
        val banner = loadBanner("banner-1") as TDBanner
        val events = mutableListOf<String>()
        banner.setEventListener(object : TDBannerEventListener {
            override fun onAdShow() {
                events.add("show")
            }

            override fun onAdClicked() {
                events.add("click")
            }
        })
        // The banner's price as getBidPrice returns it for this bid.
        assertEquals(1.25, banner.getBidPrice(), 0.0)
        assertEquals("text/html", shadowOf(banner.adView as android.webkit.WebView).lastLoadDataWithBaseURL.mimeType)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Attaching, replacing and attaching the view again shows it twice; the listener sees both
        // shows, yet only one impression request goes out.
        activity.setContentView(banner.adView)
        activity.setContentView(View(activity))
        activity.setContentView(banner.adView)
        // Two taps give two click events but only one click request.
        tap(banner.adView)
        tap(banner.adView)
        waitUntil { requests("GET /track/impression?p=banner-1") > 0 && requests("GET /track/click?p=banner-1") > 0 }
        settle()

        assertEquals(1, requests("GET /track/impression?p=banner-1"))
        assertEquals(1, requests("GET /track/click?p=banner-1"))
        val opened = shadowOf(app).nextStartedActivity
        // The landing page opens through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("https://sdk-engine.adserver.example/landing?p=banner-1"))
        assertEquals(listOf("show", "show", "click", "click"), events)
        banner.destroy()
    }

    @Test
    fun splashShowsItsImageAndItsPriceFallsToZeroWhenItDoesNotDecrypt() {
        TestSupport.startSdk()
        val splash = loadSplash("splash-1") as SplashAd
        assertEquals(0.8, splash.getBidPrice(), 0.0)
        TestSupport.waitUntil { (splash.adView as android.widget.ImageView).drawable != null }
        assertEquals(1, requests("GET /media/image.png"))
        // An unparsable price makes getBidPrice return 0.0.
        splash.bean.bidPrice = "not a price"
        assertEquals(0.0, splash.getBidPrice(), 0.0)
    }

    @Test
    fun loadErrors() {
        TestSupport.startSdk()
        assertEquals(TDError.AD_NO_CONTENT, loadSplash("no-such-placement"))
        assertEquals(TDError.PLACEMENT_ID_IS_EMPTY, loadSplash(""))

        var first: Any? = null
        // This first load with a timeout of 1 is still pending, so a second load of the same unit
        // gets AD_IS_LOADING.
        TDSplash.load("banner-slow", TDSplashConfig().apply { adTimeOut = 1 }, object : com.td.out.TDSplashLoadListener {
            override fun onAdLoaded(ad: TDSplash) {
                first = ad
            }

            override fun onError(error: TDError) {
                first = error
            }
        })
        assertEquals(TDError.AD_IS_LOADING, loadSplash("banner-slow"))
        // The pending first load then times out.
        TestSupport.advance(1000)
        assertEquals(TDError.AD_REQUEST_TIMEOUT, first)
    }
}
