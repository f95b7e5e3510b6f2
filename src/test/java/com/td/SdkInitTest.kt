/*
 * Checks SDK start-up against the local ad service. A load before init fails with a
 * not-initialized error. A first init posts one config request and stores the strategies it
 * returns, and a second init sends no further request. Each test starts the app afresh through
 * TestSupport and zeroes the stored cache end time, so the first init must fetch.
 */
package com.td

import com.td.TestSupport.requests
import com.td.TestSupport.waitUntil
import com.td.common.utils.SpHelper
import com.td.core.TDError
import com.td.core.TDSDK
import com.td.core.cache.dao.StrategyDao
import com.td.core.context.AppContextHolder
import com.td.core.setting.SettingManager
import com.td.out.TDSplash
import com.td.out.TDSplashConfig
import com.td.out.TDSplashLoadListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkInitTest {
    /**
     * Blocks until one of the two callbacks sets result, with waitUntil running the main looper,
     * so the !! is reached only after a callback.
     */
    private fun init(appId: Int): Boolean {
        var result: Boolean? = null
        TDSDK.init(appId, object : TDSDK.InitListener {
            override fun onInitSuccess() {
                result = true
            }

            override fun onInitFail() {
                result = false
            }
        })
        waitUntil { result != null }
        return result!!
    }

    /**
     * Writing 0 as the end time makes any cached strategies count as expired, so the next init
     * must ask the server.
     */
    private fun expireStrategyCache() =
        SpHelper.putLong(AppContextHolder.appContextProvider, "td_sp", "strategy_cache_end_time", 0L)

    @Test
    fun initFetchesStrategiesThenReusesThemWhileValid() {
        TestSupport.startApp()
        var failure: TDError? = null
        TDSplash.load("splash-1", TDSplashConfig(), object : TDSplashLoadListener {
            override fun onAdLoaded(ad: TDSplash) = Unit

            override fun onError(error: TDError) {
                failure = error
            }
        })
        assertEquals(TDError.SDK_HAS_NOT_BEEN_INITIALIZED, failure)

        expireStrategyCache()
        // Counting before init makes the later checks concern only the requests this init sends.
        val initRequests = requests("POST /sdk/config/init")
        assertTrue(init(1))
        assertTrue(TDSDK.isInitialized())
        assertEquals(initRequests + 1, requests("POST /sdk/config/init"))
        assertEquals("coins", StrategyDao.getStrategyByUnitId("reward-1")!!.rewardName)
        assertTrue(SettingManager.getStrategy("banner-1")!!.refreshable())
        assertEquals("https://sdk-engine.adserver.example/sdk/bid", SettingManager.initStrategy!!.bidUrl)

        // The count stays one above the start, so this init is served from what the first init
        // stored.
        assertTrue(init(1))
        assertEquals(initRequests + 1, requests("POST /sdk/config/init"))
    }

    @Test
    fun errorReplyFailsInit() {
        TestSupport.startApp()
        expireStrategyCache()
        // AdService answers with data only when the posted appId is above 0; 0 gets code 1, which
        // must reach onInitFail.
        assertEquals(false, init(0))
    }
}
