/*
 * Holds the one lazily built DAO for cached interstitial bids; the private constructor leaves
 * instance as the only way in.
 */
package com.td.interstitial

import com.td.core.cache.dao.AdTableDao
import com.td.core.cache.entity.TDInterstitialBean

internal class InterstitialDao private constructor() : AdTableDao<TDInterstitialBean>(TDInterstitialBean::class.java) {
    companion object {
        val instance by lazy { InterstitialDao() }
    }
}
