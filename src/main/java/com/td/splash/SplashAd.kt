package com.td.splash

import android.view.View
import com.td.common.view.BeautifulImageView
import com.td.core.base.ad.BaseAd
import com.td.core.cache.entity.TDSplashBean
import com.td.core.context.AppContextHolder
import com.td.out.TDSplash
import com.td.out.TDSplashConfig
import com.td.out.TDSplashEventListener

/**
 * Shows the bid's image; putting the view on screen is the impression.
 */
internal class SplashAd(bean: TDSplashBean, config: TDSplashConfig) :
    BaseAd<TDSplashBean, TDSplashConfig, TDSplashEventListener>(bean, config), TDSplash {

    // Set by onBind during construction, so it has no initializer of its own
    private lateinit var imageView: BeautifulImageView

    private val events by lazy { createListener() }

    override val adView: View
        get() = imageView

    override fun onBind(bean: TDSplashBean) {
        imageView = BeautifulImageView(AppContextHolder.appContextProvider).apply {
            setOnClickListener { events.onAdClicked() }
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) = events.onAdShow()

                override fun onViewDetachedFromWindow(view: View) = Unit
            })
            setImageUrl(bean.imageUrl)
        }
    }

    override fun createListener(): TDSplashEventListener = object : TDSplashEventListener {
        override fun onAdShow() {
            reportImpression()
            eventListener?.onAdShow()
        }

        override fun onAdClicked() {
            handleClick(imageView.context)
            eventListener?.onAdClicked()
        }
    }
}
