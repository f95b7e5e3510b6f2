/*
 * Tests the database cache under Robolectric. A saved splash serves later loads without a new bid
 * request until its cacheEndTime has passed. Strategy updates keep one row per unit, and a
 * database opened at a new version starts empty. Note, NotesV1 and NotesV2 exist only for that
 * last test; the two helpers share a file name and differ only in version.
 */
package com.td

import com.td.TestSupport.loadSplash
import com.td.TestSupport.requests
import com.td.adservice.AdService
import com.td.common.iso.BaseDao
import com.td.common.iso.DatabaseBuilder
import com.td.common.iso.DatabaseHelper
import com.td.common.iso.annotation.Database
import com.td.common.iso.annotation.JsonField
import com.td.common.iso.annotation.Table
import com.td.core.cache.dao.StrategyDao
import com.td.core.cache.entity.StrategyBean
import com.td.splash.SplashAd
import com.td.splash.SplashDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A one-field table used only by the version test.
 */
@Table(tableName = "note")
class Note {
    @JsonField(name = "text")
    var text = ""
}

@Database(entities = [Note::class], name = "notes.db", version = 1)
class NotesV1 : DatabaseHelper()

/**
 * Same name as NotesV1 at version 2, so building it reopens notes.db at a new version.
 */
@Database(entities = [Note::class], name = "notes.db", version = 2)
class NotesV2 : DatabaseHelper()

@RunWith(RobolectricTestRunner::class)
class AdCacheTest {
    @Test
    fun savedAdIsServedFromTheDatabaseUntilItExpires() {
        TestSupport.startSdk()
        // Bid requests counted so far; later checks compare against this number.
        val bids = requests("POST /sdk/bid")
        val first = loadSplash("splash-1") as SplashAd
        assertEquals(bids + 1, requests("POST /sdk/bid"))

        val second = loadSplash("splash-1") as SplashAd
        // Still one bid: the second load was served from the cache.
        assertEquals(bids + 1, requests("POST /sdk/bid"))
        assertEquals(first.bean, second.bean)
        // Waits for the cache-load log entry that names this bid before the row is checked.
        TestSupport.waitUntil { AdService.LOG.any { it.contains("\"event\":\"AD_LOAD_CACHE\"") && it.contains(first.bean.id) } }
        assertEquals(first.bean.id, SplashDao.instance.findByUnitIdAndRequest("splash-1", first.bean.id)!!.id)

        val saved = SplashDao.instance.findByUnitId("splash-1")!!
        // Moves the expiry one millisecond into the past, so the next load must bid again.
        saved.cacheEndTime = System.currentTimeMillis() - 1
        SplashDao.instance.saveBean(saved, saved.unitId, "1")
        val third = loadSplash("splash-1") as SplashAd
        // The expired row costs one more bid, and the new bid replaces it.
        assertEquals(bids + 2, requests("POST /sdk/bid"))
        assertEquals(third.bean.id, SplashDao.instance.findByUnitId("splash-1")!!.id)
    }

    @Test
    fun strategyUpdateReplacesTheUnitsRow() {
        TestSupport.startApp()
        // autoRefresh 1 is what makes refreshable() true, as the last assertion checks.
        val strategy = StrategyBean().apply { parseFromJson("""{"placementId":"unit-x","rewardName":"gems","autoRefresh":1}""") }
        StrategyDao.addOrUpdateStrategy(strategy)
        strategy.rewardName = "stars"
        // Saving the same unit again must update its row, not add a second one.
        StrategyDao.addOrUpdateStrategy(strategy)

        val rows = StrategyDao.getAllStrategy().filter { it.unitId == "unit-x" }
        assertEquals(1, rows.size)
        assertEquals("stars", StrategyDao.getStrategyByUnitId("unit-x")!!.rewardName)
        assertEquals(true, rows[0].refreshable())
    }

    @Test
    fun aNewDatabaseVersionStartsWithEmptyTables() {
        TestSupport.startApp()
        val v1 = DatabaseBuilder.Builder(TestSupport.app).build(NotesV1::class.java)
        BaseDao(v1).insert(Note().apply { text = "kept until the version changes" })
        assertEquals("kept until the version changes", BaseDao(v1).select(Note::class.java, null, null, null, null).single().text)
        // Closing v1 lets v2 open the same file.
        v1.db.close()

        val v2 = DatabaseBuilder.Builder(TestSupport.app).build(NotesV2::class.java)
        // The note written at version 1 is gone.
        assertEquals(0, BaseDao(v2).select(Note::class.java, null, null, null, null).size)
    }
}
