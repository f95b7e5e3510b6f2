package com.td.banner

import com.td.core.base.load.BaseAdLoader
import com.td.core.base.load.HandlerAdLoader
import com.td.core.cache.entity.TDBannerBean
import com.td.core.context.AppContextHolder
import com.td.core.setting.SettingManager
import com.td.out.TDBannerConfig

/**
 * A refreshable unit loads again every refreshPacing seconds once its first banner is delivered;
 * a refresh is skipped while the app is in the background.
 */
internal class BannerLoader(unitId: String, config: TDBannerConfig, loaderListener: LoaderLoadListener) :
    HandlerAdLoader<TDBannerBean, TDBannerConfig, BannerDao>(
        (SettingManager.getStrategy(unitId)?.refreshPacing ?: 0) * 1000L, unitId, config, loaderListener,
        { !AppContextHolder.isInForeground() }
    ) {

    override fun getDao(): BannerDao = BannerDao.instance

    override fun parseBean(json: String): TDBannerBean = TDBannerBean().also { it.parseFromJson(unitId, json) }

    override fun getExtraParams(): Map<String, Any> {
        // W_320_H_50 asks for 320 by 50
        val (_, width, _, height) = config.bannerSize.name.split('_')
        return mapOf("imageWidth" to width.toInt(), "imageHigh" to height.toInt())
    }

    override fun onLoadSuccess(bean: TDBannerBean) {
        super.onLoadSuccess(bean)
        if (SettingManager.getStrategy(unitId)?.refreshable() == true) resume()
    }

    interface LoaderLoadListener : BaseAdLoader.LoaderLoadListener<TDBannerBean>
}
