/*
 * Runs one ad load per placement. load checks the SDK and the placement, marks the load in
 * progress under a lock, then either serves a still-valid cached bean or posts a bid request and
 * caches the parsed reply. Each path arms a timeout through scheduleLoad and ends in onLoadSuccess
 * or onLoadFailure, which update the shared load state, report tracking events and notify
 * loaderListener. Subclasses supply the dao, bean parsing, extra request parameters and the
 * delivery step.
 */
package com.td.core.base.load

import com.td.common.nohttp.rest.Response
import com.td.common.tools.ThreadUtil
import com.td.common.utils.LogUtil
import com.td.core.TDError
import com.td.core.TDSDK
import com.td.core.base.bean.BaseAdBean
import com.td.core.constants.AdStatus
import com.td.core.http.ConfigRequestBuilder
import com.td.core.http.HttpRequester
import com.td.core.http.JsonHttpListener
import com.td.core.setting.SettingManager
import com.td.core.track.TrackReporter
import java.util.UUID

abstract class BaseAdLoader<Bean : BaseAdBean, Config : AdConfig, Dao : AdBeanDao<Bean>>(
        protected val unitId: String, protected val config: Config, protected val loaderListener: LoaderLoadListener<Bean>) : LoadStateManager() {

    interface LoaderLoadListener<in Bean : BaseAdBean> {
        fun onLoaderLoadFail(msg: String, error: TDError)

        fun onLoaderLoadSuccess(bean: Bean)
    }

    protected abstract fun getDao(): Dao

    protected abstract fun parseBean(json: String): Bean

    open fun isRefresh(): Boolean {
        return false
    }

    private val lock = Any()

    open fun load() {
        TrackReporter.report(if (isRefresh()) "REFRESH" else "LOAD", unitId)
        if (!TDSDK.isInitialized()) {
            onLoadFailure(TDError.SDK_HAS_NOT_BEEN_INITIALIZED)
            return
        } else if (unitId.isEmpty()) {
            onLoadFailure(TDError.PLACEMENT_ID_IS_EMPTY)
            return
        } else if (isLoading(unitId)) {
            onLoadFailure(TDError.AD_IS_LOADING)
            return
        }

        // Re-check under the lock so only one load runs per placement
        synchronized(lock) {
            if (isLoading(unitId)) {
                onLoadFailure(TDError.AD_IS_LOADING)
                return
            } else {
                setState(unitId, AdStatus.PROGRESS)
                // Clearing the flag here re-enables the result callbacks that a previous load's
                // timeout had disabled.
                timedOut = false
            }
        }

        loadFromCache()?.let { bean ->
            TrackReporter.report("AD_LOAD_CACHE", bean)
            // adTimeOut is in seconds, so a value of 5 gives a 5000 ms timeout; on this path it is
            // keyed by the cached bean's id instead of a request id.
            scheduleLoad(unitId, bean.id, config.adTimeOut * 1000L)
            deliverBean(bean, {
                resetLoad(unitId)
                onLoadSuccess(it)
            }, { error, deliveredFinish ->
                resetLoad(unitId)
                // When delivery fails without deliveredFinish, the cached bean is deleted so the
                // next load does not serve it again.
                if (!deliveredFinish) getDao().deleteByUnitId(bean.unitId)
                onLoadFailure(error, bean.id)
            })
        } ?: requestAd()
    }

    /**
     * An expired bean is deleted from the dao as soon as it is found, so both a cache miss and an
     * expired hit fall through to a network request.
     */
    private fun loadFromCache(): Bean? {
        val bean = getDao().findByUnitId(unitId)
        bean?.let {
            LogUtil.d("从缓存中获取到placementId为 $unitId 的广告对象，他的缓存有效时间戳为" + it.cacheEndTime)
            if (it.isValid()) {
                LogUtil.d("此缓存有效，可以直接使用")
                return it
            } else {
                LogUtil.d("此缓存无效，需要重新请求")
                getDao().deleteByUnitId(it.unitId)
                return null
            }
        } ?: run {
            LogUtil.d("未从缓存中获取到placementId为 $unitId 的广告对象，需要请求广告接口")
            return null
        }
    }

    /**
     * This is the delivery step between getting a bean and reporting success. The default succeeds
     * at once, while overrides may call failCallback, whose Boolean tells the loader whether to
     * keep the stored bean.
     */
    open fun deliverBean(bean: Bean, successCallback: (Bean) -> Unit, failCallback: (TDError, Boolean) -> Unit) {
        successCallback.invoke(bean)
    }

    protected open fun getExtraParams(): Map<String, Any>? {
        return null
    }

    private fun requestAd() {
        // Without the init strategy there is no bid URL, so the load fails as if the SDK were not
        // initialized.
        SettingManager.initStrategy?.let {
            val requestId = generateRequestId()
            TrackReporter.report("REQUEST", unitId, requestId)
            HttpRequester.request(it.bidUrl, ConfigRequestBuilder.build(buildRequestParams(requestId)), object : JsonHttpListener() {
                override fun onRequestFailed(what: Int, response: Response<String>?) {
                    resetLoad(unitId)
                    onLoadFailure(TDError.NETWORK_ERROR, requestId)
                }

                override fun onRequestSucceed(what: Int, data: String) {
                    val bean = parseBean(data)

                    TrackReporter.report("RESPONSE", bean)
                    if (!bean.isValid()) {
                        resetLoad(unitId)
                        onLoadFailure(TDError.AD_NO_CONTENT, requestId)
                    } else {
                        // The valid reply is stored before delivery, so a later load can take it
                        // from the cache until cacheEndTime passes.
                        getDao().saveBean(bean, bean.unitId, TDSDK.appId.toString())
                        deliverBean(bean, {
                            resetLoad(unitId)
                            onLoadSuccess(it)
                        }, { error, deliveredFinish ->
                            resetLoad(unitId)
                            if (!deliveredFinish) getDao().deleteByUnitId(bean.unitId)
                            onLoadFailure(error, bean.id)
                        })
                    }
                }

                override fun onCodeError(what: Int, response: Response<String>?) {
                    resetLoad(unitId)
                    // HTTP 204 means the server had no ad and maps to AD_NO_CONTENT; any other
                    // error code counts as a network error.
                    if (response?.responseCode() == 204) {
                        onLoadFailure(TDError.AD_NO_CONTENT, requestId)
                    } else {
                        onLoadFailure(TDError.NETWORK_ERROR, requestId)
                    }
                }
            })
            // The timeout is armed after the request has been handed to HttpRequester, and it is
            // keyed by the generated request id.
            scheduleLoad(unitId, requestId, config.adTimeOut * 1000L)
        } ?: run {
            onLoadFailure(TDError.SDK_HAS_NOT_BEEN_INITIALIZED)
        }
    }

    /**
     * Once this is set, onLoadSuccess and onLoadFailure return early until the next load starts.
     */
    private var timedOut = false

    /**
     * The listener learns of the timeout here directly. Setting timedOut makes any later success
     * or failure for this load return before touching the state or the listener.
     */
    override fun onLoadTimeout(unitId: String, requestId: String) {
        super.onLoadTimeout(unitId, requestId)
        LogUtil.d("广告请求超时了，placementId: $unitId, requestId: $requestId")
        timedOut = true
        TrackReporter.report(if (isRefresh()) "REFRESH_TIME_OUT" else "LOAD_TIME_OUT", unitId, requestId)
        TDError.AD_REQUEST_TIMEOUT.let {
            loaderListener.onLoaderLoadFail(it.msg, it)
        }
    }

    private fun buildParams(id: String) = ConfigRequestBuilder.baseParams().apply {
        put("id", id)
        put("placementId", unitId)
    }

    /**
     * Extra parameters are merged last, so a subclass key equal to id or placementId replaces the
     * base value.
     */
    private fun buildRequestParams(id: String): Map<String, Any> {
        return buildParams(id).apply {
            getExtraParams()?.let { putAll(it) }
        }
    }

    protected open fun onLoadSuccess(bean: Bean) {
        if (timedOut) return
        setState(unitId, AdStatus.SUCCESS)
        TrackReporter.report(if (isRefresh()) "REFRESH_SUCCESS" else "LOAD_SUCCESS", bean)
        LogUtil.d("广告请求成功，placementId: ${bean.unitId}, requestId: ${bean.id}")
        // Success reaches the listener through ThreadUtil.execute, while failures call it on the
        // current thread.
        ThreadUtil.execute {
            loaderListener.onLoaderLoadSuccess(bean)
        }
    }

    protected open fun onLoadFailure(error: TDError, requestId: String? = null) {
        if (timedOut) return
        // AD_IS_LOADING comes from a rejected duplicate call, so the state of the load that is
        // already running is left unchanged.
        if (error != TDError.AD_IS_LOADING) {
            setState(unitId, AdStatus.FAIL)
        }
        requestId?.let {
            TrackReporter.report(if (isRefresh()) "REFRESH_FAIL" else "LOAD_FAIL", unitId, requestId)
        } ?: run {
            TrackReporter.report(if (isRefresh()) "REFRESH_FAIL" else "LOAD_FAIL", unitId)
        }
        LogUtil.d("广告请求失败了，placementId: $unitId, requestId: $requestId， error: ${error.msg}")
        loaderListener.onLoaderLoadFail(error.msg, error)
    }

    /**
     * The id is the placement id followed by a random UUID; for example, unit "u1" gives "u1"
     * followed by 36 UUID characters.
     */
    private fun generateRequestId(): String {
        return unitId + UUID.randomUUID()
    }
}
