/*
 * Base model of one ad response. parseFromJson copies the server's fields into properties, stamps
 * an absolute expiry from the unit's strategy, and passes the raw object to parseExtra for
 * subclass fields. isValid combines that expiry with checkExtraValid, and the tracker lists are
 * kept as JSON array text that is turned into lists only when read.
 */
package com.td.core.base.bean

import com.td.common.iso.annotation.JsonField
import com.td.common.iso.annotation.RequiredField
import com.td.core.setting.SettingManager
import org.json.JSONArray
import org.json.JSONObject

abstract class BaseAdBean {

    @JsonField(name = "id")
    @RequiredField
    private var adId = ""
    var id: String
        get() = adId
        set(value) {
            adId = value
        }

    @JsonField(name = "bid_id")
    var bidId = ""

    @JsonField(name = "unit_id")
    var unitId = ""

    @JsonField(name = "cache_time")
    var cacheEndTime = 0L

    @JsonField(name = "impression_trackers")
    private var impressionTrackers = ""

    fun getImpressionTrackers() = parseTrackers(impressionTrackers)

    @JsonField(name = "click_trackers")
    private var clickTrackers = ""

    fun getClickTrackers() = parseTrackers(clickTrackers)

    @JsonField(name = "fallback_url")
    var fallbackUrl = ""

    @JsonField(name = "click_url")
    var clickUrl = ""

    @JsonField(name = "bid_price")
    var bidPrice = ""

    @JsonField(name = "rs")
    var rs: String = ""

    /**
     * cacheEndTime is an absolute epoch time in milliseconds, so the bean counts as usable only
     * strictly before it; a bean that was never parsed keeps 0 and is always invalid.
     */
    fun isValid(): Boolean {
        return System.currentTimeMillis() < cacheEndTime && checkExtraValid()
    }

    protected open fun checkExtraValid(): Boolean {
        return true
    }

    fun parseFromJson(unitId: String, jsonStr: String) {
        try {
            val json = JSONObject(jsonStr)
            this.unitId = unitId
            adId = json.optString("id")
            bidId = json.optString("bidid")
            val nowTime = System.currentTimeMillis()
            SettingManager.getStrategy(unitId)?.let {
                // Expiry is now plus the strategy's adCacheTime; without a strategy for the unit
                // it defaults to one hour, 1*60*60*1000 = 3,600,000 ms.
                cacheEndTime = nowTime + it.adCacheTime
            } ?: run {
                cacheEndTime = nowTime + 1 * 60 * 60 * 1000
            }

            impressionTrackers = json.optJSONArray("imptrackers")?.toString() ?: ""
            clickTrackers = json.optJSONArray("clicktrackers")?.toString() ?: ""
            fallbackUrl = json.optString("fallback")
            clickUrl = json.optString("clickUrl")
            bidPrice = json.optString("price")
            rs = json.optString("rs")
            parseExtra(json)
        } catch (e: Exception) {
            // A parse error is only printed: fields assigned before the failing step keep their
            // new values and the rest keep their old ones.
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the stored text does not parse as a JSON array, and callers treat null as
     * nothing to report.
     */
    private fun parseTrackers(s: String): List<String>? {
        try {
            val array = JSONArray(s)
            val list = arrayListOf<String>()
            for (i in 0 until array.length()) {
                list.add(array.optString(i))
            }
            return list
        } catch (e: Exception) {
            return null
        }
    }

    protected abstract fun parseExtra(jsonObj: JSONObject)
}
