/*
 * Interstitial events: the base callbacks plus onAdClosed when its screen closes.
 */
package com.td.out

import com.td.core.base.ad.BaseAdEventListener

interface TDInterstitialEventListener : BaseAdEventListener {
    fun onAdClosed()
}
