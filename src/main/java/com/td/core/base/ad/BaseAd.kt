/*
 * Holds the shared state of a loaded ad: the parsed bean, its config, the strategy looked up for
 * the bean's unit, and one event listener. Subclasses bind their view of the bean in onBind, which
 * runs from the constructor. Later they call reportImpression and handleClick, which send each
 * tracker list at most once per instance, while click navigation repeats on every call.
 */
package com.td.core.base.ad

import android.content.Context
import com.td.common.utils.RsaDecryptor
import com.td.common.utils.UrlLauncher
import com.td.core.base.bean.BaseAdBean
import com.td.core.base.load.AdConfig
import com.td.core.cache.entity.StrategyBean
import com.td.core.setting.SettingManager
import com.td.core.track.TrackReporter

abstract class BaseAd<Bean : BaseAdBean, Config : AdConfig, EventListener : BaseAdEventListener>(bean: Bean, val config: Config) : Ad<EventListener> {

    var bean: Bean = bean

    init {
        initBean(bean)
    }

    protected abstract fun onBind(bean: Bean)

    private fun initBean(bean: Bean) {
        this.bean = bean
        onBind(bean)
    }

    // Resolved once, after the bean has been bound
    protected val strategy: StrategyBean? = SettingManager.getStrategy(this.bean.unitId)

    private var listener: EventListener? = null

    protected val eventListener get() = listener

    override fun setEventListener(eventListener: EventListener) {
        this.listener = eventListener
    }

    protected fun assignListener(listener: EventListener?) {
        this.listener = listener
    }

    /**
     * The stored price is RSA-encrypted text. It is decrypted and parsed as a Double, and a
     * failure in either step yields 0.0 instead of an exception.
     */
    override fun getBidPrice(): Double {
        return try {
            RsaDecryptor().decrypt(bean.bidPrice).toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    private var impressionTracked = false

    protected fun reportImpression() {
        if (impressionTracked) return
        impressionTracked = true
        bean.getImpressionTrackers()?.let {
            TrackReporter.reportUrls(it)
        }
    }

    abstract fun createListener(): EventListener

    private var clickTracked = false

    /**
     * Click trackers are sent only on the first call, but the click URL is opened every time. If
     * UrlLauncher reports that it could not open it, the fallback URL is tried instead.
     */
    protected fun handleClick(context: Context) {
        bean.also {
            if (!clickTracked) {
                clickTracked = true
                it.getClickTrackers()?.let {
                    TrackReporter.reportUrls(it)
                }
            }
            if (!UrlLauncher.open(context, it.clickUrl)) {
                UrlLauncher.openFallback(context, it.fallbackUrl)
            }
        }
    }
}
