/*
 * Public entry point for splash ads: load runs a SplashLoader for the unit and config and forwards
 * its result to the caller's TDSplashLoadListener. A loaded splash exposes its view through
 * adView.
 */
package com.td.out

import android.view.View
import com.td.core.TDError
import com.td.core.base.ad.Ad
import com.td.core.cache.entity.TDSplashBean
import com.td.splash.SplashAd
import com.td.splash.SplashLoader

interface TDSplash : Ad<TDSplashEventListener> {

    val adView: View

    companion object {
        @JvmStatic
        fun load(unitId: String, request: TDSplashConfig, loadListener: TDSplashLoadListener) {
            SplashLoader(unitId, request, object : SplashLoader.LoaderLoadListener {
                // Only the error is passed on, and the msg argument is dropped.
                override fun onLoaderLoadFail(msg: String, error: TDError) {
                    loadListener.onError(error)
                }

                override fun onLoaderLoadSuccess(bean: TDSplashBean) {
                    // Success wraps the bean with the request in a SplashAd.
                    loadListener.onAdLoaded(SplashAd(bean, request))
                }
            }).load()
        }
    }
}
