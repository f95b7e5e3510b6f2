/*
 * Tests banner refresh timing. A refreshable banner reloads at each pacing only while an activity
 * is in the foreground. A loader paused inside its own refresh callback stops refreshing. A loader
 * that timed out still delivers its next load. results collects the beans and errors of the shared
 * listener in arrival order.
 */
package com.td

import android.app.Activity
import com.td.TestSupport.advance
import com.td.TestSupport.loadBanner
import com.td.TestSupport.waitUntil
import com.td.banner.BannerDao
import com.td.banner.BannerLoader
import com.td.core.TDError
import com.td.core.base.load.HandlerAdLoader
import com.td.core.cache.entity.TDBannerBean
import com.td.out.TDBanner
import com.td.out.TDBannerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class BannerRefreshTest {
    /**
     * A concurrent list, since loads may report from threads other than the test's.
     */
    private val results = CopyOnWriteArrayList<Any>()

    private val listener = object : BannerLoader.LoaderLoadListener {
        override fun onLoaderLoadFail(msg: String, error: TDError) {
            results.add(error)
        }

        override fun onLoaderLoadSuccess(bean: TDBannerBean) {
            results.add(bean)
        }
    }

    @Test
    fun refreshableBannerLoadsAgainEveryPacingWhileTheAppIsInTheForeground() {
        TestSupport.startSdk()
        val banners = mutableListOf<TDBanner>()
        loadBanner("banner-1") { banners.add(it) }
        assertEquals(1, banners.size)

        // In the background the refresh is skipped
        advance(30_000)
        // Gives background work time to run before the test asserts that nothing arrived.
        Thread.sleep(500)
        TestSupport.settle()
        assertEquals(1, banners.size)

        // Starting an activity puts the app in the foreground, so the next pacing reloads.
        Robolectric.buildActivity(Activity::class.java).setup()
        advance(30_000)
        waitUntil { banners.size == 2 }
    }

    @Test
    fun aPauseDuringARefreshEndsTheRefreshes() {
        TestSupport.startApp()
        var refreshes = 0
        lateinit var loader: HandlerAdLoader<TDBannerBean, TDBannerConfig, BannerDao>
        // Pacing is 1000 ms; the refresh callback counts the refresh and pauses the loader from
        // inside itself.
        loader = object : HandlerAdLoader<TDBannerBean, TDBannerConfig, BannerDao>(
            1000, "banner-1", TDBannerConfig(TDBannerConfig.BannerSize.W_320_H_50), listener, { refreshes++; loader.pause(); true }
        ) {
            override fun getDao() = BannerDao.instance

            override fun parseBean(json: String) = TDBannerBean()
        }
        loader.resume()
        advance(1000)
        waitUntil { refreshes == 1 }
        // Three more pacings pass; a paused loader must not refresh again.
        advance(3000)
        Thread.sleep(500)
        assertEquals(1, refreshes)
    }

    @Test
    fun aLoaderThatTimedOutDeliversItsNextLoad() {
        TestSupport.startSdk()
        // A timeout of 1 against the slow unit runs out within the 1000 ms advance.
        val config = TDBannerConfig(TDBannerConfig.BannerSize.W_320_H_50).apply { adTimeOut = 1 }
        val loader = BannerLoader("banner-slow", config, listener)
        loader.load()
        advance(1000)
        assertEquals(listOf<Any>(TDError.AD_REQUEST_TIMEOUT), results)
        // A longer timeout lets the same loader's second load succeed.
        config.adTimeOut = 10
        loader.load()
        waitUntil { results.size > 1 }
        assertTrue(results[1] is TDBannerBean)
    }
}
