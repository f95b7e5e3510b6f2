package com.td

import android.app.Activity
import com.td.TestSupport.advance
import com.td.TestSupport.loadBanner
import com.td.TestSupport.waitUntil
import com.td.out.TDBanner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerRefreshTest {
    @Test
    fun refreshableBannerLoadsAgainEveryPacingWhileTheAppIsInTheForeground() {
        TestSupport.startSdk()
        val banners = mutableListOf<TDBanner>()
        loadBanner("banner-1") { banners.add(it) }
        assertEquals(1, banners.size)

        // In the background the refresh is skipped
        advance(30_000)
        Thread.sleep(500)
        TestSupport.settle()
        assertEquals(1, banners.size)

        Robolectric.buildActivity(Activity::class.java).setup()
        advance(30_000)
        waitUntil { banners.size == 2 }
    }
}
