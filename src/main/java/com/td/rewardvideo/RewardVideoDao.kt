/*
 * Gives reward video beans their table DAO through instance, built lazily on first access; the
 * constructor is private.
 */
package com.td.rewardvideo

import com.td.core.cache.dao.AdTableDao
import com.td.core.cache.entity.TDRewardVideoBean

internal class RewardVideoDao private constructor() : AdTableDao<TDRewardVideoBean>(TDRewardVideoBean::class.java) {
    companion object {
        val instance by lazy { RewardVideoDao() }
    }
}
