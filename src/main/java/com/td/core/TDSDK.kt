package com.td.core

import com.td.core.setting.SettingManager

object TDSDK {
    @Volatile
    private var initialized = false

    var appId = 0
        private set

    interface InitListener {
        fun onInitSuccess()

        fun onInitFail()
    }

    /**
     * Fetches the unit strategies, or takes them from the cache while it is valid; loaders may
     * request ads once this has succeeded.
     */
    @JvmStatic
    fun init(appId: Int, listener: InitListener) {
        this.appId = appId
        SettingManager.init(appId, object : SettingManager.SettingInitCallback {
            override fun onSettingInitSuccess() {
                initialized = true
                listener.onInitSuccess()
            }

            override fun onSettingInitFail() {
                listener.onInitFail()
            }
        })
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized
}
