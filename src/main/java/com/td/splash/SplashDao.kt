/*
 * Holds the one lazily built DAO for cached splash bids; the private constructor leaves instance
 * as the only way in.
 */
package com.td.splash

import com.td.core.cache.dao.AdTableDao
import com.td.core.cache.entity.TDSplashBean

internal class SplashDao private constructor() : AdTableDao<TDSplashBean>(TDSplashBean::class.java) {
    companion object {
        val instance by lazy { SplashDao() }
    }
}
