/*
 * Interstitial ad record that can carry VAST video, markup, or both.
 */
package com.td.core.cache.entity

import com.td.common.iso.annotation.JsonField
import com.td.common.iso.annotation.Table
import com.td.core.base.bean.BaseAdBean
import com.td.core.vast.VastBean
import org.json.JSONObject

@Table(tableName = "td_interstitial")
data class TDInterstitialBean(
    @JsonField(name = "vast")
    var vast: String = "",
    @JsonField(name = "adm")
    var adm: String = ""
) : BaseAdBean() {

    /**
     * Not annotated and never assigned here.
     */
    var vastBean: VastBean? = null

    override fun parseExtra(jsonObj: JSONObject) {
        vast = jsonObj.optString("videoVast")
        adm = jsonObj.optString("adm")
    }

    override fun checkExtraValid(): Boolean {
        // Either content kind alone makes it valid.
        return vast.isNotEmpty() || adm.isNotEmpty()
    }
}
