package com.td.core.base.load

import android.text.TextUtils
import com.td.common.tools.queue.LoadQueue
import com.td.core.constants.AdStatus
import java.util.concurrent.ConcurrentHashMap

/**
 * 加载状态管理
 */
abstract class LoadStateManager {

    /**
     * 修改加载状态
     * @param unitId 融合Id
     * @param adStatus 新状态
     */
    protected fun setState(unitId: String, adStatus: AdStatus) {
        // States live in the companion map, so every subclass shares one state per unitId.
        loadStates[unitId] = adStatus
    }

    /**
     * 是否正在加载中
     * @param unitId 融合Id
     * @return 是否在加载中
     */
    protected fun isLoading(unitId: String): Boolean = getAdState(unitId) == AdStatus.PROGRESS

    /**
     * 获得加载状态
     * @param unitId 融合Id
     * @return 加载状态
     */
    protected fun getAdState(unitId: String): AdStatus =
        if (TextUtils.isEmpty(unitId)) AdStatus.FAIL
        else loadStates[unitId] ?: AdStatus.PENDING

    /**
     * 加载超时
     * @param unitId 融合Id
     * @param requestId 请求Id
     */
    protected open fun onLoadTimeout(unitId: String, requestId: String) {
        // Subclasses may override this; the base version only marks the unit TIMEOUT and ignores
        // requestId.
        setState(unitId, AdStatus.TIMEOUT)
    }

    /**
     * 延迟加载队列
     * @param delay 延迟时间
     */
    protected fun scheduleLoad(unitId: String, requestId: String, delay: Long) {
        // An empty unitId gets no queue, so the !! lookup below throws for it; callers must pass a
        // non-empty id.
        if(!TextUtils.isEmpty(unitId)) {
            if(!queues.containsKey(unitId)) {
                queues[unitId] = LoadQueue.queue(unitId)
            }
        }
        queues[unitId]!!.apply {
            // The queue is cancelled before every new schedule; when delay elapses, onLoadTimeout
            // gets this call's requestId.
            cancel()
        }.timer().schedule(delay) { _, _ ->
            onLoadTimeout(unitId, requestId)
        }
    }

    /**
     * 清空加载队列
     */
    protected fun resetLoad(unitId: String) {
        if(!TextUtils.isEmpty(unitId)) {
            if(!queues.containsKey(unitId)) {
                queues[unitId] = LoadQueue.queue(unitId)
            }
        }
        // For an empty unitId no queue exists, so stop does nothing.
        queues[unitId]?.apply {
            cancel()
            clear()
        }
    }

    /**
     * Both maps are static and shared by all subclasses; ConcurrentHashMap allows access from
     * several threads and rejects null keys and values.
     */
    companion object {
        /**
         * 加载状态
         */
        private val loadStates: MutableMap<String, AdStatus> = ConcurrentHashMap()

        /**
         * 加载队列
         */
        private val queues: MutableMap<String, LoadQueue> = ConcurrentHashMap()
    }
}
