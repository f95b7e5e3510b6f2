/*
 * Events become JSON posts to the trackUrl of SettingManager.initStrategy, read at each report.
 * The overloads build an id map, and the private report adds the event name. reportUrls sends
 * bodiless requests to the given URLs.
 */
package com.td.core.track

import com.td.common.nohttp.rest.Response
import com.td.core.base.bean.BaseAdBean
import com.td.core.http.BaseHttpListener
import com.td.core.http.HttpRequester
import com.td.core.setting.SettingManager
import org.json.JSONObject

/**
 * Fire and forget: nothing waits on a report or reads its reply.
 */
internal object TrackReporter {
    /**
     * One listener shared by every report; success, failure and error codes are all dropped.
     */
    private val ignoreReply = object : BaseHttpListener() {
        override fun onRequestSucceed(what: Int, response: Response<String>?) = Unit

        override fun onRequestFailed(what: Int, response: Response<String>?) = Unit

        override fun onCodeError(what: Int, response: Response<String>?) = Unit
    }

    fun report(event: String, unitId: String) = report(event, mapOf("unitId" to unitId))

    fun report(event: String, unitId: String, requestId: String) =
        report(event, mapOf("unitId" to unitId, "requestId" to requestId))

    /**
     * Posts the bean's unitId, id and bidId, plus the event.
     */
    fun report(event: String, bean: BaseAdBean) =
        report(event, mapOf("unitId" to bean.unitId, "id" to bean.id, "bidId" to bean.bidId))

    private fun report(event: String, ids: Map<String, String>) {
        // The event pair is added last, so it would replace an "event" key in ids.
        post(SettingManager.initStrategy?.trackUrl, ids + ("event" to event))
    }

    fun reportUrls(urls: List<String>) {
        // Empty URLs are skipped. With no body, each request is a GET.
        urls.filter { it.isNotEmpty() }.forEach { HttpRequester.request(it, null, ignoreReply) }
    }

    /**
     * Posts the params as JSON; nothing is sent before a strategy gives the URL.
     */
    fun post(url: String?, params: Map<String, Any>) {
        // A report made before the URL is known is dropped, not kept for later.
        if (url.isNullOrEmpty()) return
        HttpRequester.request(url, JSONObject(params).toString(), ignoreReply)
    }
}
