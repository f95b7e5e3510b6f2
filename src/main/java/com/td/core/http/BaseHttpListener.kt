/*
 * Sorts string responses into three outcomes. Only HTTP 200 counts as success, any other status
 * such as 204 goes to onCodeError, and transport failures go to onRequestFailed. Start and finish
 * events are ignored.
 */
package com.td.core.http

import com.td.common.nohttp.rest.OnResponseListener
import com.td.common.nohttp.rest.Response

internal abstract class BaseHttpListener : OnResponseListener<String> {

    override fun onStart(what: Int) = Unit

    override fun onSucceed(what: Int, response: Response<String>) {
        when {
            response.responseCode() == 200 -> onRequestSucceed(what, response)
            else -> onCodeError(what, response)
        }
    }

    override fun onFailed(what: Int, response: Response<String>?) = onRequestFailed(what, response)

    override fun onFinish(what: Int) = Unit

    abstract fun onRequestSucceed(what: Int, response: Response<String>?)

    abstract fun onRequestFailed(what: Int, response: Response<String>?)

    abstract fun onCodeError(what: Int, response: Response<String>?)
}
