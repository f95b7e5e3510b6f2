/*
 * Builds the splash view as an image loaded from the bid's imageUrl. A tap on the image goes to
 * events.onAdClicked, which calls ViewAd's onClicked, and onAdShow calls onShown.
 */
package com.td.splash

import android.view.View
import com.td.common.view.BeautifulImageView
import com.td.core.base.ad.ViewAd
import com.td.core.cache.entity.TDSplashBean
import com.td.core.context.AppContextHolder
import com.td.out.TDSplash
import com.td.out.TDSplashConfig
import com.td.out.TDSplashEventListener

/**
 * Shows the bid's image.
 */
internal class SplashAd(bean: TDSplashBean, config: TDSplashConfig) :
    ViewAd<TDSplashBean, TDSplashConfig, TDSplashEventListener>(bean, config), TDSplash {

    override val adView: View
        get() = view

    /**
     * The view uses the provider's context, not an Activity.
     */
    override fun createView(bean: TDSplashBean): View = BeautifulImageView(AppContextHolder.appContextProvider).apply {
        setOnClickListener { events.onAdClicked() }
        setImageUrl(bean.imageUrl)
    }

    override fun createListener(): TDSplashEventListener = object : TDSplashEventListener {
        override fun onAdShow() = onShown()

        override fun onAdClicked() = onClicked()
    }
}
