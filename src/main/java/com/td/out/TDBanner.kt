/*
 * Public entry point for banner ads: load builds a BannerLoader for the unit and config, starts
 * it, and turns the loader's result into calls on the caller's TDBannerLoadListener. A loaded
 * banner exposes its view through adView and is released with destroy.
 */
package com.td.out

import android.view.View
import com.td.banner.BannerAd
import com.td.banner.BannerLoader
import com.td.common.utils.LogUtil
import com.td.core.TDError
import com.td.core.base.ad.Ad
import com.td.core.cache.entity.TDBannerBean

interface TDBanner : Ad<TDBannerEventListener> {

    val adView: View

    fun destroy()

    companion object {
        @JvmStatic
        fun load(unitId: String, request: TDBannerConfig, loadListener: TDBannerLoadListener) {
            BannerLoader(unitId, request, object : BannerLoader.LoaderLoadListener {
                // The msg argument is dropped, so only the error reaches the caller.
                override fun onLoaderLoadFail(msg: String, error: TDError) {
                    loadListener.onError(error)
                }

                override fun onLoaderLoadSuccess(bean: TDBannerBean) {
                    LogUtil.d("on loader load success")
                    // The request is kept with the bean in the BannerAd.
                    loadListener.onAdLoaded(BannerAd(bean, request))
                }
            }).load()
        }
    }
}
