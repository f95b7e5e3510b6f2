package com.td.core.base.ad

import android.view.View
import com.td.core.base.bean.BaseAdBean
import com.td.core.base.load.AdConfig

/**
 * An ad that the app puts on screen as a view: attaching the view is the impression.
 */
internal abstract class ViewAd<Bean : BaseAdBean, Config : AdConfig, EventListener : BaseAdEventListener>(bean: Bean, config: Config) :
    BaseAd<Bean, Config, EventListener>(bean, config) {

    // Set by onBind during construction, so it has no initializer of its own
    protected lateinit var view: View

    protected val events by lazy { createListener() }

    protected abstract fun createView(bean: Bean): View

    override fun onBind(bean: Bean) {
        view = createView(bean)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) = events.onAdShow()

            override fun onViewDetachedFromWindow(view: View) = Unit
        })
    }

    protected fun onShown() {
        reportImpression()
        eventListener?.onAdShow()
    }

    protected fun onClicked() {
        handleClick(view.context)
        eventListener?.onAdClicked()
    }
}
