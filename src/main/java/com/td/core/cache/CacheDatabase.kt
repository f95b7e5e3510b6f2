/*
 * Declares the SDK's cache database over the strategy, banner, splash, reward video and
 * interstitial beans, and exposes one shared instance for the DAOs.
 */
package com.td.core.cache

import com.td.common.iso.DatabaseBuilder
import com.td.common.iso.DatabaseHelper
import com.td.common.iso.annotation.Database
import com.td.core.cache.entity.StrategyBean
import com.td.core.cache.entity.TDBannerBean
import com.td.core.cache.entity.TDInterstitialBean
import com.td.core.cache.entity.TDRewardVideoBean
import com.td.core.cache.entity.TDSplashBean
import com.td.core.context.AppContextHolder

@Database(
    entities = [
        StrategyBean::class,
        TDBannerBean::class,
        TDSplashBean::class,
        TDRewardVideoBean::class,
        TDInterstitialBean::class
    ], name = "tdsdk.db", version = 2
)
class CacheDatabase : DatabaseHelper() {
    companion object {
        /**
         * Built once when the companion object is first loaded, from AppContextHolder's context
         * provider, so that provider must be ready before instance is first read.
         */
        private val database: CacheDatabase =
                DatabaseBuilder.Builder(AppContextHolder.appContextProvider).build(CacheDatabase::class.java)

        val instance: CacheDatabase
            get() {
                return database
            }
    }
}
