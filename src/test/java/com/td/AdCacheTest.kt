package com.td

import com.td.TestSupport.loadSplash
import com.td.TestSupport.requests
import com.td.core.cache.dao.StrategyDao
import com.td.core.cache.entity.StrategyBean
import com.td.splash.SplashAd
import com.td.splash.SplashDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdCacheTest {
    @Test
    fun savedAdIsServedFromTheDatabaseUntilItExpires() {
        TestSupport.startSdk()
        val bids = requests("POST /sdk/bid")
        val first = loadSplash("splash-1") as SplashAd
        assertEquals(bids + 1, requests("POST /sdk/bid"))

        val second = loadSplash("splash-1") as SplashAd
        assertEquals(bids + 1, requests("POST /sdk/bid"))
        assertEquals(first.bean, second.bean)
        assertEquals(first.bean.id, SplashDao.instance.findByUnitIdAndRequest("splash-1", first.bean.id)!!.id)

        val saved = SplashDao.instance.findByUnitId("splash-1")!!
        saved.cacheEndTime = System.currentTimeMillis() - 1
        SplashDao.instance.saveBean(saved, saved.id, saved.unitId)
        val third = loadSplash("splash-1") as SplashAd
        assertEquals(bids + 2, requests("POST /sdk/bid"))
        assertEquals(third.bean.id, SplashDao.instance.findByUnitId("splash-1")!!.id)
    }

    @Test
    fun strategyUpdateReplacesTheUnitsRow() {
        TestSupport.startApp()
        val strategy = StrategyBean().apply { parseFromJson("""{"placementId":"unit-x","rewardName":"gems","autoRefresh":1}""") }
        StrategyDao.addOrUpdateStrategy(strategy)
        strategy.rewardName = "stars"
        StrategyDao.addOrUpdateStrategy(strategy)

        val rows = StrategyDao.getAllStrategy().filter { it.unitId == "unit-x" }
        assertEquals(1, rows.size)
        assertEquals("stars", StrategyDao.getStrategyByUnitId("unit-x")!!.rewardName)
        assertEquals(true, rows[0].refreshable())
    }
}
