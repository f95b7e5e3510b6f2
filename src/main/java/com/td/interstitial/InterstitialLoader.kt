/*
 * Loads interstitial ads on top of BaseAdLoader. It supplies a screen-based ad size as extra
 * request parameters, parses the JSON reply into a TDInterstitialBean, uses InterstitialDao, and
 * decides when a bean can be delivered. A bean with VAST data is delivered only after the VAST
 * yields a non-empty media URL and the video is fully cached, downloading it if needed. A bean
 * without VAST passes straight through.
 */
package com.td.interstitial

import android.net.Uri
import com.td.common.glide.Glide
import com.td.common.glide.request.RequestOptions
import com.td.common.glide.transformation.a_2
import com.td.common.utils.DeviceUtil
import com.td.common.utils.LogUtil
import com.td.common.utils.SizeCalculator
import com.td.core.TDError
import com.td.core.base.load.BaseAdLoader
import com.td.core.cache.entity.TDInterstitialBean
import com.td.core.context.AppContextHolder
import com.td.core.vast.VastBean
import com.td.out.TDInterstitialConfig
import com.td.playercommon.video.TDVideoDownloadService
import com.td.playercommon.video.VideoDownloadFacade

internal class InterstitialLoader(unitId: String, request: TDInterstitialConfig, loaderListener: BaseAdLoader.LoaderLoadListener<TDInterstitialBean>) : BaseAdLoader<TDInterstitialBean, TDInterstitialConfig, InterstitialDao>(unitId, request, loaderListener) {

    /**
     * Cached result of the size pick; null until bestSize is first read.
     */
    private var adSize: SizeCalculator.Size? = null

    private val bestSize: SizeCalculator.Size
        get() {
            // Only the first read picks a size, from the screen's width and height and the five
            // candidate sizes below. Later reads reuse adSize, though each read still logs it.
            if (adSize == null) {
                adSize = SizeCalculator.findBestSize(
                    DeviceUtil.screenWidth(AppContextHolder.appContextProvider),
                    DeviceUtil.screenHeight(AppContextHolder.appContextProvider),
                    listOf(
                        SizeCalculator.Size(320, 480),
                        SizeCalculator.Size(300, 600),
                        SizeCalculator.Size(768, 1024),
                        SizeCalculator.Size(720, 1280),
                        SizeCalculator.Size(720, 1600)
                    )
                )
            }
            LogUtil.d("best size is $adSize")
            return adSize!!
        }

    /**
     * The exact and minimum keys get the same numbers. With a best size of 720 by 1280, both
     * imageWidth and imageWidthMin are 720, and both imageHigh and imageHighMin are 1280.
     */
    override fun getExtraParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        val size = bestSize
        map["imageWidth"] = size.width
        map["imageHigh"] = size.height
        map["imageWidthMin"] = size.width
        map["imageHighMin"] = size.height
        return map
    }

    override fun parseBean(json: String): TDInterstitialBean {
        val bean = TDInterstitialBean()
        bean.parseFromJson(unitId, json)
        return bean
    }

    override fun getDao(): InterstitialDao =
        InterstitialDao.instance

    /**
     * Content problems report AD_NO_CONTENT with false, while a failed video download reports
     * NETWORK_ERROR with true.
     */
    override fun deliverBean(bean: TDInterstitialBean, successCallback: (TDInterstitialBean) -> Unit, failCallback: (TDError, Boolean) -> Unit) {
        if (bean.vast.isNotEmpty()) {
            try {
                VastBean.parseFromXml(bean.vast) { vastBean ->
                    vastBean?.mediaFile?.also {
                        if (it.mediaUrl.isEmpty()) {
                            failCallback(TDError.AD_NO_CONTENT, false)
                        } else {
                            bean.vastBean = vastBean
                            val uri = Uri.parse(it.mediaUrl)
                            // Warm the image cache with the video's first frame
                            Glide.with(AppContextHolder.appContextProvider).b(RequestOptions().frame(0L)).load(it.mediaUrl).apply(RequestOptions.bitmapTransform(a_2(AppContextHolder.appContextProvider))).X()
                            // A video already fully cached succeeds at once. Otherwise success
                            // waits until the download service reports the file downloaded.
                            if (VideoDownloadFacade.isFullyCached(AppContextHolder.appContextProvider, uri)) {
                                successCallback(bean)
                            } else {
                                TDVideoDownloadService.Launcher.download(AppContextHolder.appContextProvider, uri, object : TDVideoDownloadService.DownloadListener {
                                    override fun onDownloadFailed(message: String?) {
                                        failCallback(TDError.NETWORK_ERROR, true)
                                    }

                                    override fun onDownloadSuccess() {
                                        successCallback(bean)
                                    }
                                })
                            }
                        }
                    } ?: failCallback(TDError.AD_NO_CONTENT, false)
                }
            } catch (e: Exception) {
                // An exception thrown out of parseFromXml is reported as missing content rather
                // than propagated.
                failCallback(TDError.AD_NO_CONTENT, false)
            }
        } else {
            successCallback(bean)
        }
    }

    internal interface LoaderLoadListener : BaseAdLoader.LoaderLoadListener<TDInterstitialBean>

}
