/*
 * Runs load() again and again on its own background thread, once every refreshTime milliseconds,
 * between resume() and pause(). The handler is built lazily on first use: it starts a
 * HandlerThread named after the runtime class, and the refresh callbacks run on that thread. The
 * volatile isPause flag starts as true and controls both the first post and each repost. An
 * optional interceptor that returns true skips that round's load but keeps the timer running.
 */
package com.td.core.base.load

import android.os.Handler
import android.os.HandlerThread
import com.td.common.utils.LogUtil
import com.td.core.base.bean.BaseAdBean

/**
 * Handler展示广告式加载器
 */
abstract class HandlerAdLoader<Bean : BaseAdBean, Config : AdConfig, Dao : AdBeanDao<Bean>>(
    /**
     * 间隔时间
     */
    private val refreshTime: Long,
    /**
     * 融合ID
     */
    unitId: String,
    /**
     * 融合广告配置
     */
    config: Config,
    /**
     * 缓存回调
     */
    loaderListener: BaseAdLoader.LoaderLoadListener<Bean>,
    /**
     * 拦截器
     */
    private val interceptor: (() -> Boolean)? = null
) : BaseAdLoader<Bean, Config, Dao>(unitId, config, loaderListener) {

    /**
     * Handler变量的懒加载
     */
    private val handler by lazy {
        // handlerThread is assigned only here, so it stays null until something first touches
        // handler, and pause() touches it too.
        HandlerThread(this.javaClass.name).apply {
            start()
            handlerThread = this
        }.looper.let {
            Handler(it)
        }
    }

    /**
     * 定时刷新所用的线程
     */
    private var handlerThread: HandlerThread? = null

    /**
     * 是否暂停了自动刷新
     */
    @Volatile
    private var isPause = true

    /**
     * 重新启动定时刷新线程
     */
    fun resume() {
        // Calling resume while refresh is already running returns here, so a second chain of
        // callbacks is never posted.
        if (!isPause) return
        isPause = false
        handler.postDelayed({ refresh() }, refreshTime)
    }

    /**
     * 定时刷新线程任务的逻辑
     */
    private fun refresh() {
        if(interceptor == null || !interceptor.invoke()) {
            load()
        } else {
            LogUtil.d("本次刷新被拦截掉了")
        }
        // Reposting makes refresh repeat every refreshTime until pause; a pause made while this
        // ran ends it here.
        if (!isPause) handler.postDelayed({ refresh() }, refreshTime)
    }

    /**
     * 暂停自动刷新
     */
    fun pause() {
        isPause = true
        // Clears every pending refresh post; a refresh already running sees isPause as true and
        // does not post again.
        handler.removeCallbacksAndMessages(null)
    }

    override fun isRefresh(): Boolean = true
}
