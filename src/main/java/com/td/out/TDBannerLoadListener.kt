/*
 * Receives the result of a banner load: the ad or its error.
 */
package com.td.out

import com.td.core.TDError

interface TDBannerLoadListener {
    fun onAdLoaded(ad: TDBanner)

    fun onError(error: TDError)
}
