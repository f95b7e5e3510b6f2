/*
 * Splash ad record holding an image URL and its dimensions, parsed from camelCase keys into
 * annotated columns.
 */
package com.td.core.cache.entity

import com.td.common.iso.annotation.JsonField
import com.td.common.iso.annotation.Table
import com.td.core.base.bean.BaseAdBean
import org.json.JSONObject

@Table(tableName = "td_splash")
data class TDSplashBean(
    @JsonField(name = "image_url")
    var imageUrl: String = "",
    @JsonField(name = "image_width")
    var imageWidth: Double = 0.0,
    @JsonField(name = "image_height")
    var imageHeight: Double = 0.0
) : BaseAdBean() {

    override fun parseExtra(jsonObj: JSONObject) {
        imageUrl = jsonObj.optString("imageUrl")
        // optDouble returns NaN when the key is missing or not numeric.
        imageWidth = jsonObj.optDouble("imageWidth")
        imageHeight = jsonObj.optDouble("imageHeight")
    }

    override fun checkExtraValid(): Boolean {
        // Dimensions are not checked, so NaN width or height still passes.
        return imageUrl.isNotEmpty()
    }
}
