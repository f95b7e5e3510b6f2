/*
 * Shows a loaded reward video once on the shared VAST video screen and grants the reward when the
 * video plays to its end. show() installs a VastPlayback whose show, click and close go to events
 * and whose onVideoEnd calls reward(). reward() builds the item from the strategy; when the
 * strategy asks for it, the item is also posted to the callback URL. events wraps the app's
 * listener and reports the impression just before onAdShow.
 */
package com.td.rewardvideo

import android.content.Intent
import com.td.core.base.ad.BaseAd
import com.td.core.cache.entity.TDRewardVideoBean
import com.td.core.context.AppContextHolder
import com.td.core.track.TrackReporter
import com.td.out.TDRewardItem
import com.td.out.TDRewardVideo
import com.td.out.TDRewardVideoConfig
import com.td.out.TDRewardVideoEventListener
import com.td.playercommon.ui.VastPlayback
import com.td.playercommon.ui.VastVideoActivity

internal class RewardVideoAd(bean: TDRewardVideoBean, config: TDRewardVideoConfig) :
    BaseAd<TDRewardVideoBean, TDRewardVideoConfig, TDRewardVideoEventListener>(bean, config), TDRewardVideo {

    /**
     * Set on the first show, so isReady() turns false and the ad cannot be shown twice.
     */
    private var shown = false

    /**
     * Built on first use and shared by every playback callback.
     */
    private val events by lazy { createListener() }

    override fun onBind(bean: TDRewardVideoBean) = Unit

    override fun isReady(): Boolean = !shown && bean.isValid()

    override fun show() {
        if (!isReady()) return
        shown = true
        // A null vastBean throws here; the loader fills it before delivering the bean.
        VastVideoActivity.playback = object : VastPlayback(bean.vastBean!!, bean, strategy?.feedbackUrl) {
            override fun onVideoImpressed() = events.onAdShow()

            override fun onAdClicked() = events.onAdClicked()

            override fun onAdClosed() = events.onAdClosed()

            // The reward depends on this end callback alone; a close before the end never reaches
            // it.
            override fun onVideoEnd() = reward()
        }
        val context = AppContextHolder.appContextProvider
        context.startActivity(Intent(context, RewardVideoActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The unit's reward goes to the app, and to the reward callback URL when the strategy asks for it.
     */
    private fun reward() {
        // Without a strategy no reward is given, not even to the app.
        val strategy = strategy ?: return
        val item = TDRewardItem(strategy.rewardName, strategy.rewardNumber)
        // The server post goes out before the app's onReward is called.
        if (strategy.isServerCallback) {
            TrackReporter.post(strategy.callbackUrl, mapOf(
                "unitId" to bean.unitId, "id" to bean.id, "rewardName" to item.itemName, "rewardNumber" to item.itemNumber
            ))
        }
        // The item holds the strategy's rewardName and rewardNumber, for example coins and 50.
        events.onReward(item)
    }

    override fun createListener(): TDRewardVideoEventListener = object : TDRewardVideoEventListener {
        override fun onAdShow() {
            reportImpression()
            eventListener?.onAdShow()
        }

        override fun onAdClicked() {
            eventListener?.onAdClicked()
        }

        override fun onAdClosed() {
            eventListener?.onAdClosed()
        }

        override fun onReward(item: TDRewardItem) {
            eventListener?.onReward(item)
        }
    }
}
