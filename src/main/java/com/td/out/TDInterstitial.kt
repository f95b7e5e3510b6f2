/*
 * Public entry point for interstitial ads: load runs an InterstitialLoader for the unit and config
 * and reports the result to the caller's TDInterstitialLoadListener. A loaded ad is offered
 * through show and isReady.
 */
package com.td.out

import com.td.core.TDError
import com.td.core.base.ad.Ad
import com.td.core.cache.entity.TDInterstitialBean
import com.td.interstitial.InterstitialAd
import com.td.interstitial.InterstitialLoader

interface TDInterstitial : Ad<TDInterstitialEventListener> {

    fun show()

    fun isReady(): Boolean

    companion object {
        @JvmStatic
        fun load(unitId: String, request: TDInterstitialConfig, loadListener: TDInterstitialLoadListener) {
            InterstitialLoader(unitId, request, object : InterstitialLoader.LoaderLoadListener {
                // Only the error is forwarded, and the msg argument is discarded.
                override fun onLoaderLoadFail(msg: String, error: TDError) {
                    loadListener.onError(error)
                }

                override fun onLoaderLoadSuccess(bean: TDInterstitialBean) {
                    // On success, the bean and the request are wrapped together in an
                    // InterstitialAd.
                    loadListener.onAdLoaded(InterstitialAd(bean, request))
                }
            }).load()
        }
    }
}
