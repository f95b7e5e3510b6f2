package com.td.core.cache.dao

import com.td.common.iso.annotation.ColumnInfo
import com.td.core.base.bean.BaseAdBean
import com.td.core.base.load.AdBeanDao
import com.td.core.cache.CacheDatabase

/**
 * One row per unit: a saved bean replaces the unit's earlier one.
 */
internal open class AdTableDao<Bean : BaseAdBean>(private val beanClass: Class<Bean>) : AdBeanDao<Bean>(CacheDatabase.instance) {

    // The loaders pass the bean's own id and unit id
    override fun saveBean(bean: Bean, id: String, unitId: String) = replace(bean, unitId)

    private fun replace(bean: Bean, @ColumnInfo(columnName = "unit_id") unitId: String) {
        if (findByUnitId(unitId) == null) {
            insert(bean)
        } else {
            update(bean, { arrayOf(unitId) }, null)
        }
    }

    override fun findByUnitId(@ColumnInfo(columnName = "unit_id") unitId: String): Bean? =
        select(beanClass, { arrayOf(unitId) }, null, null, null).firstOrNull()

    override fun findByUnitIdAndRequest(
        @ColumnInfo(columnName = "unit_id") unitId: String, @ColumnInfo(columnName = "id") requestId: String
    ): Bean? = select(beanClass, { arrayOf(unitId, requestId) }, null, null, null).firstOrNull()

    /**
     * Whether a still valid bean with this id is saved for the unit.
     */
    override fun isCached(@ColumnInfo(columnName = "id") id: String, @ColumnInfo(columnName = "unit_id") unitId: String): Boolean =
        select(beanClass, { arrayOf(id, unitId) }, null, null, null).any { it.isValid() }
}
