/*
 * Turns string responses into outcomes by unwrapping a JSON envelope. An HTTP 200 body whose code
 * is 0 passes its data field on as a string. A non-200 status, a nonzero code or unparseable JSON
 * all go to onCodeError, and transport failures go to onRequestFailed.
 */
package com.td.core.http

import com.td.common.nohttp.rest.OnResponseListener
import com.td.common.nohttp.rest.Response

import org.json.JSONException
import org.json.JSONObject

internal abstract class JsonHttpListener : OnResponseListener<String> {

    override fun onStart(what: Int) = Unit

    override fun onSucceed(what: Int, response: Response<String>) {
        val responseCode = response.responseCode()
        val body = response.get()
        if (responseCode == 200) {
            // Bid responses are passed through raw, without the code/data envelope
            if (response.request().url().endsWith("/sdk/bid")) {
                onRequestSucceed(what, response.get())
                return
            }
            try {
                val jsonObject = JSONObject(body)
                // optInt returns 0 when code is absent, so a body with no code field counts as
                // success. optString likewise returns an empty string when data is missing.
                val code = jsonObject.optInt("code")
                val data = jsonObject.optString("data")
                if (code == 0) {
                    onRequestSucceed(what, data)
                } else {
                    onCodeError(what, response)
                }
            } catch (e: JSONException) {
                onCodeError(what, response)
                e.printStackTrace()
            }

        } else {
            onCodeError(what, response)
        }
    }

    override fun onFailed(what: Int, response: Response<String>?) = onRequestFailed(what, response)

    override fun onFinish(what: Int) = Unit

    abstract fun onRequestSucceed(what: Int, data: String)

    abstract fun onRequestFailed(what: Int, response: Response<String>?)

    abstract fun onCodeError(what: Int, response: Response<String>?)
}
