/*
 * Receives the result of a reward video load: the ad or its error.
 */
package com.td.out

import com.td.core.TDError

interface TDRewardVideoLoadListener {
    fun onAdLoaded(ad: TDRewardVideo)

    fun onError(error: TDError)
}
