/*
 * One lazily created DAO over the banner bean table; the private constructor makes instance the
 * only way to get it.
 */
package com.td.banner

import com.td.core.cache.dao.AdTableDao
import com.td.core.cache.entity.TDBannerBean

internal class BannerDao private constructor() : AdTableDao<TDBannerBean>(TDBannerBean::class.java) {
    companion object {
        val instance by lazy { BannerDao() }
    }
}
