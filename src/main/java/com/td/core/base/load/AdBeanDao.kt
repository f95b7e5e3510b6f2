package com.td.core.base.load

import com.td.common.iso.BaseDao
import com.td.common.iso.DatabaseHelper
import com.td.core.base.bean.BaseAdBean

/**
 * Per-ad-type storage: beans are saved under unitId and appId, and looked up by unitId, optionally
 * with requestId.
 */
abstract class AdBeanDao<Bean : BaseAdBean>(
    db: DatabaseHelper
) : BaseDao(db) {
    /**
     * 插入bean
     * @param unitId 融合ID
     * @param appId 应用ID
     */
    abstract fun saveBean(bean: Bean, unitId: String, appId: String)

    /**
     * 获取Bean
     * @return Bean
     */
    abstract fun findByUnitId(unitId: String): Bean?

    /**
     * 获取Bean
     * @return Bean
     */
    abstract fun findByUnitIdAndRequest(unitId: String, requestId: String): Bean?

    /**
     * 是否本地缓存了广告
     * @param unitId 融合ID
     * @param appId 应用ID
     * @return 是否本地缓存了广告
     */
    abstract fun isCached(unitId: String, appId: String): Boolean

    /**
     * 删除此融合ID缓存的广告
     * @param unitId 融合ID
     */
    abstract fun deleteByUnitId(unitId: String)
}
