/*
 * Public entry point for rewarded video ads: load runs a RewardVideoLoader for the unit and config
 * and reports the result to the caller's TDRewardVideoLoadListener. A loaded ad is offered through
 * show and isReady.
 */
package com.td.out

import com.td.core.TDError
import com.td.core.base.ad.Ad
import com.td.core.cache.entity.TDRewardVideoBean
import com.td.rewardvideo.RewardVideoAd
import com.td.rewardvideo.RewardVideoLoader

interface TDRewardVideo : Ad<TDRewardVideoEventListener> {

    fun show()

    fun isReady(): Boolean

    companion object {

        @JvmStatic
        fun load(unitId: String, request: TDRewardVideoConfig, loadListener: TDRewardVideoLoadListener) {
            RewardVideoLoader(unitId, request, object : RewardVideoLoader.LoaderLoadListener {
                // The msg argument is discarded, so the listener sees only the error.
                override fun onLoaderLoadFail(msg: String, error: TDError) {
                    loadListener.onError(error)
                }

                override fun onLoaderLoadSuccess(bean: TDRewardVideoBean) {
                    // On success, the bean and the request are wrapped together in a
                    // RewardVideoAd.
                    loadListener.onAdLoaded(RewardVideoAd(bean, request))
                }
            }).load()
        }
    }
}
