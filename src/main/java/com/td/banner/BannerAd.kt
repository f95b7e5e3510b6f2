/*
 * Turns a banner bid into a view ad. A tappable WebView renders the bid's adm HTML. Taps and
 * ViewAd's attach callback go to the internal listener, which reports the impression or click and
 * then calls the app's listener.
 */
package com.td.banner

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.td.common.view.ClickableWebView
import com.td.core.base.ad.ViewAd
import com.td.core.cache.entity.TDBannerBean
import com.td.core.context.AppContextHolder
import com.td.out.TDBanner
import com.td.out.TDBannerConfig
import com.td.out.TDBannerEventListener

/**
 * Shows the bid's adm.
 */
internal class BannerAd(bean: TDBannerBean, config: TDBannerConfig) :
    ViewAd<TDBannerBean, TDBannerConfig, TDBannerEventListener>(bean, config), TDBanner {

    override val adView: View
        get() = view

    override fun createView(bean: TDBannerBean): View = ClickableWebView(AppContextHolder.appContextProvider).apply {
        setClickCallback { events.onAdClicked() }
        // With no base URL, the HTML is rendered inline and any relative links in adm have nothing
        // to resolve against.
        loadDataWithBaseURL(null, bean.adm, "text/html", "utf-8", null)
    }

    /**
     * Internal listener: attaching the view leads to onShown, and a tap to onClicked.
     */
    override fun createListener(): TDBannerEventListener = object : TDBannerEventListener {
        override fun onAdShow() = onShown()

        override fun onAdClicked() = onClicked()
    }

    /**
     * Detaches the view before destroying it. The cast holds because createView always makes a
     * WebView.
     */
    override fun destroy() {
        (view.parent as? ViewGroup)?.removeView(view)
        (view as WebView).destroy()
    }
}
