/*
 * Builds JSON request bodies from the app id and device facts held in a hash map.
 */
package com.td.core.http

import android.os.Build
import com.td.common.utils.DeviceUtil
import com.td.core.TDSDK
import com.td.core.context.AppContextHolder
import org.json.JSONObject
import java.util.Locale

internal object ConfigRequestBuilder {
    /**
     * The appId argument replaces the TDSDK.appId that baseParams put under the same key.
     */
    fun build(appId: Int): String = build(baseParams().apply { put("appId", appId) })

    /**
     * The map is hashed, so key order in the JSON is not kept; numbers stay JSON numbers.
     */
    fun build(params: Map<String, Any>): String = JSONObject(params).toString()

    /**
     * The app and the plain device facts that every request carries.
     */
    fun baseParams(): MutableMap<String, Any> {
        // The application context must be set before any request is built.
        val context = AppContextHolder.appContextProvider
        return hashMapOf(
            "appId" to TDSDK.appId,
            "packageName" to context.packageName,
            "os" to "android",
            "osVersion" to Build.VERSION.RELEASE,
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "language" to Locale.getDefault().language,
            "screenWidth" to DeviceUtil.screenWidth(context),
            "screenHeight" to DeviceUtil.screenHeight(context)
        )
    }
}
