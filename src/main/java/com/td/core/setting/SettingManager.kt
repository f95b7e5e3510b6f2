/*
 * Loads strategies from a local store or from a remote configuration request and keeps them in a
 * memory map keyed by unit id. init checks a stored expiry time: while it is in the future,
 * strategies come from StrategyDao; otherwise a request is sent with an 8-second timeout, and
 * SettingInitListener passes the returned data to saveConfig. saveConfig writes the top-level
 * strategy and each placementList entry to both the store and the map, then sets a new expiry.
 * getStrategy reads only the map.
 */
package com.td.core.setting

import android.os.Handler
import android.os.Looper

import com.td.common.utils.LogUtil
import com.td.common.utils.SpHelper
import com.td.core.cache.dao.StrategyDao
import com.td.core.cache.entity.StrategyBean
import com.td.core.context.AppContextHolder
import com.td.core.http.ConfigRequestBuilder
import com.td.core.http.HttpRequester

import org.json.JSONException
import org.json.JSONObject

internal object SettingManager {

    private const val REQUEST_TIMEOUT_MS: Long = 8000

    /**
     * A later bean with the same unitId replaces the earlier one.
     */
    private val strategyCache = HashMap<String, StrategyBean>()

    val mainHandler = Handler(Looper.getMainLooper())

    private val isStrategyCacheValid: Boolean
        get() {
            val endTimestamp = SpHelper.getLong(AppContextHolder.appContextProvider, "td_sp", "strategy_cache_end_time", 0L)
            // A stored 0 means no expiry was ever written, and it always fails this check, as does
            // any time already past.
            val isCacheValid = System.currentTimeMillis() < endTimestamp
            when {
                0L == endTimestamp -> LogUtil.d("SDK策略未缓存，需要重新请求初始化接口")
                else -> {
                    LogUtil.d("已有SDK策略缓存，缓存有效时间戳为$endTimestamp")
                    if (isCacheValid)
                        LogUtil.d("SDK策略缓存未过期，使用缓存完成初始化")
                    else
                        LogUtil.d("SDK策略缓存已过期，需要重新请求初始化接口获取新的策略")
                }
            }
            return isCacheValid
        }

    fun init(appId: Int, loaderCallback: SettingInitCallback) {
        if (!isStrategyCacheValid) {
            val cancel = HttpRequester.request("https://config-server.example/sdk/config/init", ConfigRequestBuilder.build(appId), SettingInitListener(loaderCallback))
            // Give up on the request if no answer arrives in time
            mainHandler.postDelayed({
                // The listener clears this task on any outcome. If the timeout fires first, the
                // request is cancelled and failure is reported.
                cancel.cancel()
                loaderCallback.onSettingInitFail()
            }, REQUEST_TIMEOUT_MS)
        } else {
            val strategies = StrategyDao.getAllStrategy()
            for (bean in strategies) {
                strategyCache[bean.unitId] = bean
            }
            loaderCallback.onSettingInitSuccess()
        }
    }

    @Throws(JSONException::class)
    internal fun saveConfig(response: String) {
        val jsonObject = JSONObject(response)
        val strategy = StrategyBean()
        strategy.parseFromJson(response)
        StrategyDao.addOrUpdateStrategy(strategy)
        strategyCache[strategy.unitId] = strategy

        val placementList = jsonObject.optJSONArray("placementList")
        if (placementList != null) {
            for (i in 0 until placementList.length()) {
                val unit = placementList.get(i).toString()
                val placement = StrategyBean()
                placement.parseFromJson(unit)
                StrategyDao.addOrUpdateStrategy(placement)
                strategyCache[placement.unitId] = placement
            }
        }

        // Duration is given in minutes
        val configEffectiveDuration = jsonObject.optInt("configEffectiveDuration")
        // Example: configEffectiveDuration 30 gives 30 × 60 × 1000 = 1,800,000 ms, so the cache
        // expires in half an hour. A missing field gives 0, which leaves the cache already
        // expired.
        SpHelper.putLong(AppContextHolder.appContextProvider, "td_sp", "strategy_cache_end_time",
            System.currentTimeMillis() + configEffectiveDuration * 60 * 1000L)
    }

    fun getStrategy(unitId: String): StrategyBean? = strategyCache[unitId]

    val initStrategy: StrategyBean?
        get() = getStrategy("init")

    interface SettingInitCallback {
        fun onSettingInitSuccess()

        fun onSettingInitFail()
    }
}
