package com.td.banner

import android.view.View
import android.view.ViewGroup
import com.td.common.view.ClickableWebView
import com.td.core.base.ad.BaseAd
import com.td.core.cache.entity.TDBannerBean
import com.td.core.context.AppContextHolder
import com.td.out.TDBanner
import com.td.out.TDBannerConfig
import com.td.out.TDBannerEventListener

/**
 * Shows the bid's adm; putting the view on screen is the impression.
 */
internal class BannerAd(bean: TDBannerBean, config: TDBannerConfig) :
    BaseAd<TDBannerBean, TDBannerConfig, TDBannerEventListener>(bean, config), TDBanner {

    // Set by onBind during construction, so it has no initializer of its own
    private lateinit var webView: ClickableWebView

    private val events by lazy { createListener() }

    override val adView: View
        get() = webView

    override fun onBind(bean: TDBannerBean) {
        webView = ClickableWebView(AppContextHolder.appContextProvider).apply {
            setClickCallback { events.onAdClicked() }
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) = events.onAdShow()

                override fun onViewDetachedFromWindow(view: View) = Unit
            })
            loadDataWithBaseURL(null, bean.adm, "text/html", "utf-8", null)
        }
    }

    override fun createListener(): TDBannerEventListener = object : TDBannerEventListener {
        override fun onAdShow() {
            reportImpression()
            eventListener?.onAdShow()
        }

        override fun onAdClicked() {
            handleClick(webView.context)
            eventListener?.onAdClicked()
        }
    }

    override fun destroy() {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
