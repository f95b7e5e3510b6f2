/*
 * Feeds the result of the configuration request into SettingManager and the caller's callback.
 * Every path first clears all pending tasks on the shared main handler, which removes the timeout
 * task posted by SettingManager.init, and then reports the outcome.
 */
package com.td.core.setting

import com.td.common.nohttp.rest.Response
import com.td.core.http.JsonHttpListener

import org.json.JSONException

internal class SettingInitListener(private val loaderCallback: SettingManager.SettingInitCallback) : JsonHttpListener() {

    override fun onRequestSucceed(what: Int, data: String) {
        try {
            SettingManager.saveConfig(data)
            SettingManager.mainHandler.removeCallbacksAndMessages(null)
            loaderCallback.onSettingInitSuccess()
        } catch (e: JSONException) {
            SettingManager.mainHandler.removeCallbacksAndMessages(null)
            loaderCallback.onSettingInitFail()
        }

    }

    override fun onRequestFailed(what: Int, response: Response<String>?) {
        SettingManager.mainHandler.removeCallbacksAndMessages(null)
        loaderCallback.onSettingInitFail()
    }

    override fun onCodeError(what: Int, response: Response<String>?) {
        SettingManager.mainHandler.removeCallbacksAndMessages(null)
        loaderCallback.onSettingInitFail()
    }
}
