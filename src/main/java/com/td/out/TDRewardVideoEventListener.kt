package com.td.out

import com.td.core.base.ad.BaseAdEventListener

interface TDRewardVideoEventListener : BaseAdEventListener {
    fun onAdClosed()

    /**
     * The video has played to its end.
     */
    fun onReward(item: TDRewardItem)
}
