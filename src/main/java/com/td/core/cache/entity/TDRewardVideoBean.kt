/*
 * Rewarded-video record keeping the raw VAST string under "vast", read from the "videoVast" key.
 */
package com.td.core.cache.entity

import com.td.common.iso.annotation.JsonField
import com.td.common.iso.annotation.Table
import com.td.core.base.bean.BaseAdBean
import com.td.core.vast.VastBean
import org.json.JSONObject

@Table(tableName = "td_rewardvideo")
data class TDRewardVideoBean(
    @JsonField(name = "vast")
    var vast: String = "",
) : BaseAdBean() {

    /**
     * Not annotated and never assigned here.
     */
    var vastBean: VastBean? = null

    override fun parseExtra(jsonObj: JSONObject) {
        vast = jsonObj.optString("videoVast")
    }

    override fun checkExtraValid(): Boolean {
        return vast.isNotEmpty()
    }
}
