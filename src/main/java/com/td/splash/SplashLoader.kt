/*
 * Loads splash bids through BaseAdLoader and supplies only the shared SplashDao and the JSON
 * parsing into a TDSplashBean for the unit.
 */
package com.td.splash

import com.td.core.base.load.BaseAdLoader
import com.td.core.cache.entity.TDSplashBean
import com.td.out.TDSplashConfig

internal class SplashLoader(unitId: String, config: TDSplashConfig, loaderListener: LoaderLoadListener) :
    BaseAdLoader<TDSplashBean, TDSplashConfig, SplashDao>(unitId, config, loaderListener) {

    override fun getDao(): SplashDao = SplashDao.instance

    override fun parseBean(json: String): TDSplashBean = TDSplashBean().also { it.parseFromJson(unitId, json) }

    interface LoaderLoadListener : BaseAdLoader.LoaderLoadListener<TDSplashBean>
}
