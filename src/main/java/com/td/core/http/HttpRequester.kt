package com.td.core.http

import com.td.common.nohttp.rest.OnResponseListener
import com.td.common.nohttp.rest.RequestQueue
import com.td.common.nohttp.rest.StringRequest

internal object HttpRequester {
    private val queue = RequestQueue()

    /**
     * Posts the body as JSON, or makes a GET when there is none. cancel() on the returned request
     * stops its callbacks.
     */
    fun request(url: String, body: String?, listener: OnResponseListener<String>): StringRequest {
        val request = StringRequest(url)
        body?.let { request.setDefineRequestBodyForJson(it) }
        queue.add(0, request, listener)
        return request
    }
}
