/*
 * Turns a loaded interstitial bid into a single full screen show. show() marks the ad as used and
 * then picks the screen: with a parsed vastBean it puts a VastPlayback into
 * VastVideoActivity.playback, and that playback sends its video impression, click and close to
 * events. Without one, the ad puts itself into InterstitialHtmlActivity.showing. Each screen reads
 * its static slot when it is built, so the slot is filled before startActivity. events wraps the
 * app's eventListener and reports the impression just before onAdShow.
 */
package com.td.interstitial

import android.content.Context
import android.content.Intent
import com.td.core.base.ad.BaseAd
import com.td.core.cache.entity.TDInterstitialBean
import com.td.core.context.AppContextHolder
import com.td.playercommon.ui.VastPlayback
import com.td.playercommon.ui.VastVideoActivity
import com.td.out.TDInterstitial
import com.td.out.TDInterstitialConfig
import com.td.out.TDInterstitialEventListener

/**
 * A VAST interstitial plays on the video screen, any other shows its adm full screen.
 */
internal class InterstitialAd(bean: TDInterstitialBean, config: TDInterstitialConfig) :
    BaseAd<TDInterstitialBean, TDInterstitialConfig, TDInterstitialEventListener>(bean, config), TDInterstitial {

    /**
     * Set by the first show(), so isReady() is false from then on and a second show() returns at
     * once.
     */
    private var shown = false

    /**
     * Shared by the video playback and the html screen, and built on first use.
     */
    internal val events by lazy { createListener() }

    override fun onBind(bean: TDInterstitialBean) = Unit

    override fun isReady(): Boolean = !shown && bean.isValid()

    override fun show() {
        if (!isReady()) return
        shown = true
        // A non-null vastBean picks the video screen; a null one falls through the elvis to the
        // html screen.
        val screen = bean.vastBean?.let { vast ->
            VastVideoActivity.playback = object : VastPlayback(vast, bean, strategy?.feedbackUrl) {
                override fun onVideoImpressed() = events.onAdShow()

                override fun onAdClicked() = events.onAdClicked()

                override fun onAdClosed() = events.onAdClosed()
            }
            // The let block's result, so screen becomes the video activity class.
            InterstitialVideoActivity::class.java
        } ?: InterstitialHtmlActivity::class.java.also { InterstitialHtmlActivity.showing = this }
        val context = AppContextHolder.appContextProvider
        // FLAG_ACTIVITY_NEW_TASK lets the start go through from a context that is not an Activity.
        context.startActivity(Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * A tap on the adm page.
     */
    fun click(context: Context) {
        // Called from the html screen's click callback; video clicks reach events through
        // VastPlayback instead.
        handleClick(context)
        events.onAdClicked()
    }

    override fun createListener(): TDInterstitialEventListener = object : TDInterstitialEventListener {
        override fun onAdShow() {
            // Only the show path reports an impression, so each show sends one impression request.
            reportImpression()
            eventListener?.onAdShow()
        }

        override fun onAdClicked() {
            eventListener?.onAdClicked()
        }

        override fun onAdClosed() {
            eventListener?.onAdClosed()
        }
    }
}
