/*
 * Banner ad record for table td_banner, adding HTML markup "adm" to BaseAdBean.
 */
package com.td.core.cache.entity

import com.td.common.iso.annotation.JsonField
import com.td.common.iso.annotation.Table
import com.td.core.base.bean.BaseAdBean
import org.json.JSONObject

@Table(tableName = "td_banner")
data class TDBannerBean(
    @JsonField(name = "adm")
    var adm: String = "",
) : BaseAdBean() {

    override fun parseExtra(jsonObj: JSONObject) {
        adm = jsonObj.optString("adm")
    }

    /**
     * Valid only with non-empty markup.
     */
    override fun checkExtraValid(): Boolean {
        return adm.isNotEmpty()
    }
}
