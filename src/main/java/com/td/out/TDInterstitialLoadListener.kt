/*
 * Receives the result of an interstitial load: the ad or its error.
 */
package com.td.out

import com.td.core.TDError

interface TDInterstitialLoadListener {
    fun onAdLoaded(ad: TDInterstitial)

    fun onError(error: TDError)
}
