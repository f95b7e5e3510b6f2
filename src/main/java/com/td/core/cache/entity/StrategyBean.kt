/*
 * Holds one placement's ad strategy: the report and bid URLs, auto-refresh settings, ad cache
 * lifetime and reward details. Each field carries a @JsonField name under the td_strategy table,
 * while parseFromJson fills the same fields from server JSON whose keys are camelCase names that
 * differ from those annotations. Callers read refreshable() and isServerCallback rather than the
 * private integer flags behind them.
 */
package com.td.core.cache.entity

import com.td.common.iso.annotation.JsonField
import com.td.common.iso.annotation.RequiredField
import com.td.common.iso.annotation.Table
import org.json.JSONObject

/**
 *describe :广告位策略
 **/
@Table(tableName = "td_strategy")
class StrategyBean {
    @JsonField(name = "bid_url")
    var bidUrl = ""

    @JsonField(name = "track_url")
    var trackUrl = ""

    @JsonField(name = "crash_url")
    var crashUrl = ""

    @JsonField(name = "feedback_url")
    var feedbackUrl = ""

    @JsonField(name = "callback_url")
    var callbackUrl = ""

    /**
     * Integer flag: refreshable() is true only when it equals 1.
     */
    @JsonField(name = "refresh_control")
    private var refreshControl = 0

    /**
     * Default 5 holds only until parseFromJson runs, because optInt yields 0 when "refreshPacing"
     * is absent.
     */
    @JsonField(name = "refresh_pacing")
    var refreshPacing = 5

    @RequiredField
    @JsonField(name = "unit_id")
    var unitId = ""

    /**
     * Milliseconds: 3600 * 1000 = 3,600,000, one hour. parseFromJson's default of 60 minutes gives
     * the same value.
     */
    @JsonField(name = "ad_cache_time")
    var adCacheTime = 3600 * 1000

    @JsonField(name = "reward_name")
    var rewardName = ""

    @JsonField(name = "reward_number")
    var rewardNumber = ""

    /**
     * Integer flag: 1 means server callback, and anything else means not.
     */
    @JsonField(name = "server_callback")
    private var serverCallback = 0
    val isServerCallback: Boolean
        get() = serverCallback == 1

    /**
     * A parse failure is caught and printed. Fields assigned before the failing step keep their
     * new values, and the rest keep their old ones.
     */
    fun parseFromJson(jsonStr: String) {
        try {
            val json = JSONObject(jsonStr)
            // Each URL falls back to a built-in endpoint when its key is missing.
            bidUrl = json.optString("bidUrl", "https://sdk-engine.adserver.example/sdk/bid?token=YOUR_BID_TOKEN")
            crashUrl = json.optString("crashReportUrl", "https://crash-server.adserver.example/sdk/crash/report")
            feedbackUrl = json.optString("feedBackReportUrl", "https://event-server.adserver.example/sdk/feedBack/report")
            trackUrl = json.optString("eventReportUrl", "https://event-server.adserver.example/sdk/event/report")
            callbackUrl = json.optString("rewardCallbackUrl", "https://crash-server.adserver.example/sdk/reward/callback")
            refreshControl = json.optInt("autoRefresh")
            refreshPacing = json.optInt("refreshPacing")
            // minutes to milliseconds
            adCacheTime = json.optInt("adCacheTime", 60) * 60 * 1000
            unitId = json.optString("placementId")
            rewardName = json.optString("rewardName")
            rewardNumber = json.optString("rewardNumber")
            // The JSON boolean is folded into the 1/0 flag that isServerCallback reads.
            serverCallback = if (json.optBoolean("isServerCallback")) 1 else 0
            // A missing placementId arrives as an empty string, so a successful parse always
            // leaves the required unitId non-empty.
            if (unitId.isEmpty())
                unitId = "init"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshable(): Boolean {
        return refreshControl == 1
    }
}
