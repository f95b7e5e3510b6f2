/*
 * Loads reward video bids through BaseAdLoader but leaves VAST parsing and video caching to a
 * private InterstitialLoader. deliverBean wraps the reward bean's vast in a temporary interstitial
 * bean and lets that loader resolve it. It then copies the parsed vastBean back onto the reward
 * bean before reporting success, and failures pass straight to failCallback.
 */
package com.td.rewardvideo

import com.td.core.TDError
import com.td.core.base.load.BaseAdLoader
import com.td.core.cache.entity.TDInterstitialBean
import com.td.core.cache.entity.TDRewardVideoBean
import com.td.interstitial.InterstitialLoader
import com.td.out.TDInterstitialConfig
import com.td.out.TDRewardVideoConfig

internal class RewardVideoLoader(unitId: String, config: TDRewardVideoConfig, loaderListener: LoaderLoadListener) :
    BaseAdLoader<TDRewardVideoBean, TDRewardVideoConfig, RewardVideoDao>(unitId, config, loaderListener) {

    override fun getDao(): RewardVideoDao = RewardVideoDao.instance

    override fun parseBean(json: String): TDRewardVideoBean = TDRewardVideoBean().also { it.parseFromJson(unitId, json) }

    /**
     * The VAST is parsed and its video cached exactly as an interstitial's.
     */
    override fun deliverBean(bean: TDRewardVideoBean, successCallback: (TDRewardVideoBean) -> Unit, failCallback: (TDError, Boolean) -> Unit) {
        // Only vast is copied into the temporary bean; the rest of the reward bean stays
        // untouched.
        vastResolver.deliverBean(TDInterstitialBean(vast = bean.vast), {
            // Copies the parsed result back so RewardVideoAd.show() finds vastBean set.
            bean.vastBean = it.vastBean
            successCallback(bean)
        }, failCallback)
    }

    /**
     * Its listener ignores both outcomes; results come back through the callbacks given to
     * deliverBean.
     */
    private val vastResolver = InterstitialLoader(unitId, TDInterstitialConfig(), object : InterstitialLoader.LoaderLoadListener {
        override fun onLoaderLoadFail(msg: String, error: TDError) = Unit

        override fun onLoaderLoadSuccess(bean: TDInterstitialBean) = Unit
    })

    interface LoaderLoadListener : BaseAdLoader.LoaderLoadListener<TDRewardVideoBean>
}
